/*
 * Lists the patient's appointment requests, one JSONObject per row, showing the doctor's name and
 * the request date. Binding hides the photo, call and SMS icons of the shared row layout and
 * builds a Member from the doctor fields. Tapping the name passes that row's Member to
 * Member.setOurInstance and asks MainActivity to show the member description.
 */
package com.quaratix.jdf.dashboard.patient.myappointments;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaratix.jdf.MainActivity;
import com.quaratix.jdf.R;
import com.quaratix.jdf.beans.Member;
import com.quaratix.jdf.constants.IDashboard;
import com.quaratix.jdf.helpers.RoundedImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAppointmentRequestsAdapter extends RecyclerView.Adapter<MyAppointmentRequestsAdapter.ViewHolder> {
    /**
     * Overwritten at each onBindViewHolder call, so these hold only the most recently bound row.
     */
    private Member member;
    private Context activity;
    private ArrayList<JSONObject> myAppointmentRequestsData;
    private String doctorId;

    public MyAppointmentRequestsAdapter(Context activity, ArrayList<JSONObject> myRequestsData) {
        this.activity = activity;
        this.myAppointmentRequestsData = myRequestsData;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.adapter_my_patient, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final JSONObject jsonObject = myAppointmentRequestsData.get(position);
        member = new Member();
        // Reset so a row whose JSON fails to parse never keeps the previous row's doctor id.
        doctorId = null;
        holder.roundedImageViewImage.setVisibility(View.GONE);
        holder.imageViewCall.setVisibility(View.GONE);
        holder.imageViewSMS.setVisibility(View.GONE);
        // Keys are read in the order name, date, id, and a missing key throws at that read and
        // skips the rest; e.g. a row without APPOINTMENT_REQUEST_DATE shows its name but leaves
        // doctorId null, so its name tap does nothing.
        try {
            holder.textViewName.setText(jsonObject.getString("DOCTOR_NAME"));
            holder.textViewMobile.setText("Appointment Request sent on "+jsonObject.getString("APPOINTMENT_REQUEST_DATE"));
            doctorId = jsonObject.getString("DOCTOR_ID");
            member.setId(jsonObject.getString("DOCTOR_ID"));
            member.setName(jsonObject.getString("DOCTOR_NAME"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Keep this row's doctor for the click, the fields are overwritten by later bindings
        final String rowDoctorId = doctorId;
        final Member rowMember = member;
        holder.textViewName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only rows with a non-empty DOCTOR_ID navigate; the cast needs the Context given
                // to the constructor to be a MainActivity.
                if (rowDoctorId != null && !rowDoctorId.equals("")) {
                    Member.setOurInstance(rowMember);
                    ((MainActivity) activity).switchFragments(IDashboard.MEMBER_DESCRIPTION);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return myAppointmentRequestsData.size();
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
}
