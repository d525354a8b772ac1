/*
 * Shows one job's details, read from the local job store by the JOB_ID extra on the host
 * activity's intent, and lets the user send interest in that job to its doctor. onViewCreated
 * binds the views and calls setJobDetails, which fills the text and records doctorId and member.
 * The send button opens showEnterDetailsPopup. Its submit button validates name and number, then
 * calls sendJobInterest, which posts them with doctorId. On success it disables the send button
 * and closes the popup. The fields doctorId, member and alertDialog carry state between these
 * steps, and mainActivity handles progress and messages.
 */
package com.quaratix.jdf.dashboard.doctor.jobs.description;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quaratix.jdf.MainActivity;
import com.quaratix.jdf.R;
import com.quaratix.jdf.beans.Member;
import com.quaratix.jdf.constants.IDashboard;
import com.quaratix.jdf.dao.DataSourceJob;
import com.quaratix.jdf.helpers.Validations;
import com.quaratix.jdf.helpers.volley.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JobDescriptionFragment extends Fragment {

    /**
     * Cached in onCreate and used by the network callbacks and the doctor-name click instead of
     * calling getActivity() again.
     */
    private MainActivity mainActivity;
    private TextView textViewJobTitle, textViewQualification, textViewLocation, textViewSalaryOffered, textViewDescription, textViewDoctorName;
    private Button buttonSendInterest;
    private DataSourceJob dataSourceJob;
    /**
     * Builder and dialog of the most recent popup; each call to showEnterDetailsPopup replaces
     * both, so the cancel button and the success response dismiss the latest one.
     */
    private AlertDialog.Builder builder;
    private AlertDialog alertDialog;
    /**
     * Set by setJobDetails from the job record; sent as DOCTOR_ID and checked before opening the
     * doctor's profile. It stays null if reading the record failed before this key.
     */
    private String doctorId;
    /**
     * Built from the same record's doctor fields and handed to Member.setOurInstance when the
     * doctor name is tapped.
     */
    private Member member;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a MainActivity; any other activity makes this cast throw.
        mainActivity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_job_description,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textViewJobTitle = (TextView) view.findViewById(R.id.tvJobDescriptionName);
        textViewQualification = (TextView) view.findViewById(R.id.tvJobDescriptionQualification);
        textViewLocation = (TextView) view.findViewById(R.id.tvJobDescriptionLocation);
        textViewSalaryOffered = (TextView) view.findViewById(R.id.tvJobDescriptionSalaryOffered);
        textViewDescription = (TextView) view.findViewById(R.id.tvJobDescriptionJobDetails);
        textViewDoctorName = (TextView) view.findViewById(R.id.tvJobDescriptionDoctorName);
        buttonSendInterest = (Button) view.findViewById(R.id.btJobDescriptionSendInterest);
        dataSourceJob = new DataSourceJob(getActivity());
        // The doctor name is coloured like a link because tapping it opens the doctor's profile,
        // wired in setJobDetails.
        textViewDoctorName.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
        textViewDoctorName.setLinksClickable(true);
        textViewDoctorName.setLinkTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
        // Must run after the views above are bound, because it writes into them and attaches the
        // doctor-name click.
        setJobDetails();

        buttonSendInterest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEnterDetailsPopup();
            }
        });
    }

    private void showEnterDetailsPopup() {
        View promptView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_enter_appointment_details, null);
        final EditText editTextPatientName = (EditText) promptView.findViewById(R.id.etPopupEnterAppointmentDetailsName);
        final TextInputLayout textInputLayoutPatientName = (TextInputLayout) promptView.findViewById(R.id.tilPopupEnterAppointmentDetailsName);
        final EditText editTextPatientNumber = (EditText) promptView.findViewById(R.id.etPopupEnterAppointmentDetailsNumber);
        final TextInputLayout textInputLayoutPatientNumber = (TextInputLayout) promptView.findViewById(R.id.tilPopupEnterAppointmentDetailsNumber);
        EditText editTextPurpose = (EditText) promptView.findViewById(R.id.etPopupEnterAppointmentDetailsPurpose);
        TextInputLayout textInputLayoutPurpose = (TextInputLayout) promptView.findViewById(R.id.tilPopupEnterAppointmentDetailsPurpose);
        Button buttonSend = (Button) promptView.findViewById(R.id.btPopupEnterAppointmentDetailsSubmit);
        Button buttonCancel = (Button) promptView.findViewById(R.id.btPopupEnterAppointmentDetailsCancel);
        // The popup layout also has a purpose field; only name and number are collected here, so
        // that field is hidden.
        textInputLayoutPurpose.setVisibility(View.GONE);

        builder = new AlertDialog.Builder(getActivity());
        builder.setView(promptView);
        builder.setTitle(null);
        builder.setCancelable(true);

        editTextPatientName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clears the error as soon as the user edits, so an old "Cannot be Blank" message
                // does not stay under corrected text.
                textInputLayoutPatientName.setError(null);
            }
        });

        editTextPatientNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                textInputLayoutPatientNumber.setError(null);
            }
        });

        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: name blank, then number blank, then number format. Only
                // the first failing check shows an error, so a blank name and blank number
                // together show only the name error.
                if (new Validations().isBlank(editTextPatientName)) {
                    textInputLayoutPatientName.setError("Cannot be Blank..!");
                } else if (new Validations().isBlank(editTextPatientNumber)) {
                    textInputLayoutPatientNumber.setError("Cannot be Blank..!");
                } else if (!new Validations().isValidPhoneNumber(editTextPatientNumber)) {
                    textInputLayoutPatientNumber.setError("Please enter a valid Mobile Number!");
                } else {
                    // Values are trimmed before sending, so surrounding spaces never reach the
                    // server.
                    sendJobInterest(editTextPatientName.getText().toString().trim(), editTextPatientNumber.getText().toString().trim());
                }
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refers to this popup because the field is assigned below, before the dialog is
                // shown.
                alertDialog.dismiss();
            }
        });

        alertDialog = builder.create();
        alertDialog.show();
    }

    private void sendJobInterest(final String userName, final String userMobile) {
        // When offline this returns without sending, showing progress or showing any message.
        if (((MainActivity) getActivity()).isConnected()) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://jobs-api.example/JDF/mobile/PatientMobile/JobInterest", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A server MESSAGE is shown first, so a status-specific message below can
                        // follow it.
                        if (jsonObject.has("MESSAGE")) {
                            mainActivity.showMessage(jsonObject.getString("MESSAGE"));
                        }
                        // Status 0 is an error and 1 is success; any other value only shows the
                        // server MESSAGE, if any. A missing RESPONSE_STATUS throws and is handled
                        // in the catch.
                        switch (jsonObject.getInt("RESPONSE_STATUS")) {
                            case 0:
                                mainActivity.showMessage("Some error occurred");
                                break;

                            case 1:
                                mainActivity.showMessage("Your interest in this job is sent to the doctor!");
                                // Disabling the button stops a second interest from this screen.
                                // The popup is dismissed only on success, so after a failure the
                                // user can correct the details and resend.
                                buttonSendInterest.setEnabled(false);
                                alertDialog.dismiss();
                                break;

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mainActivity.showMessage("Some error occurred");
                    } finally {
                        // Runs on every parse outcome, balancing the showProgress call made before
                        // queueing.
                        mainActivity.hideProgress();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mainActivity.showMessage("Some error occurred");
                    mainActivity.hideProgress();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Sent as the POST form body: the entered name and mobile plus the doctor
                    // loaded by setJobDetails.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("PATIENT_NAME", userName);
                    params.put("PATIENT_MOBILE", userMobile);
                    params.put("DOCTOR_ID", doctorId);
                    return params;
                }
            };
            // Progress is shown before queueing so both callbacks can hide it.
            mainActivity.showProgress();
            AppController.getInstance().addToRequestQueue(stringRequest);
        }
    }

    private void setJobDetails() {
        dataSourceJob.open();
        // JOB_ID is put on the activity intent by the job list before it switches to this screen.
        JSONObject jsonObject = dataSourceJob.getJobDataFromID(getActivity().getIntent().getStringExtra("JOB_ID"));
        // The store is closed right after the read; the returned JSON stays usable afterwards.
        dataSourceJob.close();
        // getString throws at the first missing key, leaving later fields unset. For example, a
        // missing JOB_SALARY leaves salary, description, doctor name, doctorId and member unset.
        try {
            textViewJobTitle.setText(jsonObject.getString("JOB_NAME"));
            textViewQualification.setText(jsonObject.getString("JOB_QUALIFICATION"));
            textViewLocation.setText(jsonObject.getString("JOB_LOCATION"));
            textViewSalaryOffered.setText(jsonObject.getString("JOB_SALARY"));
            textViewDescription.setText(jsonObject.getString("JOB_DESCRIPTION"));
            textViewDoctorName.setText(jsonObject.getString("DOCTOR_NAME"));
            doctorId = jsonObject.getString("DOCTOR_ID");
            member = new Member();
            member.setId(jsonObject.getString("DOCTOR_ID"));
            member.setName(jsonObject.getString("DOCTOR_NAME"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        textViewDoctorName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing unless a non-empty doctorId was loaded, so a failed read never
                // opens an empty profile.
                if (doctorId != null && !doctorId.equals("")){
                    // The member is stored where the member-description screen reads it, and only
                    // then is the fragment switched.
                    Member.setOurInstance(member);
                    mainActivity.switchFragments(IDashboard.MEMBER_DESCRIPTION);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this fragment, so the activity's bars, FAB, keyboard and title
        // are reset even after visiting the doctor's profile.
        mainActivity.showActionBar();
        mainActivity.hideFab();
        mainActivity.hideToolBar();
        mainActivity.hideKeyBoard();
        mainActivity.setTitle(getActivity().getResources().getString(R.string.title_jobs));
    }
}
