/*
 * Shows a login form, checks it, posts the credentials to the server with Volley, and then acts on
 * the Intent's USER_TYPE extra and the reply's RESPONSE_STATUS. When the status is 1, it builds a
 * DoctorUser or PatientUser from the reply, makes it the shared instance and swaps it in as the
 * one stored record. It then saves flags in the default SharedPreferences, clears the back stack
 * and recreates the activity. Patients must first accept terms shown in a dialog, and a status of
 * 2 stores the user and opens the verification screen. Every preference read and write goes
 * through getPreferences and setPreferences, and the host activity must be MainActivity.
 */
package com.quaratix.jdf.authentication.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quaratix.jdf.MainActivity;
import com.quaratix.jdf.R;
import com.quaratix.jdf.authentication.verifyotp.VerificationFragment;
import com.quaratix.jdf.beans.DoctorUser;
import com.quaratix.jdf.beans.PatientUser;
import com.quaratix.jdf.constants.IDashboard;
import com.quaratix.jdf.dao.doctor.DataSourceDoctorUser;
import com.quaratix.jdf.dao.patient.DataSourcePatientUser;
import com.quaratix.jdf.helpers.Validations;
import com.quaratix.jdf.helpers.volley.AppController;
import com.quaratix.jdf.services.DownloadIntentServiceDoctor;
import com.quaratix.jdf.services.DownloadIntentServicePatient;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen fragment whose callbacks all cast getActivity() to MainActivity for progress,
 * messages and fragment switching.
 */
public class LoginFragment extends Fragment {

    private ImageView imageViewLogo;
    private EditText editTextEmail;
    private EditText editTextPassword;
    private CheckBox checkBoxRememberMe;
    private Button buttonLogin;
    private TextView textViewRegisterHere;
    private TextView textViewForgotPassword;
    /**
     * Captured once in onCreate and later used by the background threads that start the download
     * services.
     */
    private Activity activity;
    /**
     * Created lazily by getPreferences or setPreferences, whichever runs first; both then share
     * it.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Single editor reused for every setPreferences call; each put is applied on its own.
     */
    private SharedPreferences.Editor editor;

    /**
     * Assigned fresh each time showTermsAndConditionsDialog runs.
     */
    private AlertDialog.Builder builder;
    /**
     * Read by the terms request callbacks and the Agree and Disagree buttons. Those run later,
     * after create() at the end of showTermsAndConditionsDialog has assigned it.
     */
    private AlertDialog alertDialog;

