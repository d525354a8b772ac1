/*
 * Lists the locally stored emergency contacts and lets the user dial one after confirming.
 * onViewCreated opens DataSourceEmergencyContact, reads every row as a JSONObject, hands the list
 * to the inner adapter and closes the source, so the list is loaded once each time the view is
 * created. The adapter reuses the patient row layout, hides its photo and SMS icon, and fills the
 * name and number from the EMERGENCY_CONTACT_NAME and EMERGENCY_CONTACT_NUMBER keys. The call icon
 * opens a Yes/No dialog. Yes sends an ACTION_DIAL intent through a chooser, which opens a dialer
 * with the number filled in rather than placing the call. onResume sets the MainActivity bars and
 * title.
 */
package com.quaratix.jdf.dashboard.patient.emergency;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaratix.jdf.MainActivity;
import com.quaratix.jdf.R;
import com.quaratix.jdf.dao.patient.DataSourceEmergencyContact;
import com.quaratix.jdf.helpers.RoundedImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EmergencyContactFragment extends Fragment {

    private RecyclerView recyclerViewEmergencyContacts;
    private LinearLayoutManager linearLayoutManager;
    private DataSourceEmergencyContact dataSourceEmergencyContact;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_emergency_contact, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerViewEmergencyContacts = (RecyclerView) view.findViewById(R.id.rvEmergencyContact);
        linearLayoutManager = new LinearLayoutManager(getActivity());

        //get database
        dataSourceEmergencyContact = new DataSourceEmergencyContact(getActivity());
        // open must come before getAllData. close follows once the list has been passed to the
        // adapter, and the adapter only uses that list, never the data source.
        dataSourceEmergencyContact.open();
        recyclerViewEmergencyContacts.setLayoutManager(linearLayoutManager);
        recyclerViewEmergencyContacts.setAdapter(new EmergencyContactAdapter(getActivity(),dataSourceEmergencyContact.getAllData()));//send all data
        dataSourceEmergencyContact.close();
    }


    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).showActionBar();
        ((MainActivity) getActivity()).hideFab();
        ((MainActivity) getActivity()).hideToolBar();
        ((MainActivity) getActivity()).hideKeyBoard();
        ((MainActivity) getActivity()).setTitle(getActivity().getResources().getString(R.string.title_emergency_contact));
    }

    /**
     * This is an inner class so it can reach the enclosing fragment's getActivity. The stored
     * context is used for dialogs and for starting the dial intent.
     */
    public class EmergencyContactAdapter extends RecyclerView.Adapter<EmergencyContactAdapter.ViewHolder>{
        private Context activity;
        private ArrayList<JSONObject> emergencyContacts;
        public EmergencyContactAdapter(Context activity, ArrayList<JSONObject> emergencyData) {
            this.activity = activity;
            emergencyContacts = emergencyData;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are inflated through the fragment's activity, not the stored context.
            View view = LayoutInflater.from(EmergencyContactFragment.this.getActivity()).inflate(R.layout.adapter_my_patient,parent,false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            JSONObject jsonObject = emergencyContacts.get(position);

            // These defaults remain if a key is missing: the dialog then says "No Name" and
            // dialing uses tel:0.
            String name = "No Name";
            String number = "0";
            // getString throws a JSONException on a missing key, which skips every remaining line
            // in the try. The text views and the name/number values then keep whatever they held
            // before.
            try {
                holder.textViewName.setText(jsonObject.getString("EMERGENCY_CONTACT_NAME"));
                holder.textViewMobile.setText(jsonObject.getString("EMERGENCY_CONTACT_NUMBER"));
                name = jsonObject.getString("EMERGENCY_CONTACT_NAME");
                number = jsonObject.getString("EMERGENCY_CONTACT_NUMBER");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The photo uses GONE, so it takes no space. The SMS icon uses INVISIBLE, so it keeps
            // its space and the call icon stays in the same position.
            holder.roundedImageViewImage.setVisibility(View.GONE);
            holder.imageViewSMS.setVisibility(View.INVISIBLE);

            // The anonymous listeners can only capture final locals, and name and number are
            // reassigned inside the try, so final copies are taken here.
            final String finalName = name;
            final String finalNumber = number;
            holder.imageViewCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is built on the stored context, which is the fragment's activity
                    // passed in at construction.
                    AlertDialog alertDialog = new AlertDialog.Builder(activity).create();

                    alertDialog.setTitle("Call Emergency Number");
                    alertDialog.setMessage("Are you sure you want to call " + finalName);

                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // ACTION_DIAL only opens a dialer with the number filled in,
                                    // so the user still presses call there. The chooser lets the
                                    // user pick which dialer app to use.
                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + finalNumber));
                                    activity.startActivity(Intent.createChooser(intent, "Call Emergency Number"));
                                }
                            });
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // No simply closes the dialog without dialing.
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                }
            });

        }

        @Override
        public int getItemCount() {
            return emergencyContacts.size();
        }
        /**
         * The holder looks up the view IDs of the shared patient row layout once, so binding does
         * not repeat findViewById for each row.
         */
        public class ViewHolder extends RecyclerView.ViewHolder{
            private TextView textViewName;
            private TextView textViewMobile;
            private RoundedImageView roundedImageViewImage;
            private ImageView imageViewCall;
            private ImageView imageViewSMS;
            public ViewHolder(View itemView) {
                super(itemView);
                textViewName = (TextView) itemView.findViewById(R.id.tvAdapterMyPatientName);
                textViewMobile = (TextView) itemView.findViewById(R.id.tvAdapterMyPatientMobile);
                roundedImageViewImage = (RoundedImageView) itemView.findViewById(R.id.rivAdapterMyPatientImage);
                imageViewCall = (ImageView) itemView.findViewById(R.id.ivAdapterMyPatientCall);
                imageViewSMS = (ImageView) itemView.findViewById(R.id.ivAdapterMyPatientSMS);
            }
        }
    }
}
