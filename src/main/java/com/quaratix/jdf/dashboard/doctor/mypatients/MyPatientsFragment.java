/*
 * Lists the logged-in doctor's patients from the local database and filters them by name as the
 * user types. onViewCreated loads all rows once. After that, each text change reopens the data
 * source, runs a name search with the trimmed text and rebuilds the adapter through setData.
 * setData also switches between the list and a no-data message. Each row can dial or text the
 * patient. Tapping a row stores that patient in Patient's shared instance, then asks MainActivity
 * to switch to the description screen. The add button switches to the add-patient form.
 */
package com.quaratix.jdf.dashboard.doctor.mypatients;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaratix.jdf.MainActivity;
import com.quaratix.jdf.R;
import com.quaratix.jdf.beans.Patient;
import com.quaratix.jdf.constants.IDashboard;
import com.quaratix.jdf.constants.IErrors;
import com.quaratix.jdf.dao.doctor.DataSourceMyPatients;
import com.quaratix.jdf.helpers.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The logged-in doctor's patients (MY_PATIENTS, filled by DownloadIntentServiceDoctor), with a
 * name search. A tap opens the patient's description; the add button opens the add-patient form.
 */
public class MyPatientsFragment extends Fragment {

    /**
     * Cached in onViewCreated so the listeners and onResume can call the host's switching and bar
     * methods without casting each time.
     */
    private MainActivity mainActivity;
    private RecyclerView recyclerViewPatients;
    private TextView textViewNoData;
    private EditText editTextSearch;
    private Button buttonAddPatient;

    /**
     * Obtained through getInstance, and opened and closed around every single query.
     */
    private DataSourceMyPatients dataSourceMyPatients;

    public MyPatientsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_patients, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mainActivity = (MainActivity) getActivity();

        recyclerViewPatients = (RecyclerView) view.findViewById(R.id.rvMyPatients);
        textViewNoData = (TextView) view.findViewById(R.id.tvMyPatientsNoData);
        editTextSearch = (EditText) view.findViewById(R.id.etMyPatientsSearch);
        buttonAddPatient = (Button) view.findViewById(R.id.btMyPatientsAddPatient);

        recyclerViewPatients.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Set only once here; setData just toggles visibility, so the same message covers both an
        // empty table and a search with no matches.
        textViewNoData.setText(IErrors.NO_PATIENTS_FOUND);
        dataSourceMyPatients = DataSourceMyPatients.getInstance(getActivity());

        // The full list is shown first; the search box narrows it only after its first change.
        dataSourceMyPatients.open();
        setData(dataSourceMyPatients.getMyPatientData());
        dataSourceMyPatients.close();

        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including deletions, and queries the database each time.
                // Because the text is trimmed, leading or trailing spaces do not change the
                // result.
                dataSourceMyPatients.open();
                setData(dataSourceMyPatients.getMyPatientDataInBeanFromNameSearch(editTextSearch.getText().toString().trim()));
                dataSourceMyPatients.close();
            }
        });

        buttonAddPatient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.switchFragments(IDashboard.ADD_PATIENT);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // mainActivity is assigned in onViewCreated, which runs before onResume, so it is set by
        // the time this runs.
        mainActivity.showActionBar();
        mainActivity.hideFab();
        mainActivity.hideToolBar();
        mainActivity.hideKeyBoard();
        mainActivity.setTitle(getActivity().getResources().getString(R.string.title_my_patients));
    }

    /**
     * Builds a new adapter for each result instead of updating the old one, so every search
     * redraws the whole list. An empty result hides the list rather than showing zero rows.
     */
    private void setData(ArrayList<Patient> patients) {
        if (patients.size() == 0) {
            textViewNoData.setVisibility(View.VISIBLE);
            recyclerViewPatients.setVisibility(View.GONE);
        } else {
            textViewNoData.setVisibility(View.GONE);
            recyclerViewPatients.setVisibility(View.VISIBLE);
            recyclerViewPatients.setAdapter(new MyPatientsAdapter(patients));
        }
    }

    /**
     * A non-static inner class, so it can use the fragment's getActivity, startActivity and
     * mainActivity; it only works while the fragment is attached.
     */
    public class MyPatientsAdapter extends RecyclerView.Adapter<MyPatientsAdapter.ViewHolder> {

        private ArrayList<Patient> patients;
        private int imageHeight;

        public MyPatientsAdapter(ArrayList<Patient> patients) {
            this.patients = patients;
            // One twelfth of the screen height, for example 160 pixels on a screen 1920 pixels
            // high; computed once per adapter, which means once per search.
            imageHeight = getActivity().getResources().getDisplayMetrics().heightPixels / 12;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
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

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_my_patient, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Final so the click listeners created below capture the patient at this position.
            final Patient patient = patients.get(position);
            holder.textViewName.setText(patient.getFirstName());
            holder.textViewMobile.setText(patient.getMobileNumber());
            // Only the bitmap is scaled to an imageHeight square here; the view's layout params
            // are left as the layout sets them.
            Picasso.with(getActivity()).load(patient.getImage()).placeholder(R.drawable.loading_spinner).error(R.drawable.failed).resize(imageHeight, imageHeight).centerCrop().into(holder.roundedImageViewImage);

            holder.imageViewCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The number goes into the URI as stored; createChooser shows an app picker
                    // every time instead of using a default dialer.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + patient.getMobileNumber()));
                    startActivity(Intent.createChooser(intent, "Call Patient"));
                }
            });
            holder.imageViewSMS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // smsto: opens a new message to that number in the app the user picks; this
                    // code sends nothing itself.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + patient.getMobileNumber()));
                    startActivity(Intent.createChooser(intent, "SMS Patient"));
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shared instance must be set before the switch, because the description
                    // screen reads it when it opens.
                    Patient.setOurInstance(patient);
                    mainActivity.switchFragments(IDashboard.MY_PATIENT_DESCRIPTION);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the list this adapter was built with; a new search builds a new adapter
            // rather than changing this list.
            return patients.size();
        }
    }
}