    /**
     * Obtained through getInstance in onViewCreated; each write below opens it, deletes, inserts
     * and closes it.
     */
    private DataSourceDoctorUser dataSourceDoctorUser;
    private DataSourcePatientUser dataSourcePatientUser;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the host is any other activity, so the fragment
        // only works inside MainActivity.
        activity = (MainActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imageViewLogo = (ImageView)view.findViewById(R.id.ivLoginLogo);
        editTextEmail = (EditText)view.findViewById(R.id.etLoginEmail);
        editTextPassword = (EditText)view.findViewById(R.id.etLoginPassword);
        checkBoxRememberMe = (CheckBox)view.findViewById(R.id.cbLoginRememberMe);
        buttonLogin = (Button)view.findViewById(R.id.btLoginLogin);
        textViewRegisterHere = (TextView)view.findViewById(R.id.tvLoginRegisterHere);
        textViewForgotPassword = (TextView)view.findViewById(R.id.tvLoginForgotPassword);
        // Sets the logo to a quarter of the screen height before layout runs, e.g. a 1920 px tall
        // display gives a 480 px logo.
        imageViewLogo.getLayoutParams().height = (getResources().getDisplayMetrics().heightPixels)/4;

        dataSourceDoctorUser = DataSourceDoctorUser.getInstance(getActivity());
        dataSourcePatientUser = DataSourcePatientUser.getInstance(getActivity());

        // getPreferences returns "0" for a missing key, so nothing is prefilled until a login with
        // the box ticked has stored "1".
        if (getPreferences("REMEMBER_ME").equals("1")) {
            editTextEmail.setText(getPreferences("USER_EMAIL"));
            editTextPassword.setText(getPreferences("USER_PASSWORD"));
        }

        // The box starts ticked on every view creation, whatever the stored REMEMBER_ME value is.
        checkBoxRememberMe.setChecked(true);

        editTextEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit removes the error that verifyForm set, so a stale message never stays
                // beside corrected input.
                editTextEmail.setError(null);
            }
        });

        editTextPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Spaces are not allowed in the password
                String text = s.toString().replaceAll(" ", "");
                // Compares the text before and after stripping spaces, e.g. "ab c" becomes "abc".
                // The setText call fires this watcher again, but the text then matches its
                // stripped form, so it does not loop.
                if (!s.toString().equals(text)) {
                    editTextPassword.setText(text);
                    // setText puts the cursor at the start, so it is moved back to the end to keep
                    // typing natural.
                    editTextPassword.setSelection(text.length());
                }
                editTextPassword.setError(null);
            }
        });

        textViewRegisterHere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An extra of "1" opens doctor registration and "2" opens patient registration;
                // any other value does nothing.
                if (getActivity().getIntent().getStringExtra("USER_TYPE").equals("1")) {
                    ((MainActivity)getActivity()).switchFragments(IDashboard.DOCTOR_REGISTRATION);
                } else if (getActivity().getIntent().getStringExtra("USER_TYPE").equals("2")) {
                    ((MainActivity)getActivity()).switchFragments(IDashboard.PATIENT_REGISTRATION);
                }
            }
        });

        textViewForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).switchFragments(IDashboard.FORGOT_PASSWORD);
            }
        });

        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the request only when every form check passes; otherwise verifyForm has
                // already put an error on the first failing field.
                if (verifyForm()) {
                    editTextEmail.clearFocus();
                    editTextPassword.clearFocus();
                    userLogin();
                }
            }
        });
    }

    /**
     * Does nothing but show a message when MainActivity reports no connection. Otherwise it builds
     * a POST request, shows progress and queues it, and every response path hides progress again.
     */
    private void userLogin() {
        if (((MainActivity)getActivity()).isConnected()) {
            final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://backend.example/JDF/mobile/DoctorMobile/login", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Any MESSAGE in the reply is shown first, whatever the status turns out
                        // to be.
                        if (jsonObject.has("MESSAGE")) {
                            ((MainActivity)getActivity()).showMessage(jsonObject.getString("MESSAGE"));
                        }
                        // The doctor or patient branch is chosen from the Intent extra sent with
                        // the request, not from any field in the reply.
                        if (getActivity().getIntent().getStringExtra("USER_TYPE").equals("1")) {
                            // A status other than 1 or 2 matches no case, so only the optional
                            // message is shown and progress is hidden.
                            switch (jsonObject.getInt("RESPONSE_STATUS")) {
                                case 1:
                                    DoctorUser doctorUser = new DoctorUser();
                                    doctorUser.setId(jsonObject.getString("DOCTOR_ID"));
                                    doctorUser.setUniqueId(jsonObject.getString("DOCTOR_UNIQUE_ID"));
                                    doctorUser.setFirstName(jsonObject.getString("DOCTOR_FIRST_NAME"));
                                    doctorUser.setMiddleName(jsonObject.getString("DOCTOR_MIDDLE_NAME"));
                                    doctorUser.setLastName(jsonObject.getString("DOCTOR_LAST_NAME"));
                                    doctorUser.setCity(jsonObject.getString("DOCTOR_CITY"));
                                    // The stored image is the base path joined directly to the
                                    // file name, e.g. "img/" + "d1.jpg" gives "img/d1.jpg".
                                    doctorUser.setImage(jsonObject.getString("IMAGE_PATH") + jsonObject.getString("DOCTOR_IMAGE"));
                                    doctorUser.setGender(jsonObject.getString("DOCTOR_GENDER"));
                                    doctorUser.setDob(jsonObject.getString("DOCTOR_BIRTH_DATE"));
                                    doctorUser.setMobileNumber(jsonObject.getString("DOCTOR_MOBILE"));
                                    doctorUser.setEmailId(jsonObject.getString("DOCTOR_EMAIL"));
                                    // getString throws JSONException when a key is absent. Because
                                    // every field is read before anything is stored, a missing key
                                    // stops the login before any state changes.
                                    doctorUser.setPassword(jsonObject.getString("DOCTOR_PASSWORD"));
                                    doctorUser.setGraduation(jsonObject.getString("DOCTOR_GRADUATION"));
                                    doctorUser.setPostGraduation(jsonObject.getString("DOCTOR_POST_GRADUATION"));
                                    doctorUser.setSpeciality(jsonObject.getString("DOCTOR_SPECIALITY"));
                                    doctorUser.setMedicalCounselRegistrationNumber(jsonObject.getString("DOCTOR_MCR_NUMBER"));
                                    doctorUser.setServicesOffered(jsonObject.getString("DOCTOR_SERVICES_OFFERED"));
                                    doctorUser.setIsMobileHide(jsonObject.getString("IS_MOBILE_HIDE"));
                                    doctorUser.setAppointmentMobile(jsonObject.getString("APPOINTMENT_MOBILE"));

                                    // The shared instance is set before the database write, so
                                    // other screens see the new user even while it is being
                                    // stored.
                                    DoctorUser.setOurInstance(doctorUser);

                                    dataSourceDoctorUser.open();
                                    // Deleting before inserting keeps exactly one stored doctor
                                    // record, that of the latest login.
                                    dataSourceDoctorUser.deleteRecord();
                                    dataSourceDoctorUser.insertRecord(doctorUser);
                                    dataSourceDoctorUser.close();

                                    // The trimmed values stored here are the ones onViewCreated
                                    // puts back into the fields on the next visit.
                                    if (checkBoxRememberMe.isChecked()) {
                                        setPreferences("REMEMBER_ME", "1");
                                        setPreferences("USER_EMAIL", editTextEmail.getText().toString().trim());
                                        setPreferences("USER_PASSWORD", editTextPassword.getText().toString().trim());
                                    } else {
                                        setPreferences("REMEMBER_ME", "0");
                                    }
                                    // Doctors get LOGIN_STATUS and USER_TYPE written right away;
                                    // the patient path only writes them after Agree is tapped in
                                    // the terms dialog.
                                    setPreferences("LOGIN_STATUS", "1");
                                    setPreferences("USER_TYPE", getActivity().getIntent().getStringExtra("USER_TYPE"));

                                    // Popping inclusively with a null name empties the whole back
                                    // stack, so Back cannot return to the login screen.
                                    getActivity().getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                                    // The download service is started from a new thread through
                                    // the activity captured in onCreate, not through
                                    // getActivity().
                                    new Thread(new Runnable() {
                                        public void run() {
                                            activity.startService(new Intent(activity, DownloadIntentServiceDoctor.class));
                                        }
                                    }).start();

                                    // The flag is written before recreate() so that it is already
                                    // in the in-memory preferences when the activity is rebuilt.
                                    setPreferences("ACTIVITY_RECREATED", "1");
                                    getActivity().recreate();
                                    break;
                                // Stores the same fields as status 1 but writes no remember-me or
                                // LOGIN_STATUS values, so the user is not yet marked as logged in.
                                case 2:
                                    DoctorUser doctorUserNotVerified = new DoctorUser();
                                    doctorUserNotVerified.setId(jsonObject.getString("DOCTOR_ID"));
                                    doctorUserNotVerified.setUniqueId(jsonObject.getString("DOCTOR_UNIQUE_ID"));
                                    doctorUserNotVerified.setFirstName(jsonObject.getString("DOCTOR_FIRST_NAME"));
                                    doctorUserNotVerified.setMiddleName(jsonObject.getString("DOCTOR_MIDDLE_NAME"));
                                    doctorUserNotVerified.setLastName(jsonObject.getString("DOCTOR_LAST_NAME"));
                                    doctorUserNotVerified.setCity(jsonObject.getString("DOCTOR_CITY"));
                                    doctorUserNotVerified.setImage(jsonObject.getString("IMAGE_PATH") + jsonObject.getString("DOCTOR_IMAGE"));
                                    doctorUserNotVerified.setGender(jsonObject.getString("DOCTOR_GENDER"));
                                    doctorUserNotVerified.setDob(jsonObject.getString("DOCTOR_BIRTH_DATE"));
                                    doctorUserNotVerified.setMobileNumber(jsonObject.getString("DOCTOR_MOBILE"));
                                    doctorUserNotVerified.setEmailId(jsonObject.getString("DOCTOR_EMAIL"));
                                    doctorUserNotVerified.setPassword(jsonObject.getString("DOCTOR_PASSWORD"));
                                    doctorUserNotVerified.setGraduation(jsonObject.getString("DOCTOR_GRADUATION"));
                                    doctorUserNotVerified.setPostGraduation(jsonObject.getString("DOCTOR_POST_GRADUATION"));
                                    doctorUserNotVerified.setSpeciality(jsonObject.getString("DOCTOR_SPECIALITY"));
                                    doctorUserNotVerified.setMedicalCounselRegistrationNumber(jsonObject.getString("DOCTOR_MCR_NUMBER"));
                                    doctorUserNotVerified.setServicesOffered(jsonObject.getString("DOCTOR_SERVICES_OFFERED"));
                                    doctorUserNotVerified.setIsMobileHide(jsonObject.getString("IS_MOBILE_HIDE"));
                                    doctorUserNotVerified.setAppointmentMobile(jsonObject.getString("APPOINTMENT_MOBILE"));

                                    DoctorUser.setOurInstance(doctorUserNotVerified);

                                    dataSourceDoctorUser.open();
                                    dataSourceDoctorUser.deleteRecord();
                                    dataSourceDoctorUser.insertRecord(doctorUserNotVerified);
                                    dataSourceDoctorUser.close();

                                    // Both static flags are set before the switch so
                                    // VerificationFragment can tell it was opened from login.
                                    VerificationFragment.isFromLogin = true;
                                    VerificationFragment.isFromRegistration = false;
                                    ((MainActivity) getActivity()).switchFragments(IDashboard.VERIFICATION);
                                    break;
                            }
                        } else if (getActivity().getIntent().getStringExtra("USER_TYPE").equals("2")) {
                            // Same status scheme as for doctors, with a smaller set of patient
                            // fields.
                            switch (jsonObject.getInt("RESPONSE_STATUS")) {
                                case 1:
                                    final PatientUser patientUser = new PatientUser();
                                    patientUser.setId(jsonObject.getString("PATIENT_ID"));
                                    patientUser.setUniqueId(jsonObject.getString("PATIENT_UNIQUE_ID"));
                                    // The single PATIENT_NAME value goes into the first name; the
                                    // middle and last names stay unset.
                                    patientUser.setFirstName(jsonObject.getString("PATIENT_NAME"));
                                    patientUser.setCity(jsonObject.getString("PATIENT_CITY"));
                                    patientUser.setImage(jsonObject.getString("IMAGE_PATH") + jsonObject.getString("PATIENT_IMAGE"));
                                    patientUser.setGender(jsonObject.getString("PATIENT_GENDER"));
                                    patientUser.setDob(jsonObject.getString("PATIENT_DOB"));
                                    patientUser.setMobileNumber(jsonObject.getString("PATIENT_MOBILE"));
                                    patientUser.setEmailId(jsonObject.getString("PATIENT_EMAIL"));
                                    patientUser.setPassword(jsonObject.getString("PATIENT_PASSWORD"));

                                    PatientUser.setOurInstance(patientUser);

                                    dataSourcePatientUser.open();
                                    // Replaces the one stored patient record, as on the doctor
                                    // path.
                                    dataSourcePatientUser.deleteRecord();
                                    dataSourcePatientUser.insertRecord(patientUser);
                                    dataSourcePatientUser.close();

                                    if (checkBoxRememberMe.isChecked()) {
                                        setPreferences("REMEMBER_ME", "1");
                                        setPreferences("USER_EMAIL", editTextEmail.getText().toString().trim());
                                        setPreferences("USER_PASSWORD", editTextPassword.getText().toString().trim());
                                    } else {
                                        setPreferences("REMEMBER_ME", "0");
                                    }

                                    // The patient login only completes when Agree is tapped;
                                    // cancelling or disagreeing leaves LOGIN_STATUS as it was.
                                    showTermsAndConditionsDialog();
                                    break;
                                // Stores the unverified patient and opens verification with the
                                // login source flags, as the doctor case does.
                                case 2:
                                    PatientUser patientUserNotVerified = new PatientUser();
                                    patientUserNotVerified.setId(jsonObject.getString("PATIENT_ID"));
                                    patientUserNotVerified.setUniqueId(jsonObject.getString("PATIENT_UNIQUE_ID"));
                                    patientUserNotVerified.setFirstName(jsonObject.getString("PATIENT_NAME"));
                                    patientUserNotVerified.setCity(jsonObject.getString("PATIENT_CITY"));
                                    patientUserNotVerified.setImage(jsonObject.getString("IMAGE_PATH") + jsonObject.getString("PATIENT_IMAGE"));
                                    patientUserNotVerified.setGender(jsonObject.getString("PATIENT_GENDER"));
                                    patientUserNotVerified.setDob(jsonObject.getString("PATIENT_DOB"));
                                    patientUserNotVerified.setMobileNumber(jsonObject.getString("PATIENT_MOBILE"));
                                    patientUserNotVerified.setEmailId(jsonObject.getString("PATIENT_EMAIL"));
                                    patientUserNotVerified.setPassword(jsonObject.getString("PATIENT_PASSWORD"));

                                    PatientUser.setOurInstance(patientUserNotVerified);

                                    dataSourcePatientUser.open();
                                    dataSourcePatientUser.deleteRecord();
                                    dataSourcePatientUser.insertRecord(patientUserNotVerified);
                                    dataSourcePatientUser.close();

                                    VerificationFragment.isFromLogin = true;
                                    VerificationFragment.isFromRegistration = false;
                                    ((MainActivity) getActivity()).switchFragments(IDashboard.VERIFICATION);
                                    break;
                            }
                        }
                    } catch (JSONException e) {
                        // Handles a body that is not JSON or lacks a key. The finally block hides
                        // progress on every path, including the successful ones.
                        e.printStackTrace();
                        ((MainActivity) getActivity()).showMessage("Some error occurred");
                    } finally {
                        ((MainActivity) getActivity()).hideProgress();
                    }
                }
            }, new Response.ErrorListener() {
                // Called for network failures and HTTP error statuses, which only give a generic
                // message.
                @Override
                public void onErrorResponse(VolleyError error) {
                    ((MainActivity) getActivity()).showMessage("Some error occurred");
                    ((MainActivity) getActivity()).hideProgress();
                }
            }) {
                // Volley calls this when it builds the request body, so the field text is read at
                // send time, not when the request is created.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("USER_NAME", editTextEmail.getText().toString().trim());
                    params.put("PASSWORD", editTextPassword.getText().toString().trim());
                    // Sends "0" as USER_TYPE when the extra is missing or null.
                    if (getActivity().getIntent().hasExtra("USER_TYPE") && getActivity().getIntent().getStringExtra("USER_TYPE") != null) {
                        params.put("USER_TYPE", getActivity().getIntent().getStringExtra("USER_TYPE"));
                    } else {
                        params.put("USER_TYPE", "0");
                    }
                    // Sends the Firebase instance ID token with the login.
                    params.put("GCM_ID", FirebaseInstanceId.getInstance().getToken());
                    params.put("DEVICE_OS", "1");

                    return params;
                }
            };
            ((MainActivity) getActivity()).showProgress();
            // Progress is shown before queueing, so the response and error listeners are the only
            // places that hide it.
            AppController.getInstance().addToRequestQueue(stringRequest);
        } else {
            ((MainActivity) getActivity()).showMessage("Check Internet Connection");
        }
    }

    /**
     * Fetches the terms HTML into a WebView inside a dialog. Agree finishes the patient login;
     * Disagree or a cancel only closes the dialog.
     */
    private void showTermsAndConditionsDialog() {
        LayoutInflater li = LayoutInflater.from(getActivity());
        // The parent is null because the dialog, not an existing view group, hosts the inflated
        // layout.
        View promptView = li.inflate(R.layout.popup_terms_and_conditions, null);

        final WebView webView = (WebView) promptView.findViewById(R.id.wvPopupTermsAndConditions);
        Button buttonAgree = (Button) promptView.findViewById(R.id.btPopupTermsAndConditionsAgree);
        Button buttonDisagree = (Button) promptView.findViewById(R.id.btPopupTermsAndConditionsDisagree);


        builder = new AlertDialog.Builder(getActivity());
        builder.setView(promptView);
        builder.setTitle(null);
        // The dialog is cancelable, so Back closes it without running the Agree steps.
        builder.setCancelable(true);

        // The terms come back as JSON whose DESCRIPTION field holds HTML markup.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://backend.example/JDF/mobile/JDFMobile/Terms_Conditions", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    System.out.println("description: " + response);
                    JSONObject jsonObject = new JSONObject(response);
                    // A transparent background lets the dialog show through. Overview mode with a
                    // wide viewport fits the page to the WebView width, and zoom controls allow
                    // enlarging it.
                    webView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    webView.getSettings().setLoadWithOverviewMode(true);
                    webView.getSettings().setUseWideViewPort(true);
                    webView.getSettings().setBuiltInZoomControls(true);
                    // The HTML is loaded as a string with no base URL and UTF-8 encoding.
                    webView.loadDataWithBaseURL(null, jsonObject.getString("DESCRIPTION"), "text/html", "UTF-8", null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ((MainActivity) getActivity()).showMessage("Some error occurred");
                    // If the terms cannot be parsed, the dialog closes and the patient login stays
                    // incomplete.
                    alertDialog.dismiss();
                } finally {
                    ((MainActivity) getActivity()).hideProgress();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ((MainActivity) getActivity()).showMessage("Some error occurred");
                ((MainActivity) getActivity()).hideProgress();
                alertDialog.dismiss();
            }
        });
        ((MainActivity) getActivity()).showProgress();
        // Queued before the dialog is created; the reply arrives on a later main-thread turn,
        // after alertDialog is assigned.
        AppController.getInstance().addToRequestQueue(stringRequest);

        buttonAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user type is written as "2" directly, since only the patient branch opens
                // this dialog.
                setPreferences("LOGIN_STATUS", "1");
                setPreferences("USER_TYPE", "2");
                // Clears the back stack and starts the patient download service, matching the
                // doctor success path.
                getActivity().getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                new Thread(new Runnable() {
                    public void run() {
                        activity.startService(new Intent(activity, DownloadIntentServicePatient.class));
                    }
                }).start();

                setPreferences("ACTIVITY_RECREATED", "1");
                // The dialog is dismissed before recreate() so it does not outlive the activity it
                // belongs to.
                alertDialog.dismiss();
                getActivity().recreate();
            }
        });

        buttonDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // Created only after all listeners are wired; this is the instance the callbacks and
        // buttons dismiss.
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Checks fields in order and stops at the first failure, so at most one error shows; e.g. a
     * blank email leaves the password unchecked.
     */
    private boolean verifyForm() {
        boolean toreturn = false;
        if (new Validations().isBlank(editTextEmail)) {
            editTextEmail.setError("Cannot be Blank..!");
        } else if (!new Validations().isValidEmail(editTextEmail) && !new Validations().isValidPhoneNumber(editTextEmail)) {
            editTextEmail.setError("Invalid Email or Mobile!");
        } else if (new Validations().isBlank(editTextPassword)) {
            editTextPassword.setError("Cannot be Blank..!");
        } else {
            toreturn = true;
        }
        return toreturn;
    }

    /**
     * The app bars, fab and keyboard are hidden every time the fragment resumes, not only the
     * first time.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).hideActionBar();
        ((MainActivity)getActivity()).hideFab();
        ((MainActivity)getActivity()).hideToolBar();
        ((MainActivity)getActivity()).hideKeyBoard();
    }

    /**
     * Every missing key reads as "0", which the "1" checks in this class treat as unset.
     */
    public String getPreferences(String key) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        }
        return sharedPreferences.getString(key,"0");
    }

    /**
     * Recreates both the preferences and the editor when either is missing. apply() updates memory
     * at once and writes to disk in the background.
     */
    public void setPreferences(String key, String value) {
        if (sharedPreferences == null || editor == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            editor = sharedPreferences.edit();
        }
        editor.putString(key, value);
        editor.apply();
    }
}
