/*
 * Lets a doctor attach a patient to their list by mobile number. Search validates the number and
 * posts it. The reply either fills the found-patient panel and keeps that Patient in foundPatient,
 * or reveals the new-patient form. Assign posts the doctor id with foundPatient's id, and Add New
 * validates the form and then posts it. Both successful paths end in savePatient, which writes the
 * Patient through DataSourceMyPatients and pops the back stack. Every request shows MainActivity's
 * progress indicator before it is queued and hides it in each response or error path.
 */
package com.quaratix.jdf.dashboard.doctor.mypatients.addpatient;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quaratix.jdf.MainActivity;
import com.quaratix.jdf.R;
import com.quaratix.jdf.beans.DoctorUser;
import com.quaratix.jdf.beans.Patient;
import com.quaratix.jdf.constants.IErrors;
import com.quaratix.jdf.constants.IToasts;
import com.quaratix.jdf.constants.IUrls;
import com.quaratix.jdf.dao.doctor.DataSourceMyPatients;
import com.quaratix.jdf.helpers.RoundedImageView;
import com.quaratix.jdf.helpers.Validations;
import com.quaratix.jdf.helpers.volley.AppController;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a patient to the logged-in doctor's list. The mobile number is looked up first
 * (PatientCheck): a known patient is assigned (AssignPatient), otherwise the form creates a new
 * one (AddPatient). Either way the patient goes into MY_PATIENTS.
 */
public class AddPatientFragment extends Fragment {

    /**
     * Host activity, cast in onViewCreated before any listener is attached. Every request check,
     * message, progress indicator and date picker goes through it.
     */
    private MainActivity mainActivity;

    private TextInputLayout textInputLayoutMobile, textInputLayoutName, textInputLayoutEmail,
            textInputLayoutDOB, textInputLayoutCity;
    private EditText editTextMobile, editTextName, editTextEmail, editTextDOB, editTextCity;
    private RadioButton radioButtonFemale;
    private Button buttonSearch, buttonAssign, buttonAddNew;
    private LinearLayout linearLayoutFound, linearLayoutNew;
    private TextView textViewFoundName, textViewFoundMobile, textViewFoundEmail, textViewFoundCity;
    private RoundedImageView roundedImageViewFoundImage;

    /**
     * Obtained in onViewCreated. savePatient opens and closes it around each single insert, so it
     * is never left open between calls.
     */
    private DataSourceMyPatients dataSourceMyPatients;

    /**
     * The patient PatientCheck found, assigned on "Add".
     */
    private Patient foundPatient;
    /**
     * Edge length in pixels of the square found-patient photo, set in onViewCreated to an eighth
     * of the screen height.
     */
    private int imageHeight = 0;

    public AddPatientFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; onViewCreated then looks up every view in
        // the result.
        return inflater.inflate(R.layout.fragment_add_patient, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mainActivity = (MainActivity) getActivity();

        textInputLayoutMobile = (TextInputLayout) view.findViewById(R.id.tilAddPatientMobile);
        textInputLayoutName = (TextInputLayout) view.findViewById(R.id.tilAddPatientName);
        textInputLayoutEmail = (TextInputLayout) view.findViewById(R.id.tilAddPatientEmail);
        textInputLayoutDOB = (TextInputLayout) view.findViewById(R.id.tilAddPatientDOB);
        textInputLayoutCity = (TextInputLayout) view.findViewById(R.id.tilAddPatientCity);

        editTextMobile = (EditText) view.findViewById(R.id.etAddPatientMobile);
        editTextName = (EditText) view.findViewById(R.id.etAddPatientName);
        editTextEmail = (EditText) view.findViewById(R.id.etAddPatientEmail);
        editTextDOB = (EditText) view.findViewById(R.id.etAddPatientDOB);
        editTextCity = (EditText) view.findViewById(R.id.etAddPatientCity);
        radioButtonFemale = (RadioButton) view.findViewById(R.id.rbAddPatientFemale);

        buttonSearch = (Button) view.findViewById(R.id.btAddPatientSearch);
        buttonAssign = (Button) view.findViewById(R.id.btAddPatientAssign);
        buttonAddNew = (Button) view.findViewById(R.id.btAddPatientAddNew);

        linearLayoutFound = (LinearLayout) view.findViewById(R.id.llAddPatientFound);
        linearLayoutNew = (LinearLayout) view.findViewById(R.id.llAddPatientNew);
        textViewFoundName = (TextView) view.findViewById(R.id.tvAddPatientFoundName);
        textViewFoundMobile = (TextView) view.findViewById(R.id.tvAddPatientFoundMobile);
        textViewFoundEmail = (TextView) view.findViewById(R.id.tvAddPatientFoundEmail);
        textViewFoundCity = (TextView) view.findViewById(R.id.tvAddPatientFoundCity);
        roundedImageViewFoundImage = (RoundedImageView) view.findViewById(R.id.rivAddPatientFoundImage);

        dataSourceMyPatients = DataSourceMyPatients.getInstance(getActivity());
        // A 1920-pixel-tall screen gives 1920 / 8 = 240, so Picasso resizes the found photo to 240
        // x 240 before centre-cropping.
        imageHeight = getActivity().getResources().getDisplayMetrics().heightPixels / 8;

        // Both result panels start hidden. Only a search reply reveals one, and each reply hides
        // the other, so at most one panel is ever visible.
        linearLayoutFound.setVisibility(View.GONE);
        linearLayoutNew.setVisibility(View.GONE);

        editTextDOB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the DOB field hands that field to the activity's date picker.
                mainActivity.showDatePicker(editTextDOB);
            }
        });

        buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An invalid number only sets an error on the mobile field, and nothing is sent.
                if (isValidMobile())
                    searchPatient();
            }
        });

        buttonAssign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses foundPatient's id. The button lives in the found panel, which only a status
                // 1 search reply makes visible.
                assignPatient();
            }
        });

        buttonAddNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // && short-circuits here. The form fields are checked, and their errors cleared or
                // set, only once the mobile number has passed.
                if (isValidMobile() && isValidForm())
                    addNewPatient();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including a return from another screen, so the action bar, the
        // title and the hidden FAB, toolbar and keyboard are reapplied each time.
        mainActivity.showActionBar();
        mainActivity.hideFab();
        mainActivity.hideToolBar();
        mainActivity.hideKeyBoard();
        mainActivity.setTitle(getActivity().getResources().getString(R.string.title_add_patient));
    }

    /**
     * Checks blank before format so an empty entry gets the blank message. The error is cleared
     * only when both checks pass; a non-blank number that isValidPhoneNumber rejects gets the
     * invalid message.
     */
    private boolean isValidMobile() {
        if (new Validations().isBlank(editTextMobile)) {
            textInputLayoutMobile.setError(IErrors.MOBILE_BLANK);
            return false;
        } else if (!new Validations().isValidPhoneNumber(editTextMobile)) {
            textInputLayoutMobile.setError(IErrors.MOBILE_INVLAID);
            return false;
        }
        textInputLayoutMobile.setError(null);
        return true;
    }

    /**
     * Clears all four errors, then stops at the first failing field in this order: name, email
     * (blank, then format), DOB, city. At most one error shows, and the method returns true only
     * when every check passes. Gender is not checked, because the radio button always decides it.
     */
    private boolean isValidForm() {
        textInputLayoutName.setError(null);
        textInputLayoutEmail.setError(null);
        textInputLayoutDOB.setError(null);
        textInputLayoutCity.setError(null);
        if (new Validations().isBlank(editTextName)) {
            textInputLayoutName.setError(IErrors.NAME_BLANK);
        } else if (new Validations().isBlank(editTextEmail)) {
            textInputLayoutEmail.setError(IErrors.EMAIL_BLANK);
        } else if (!new Validations().isValidEmail(editTextEmail)) {
            textInputLayoutEmail.setError(IErrors.EMAIL_INVLAID);
        } else if (new Validations().isBlank(editTextDOB)) {
            textInputLayoutDOB.setError(IErrors.DOB_BLANK);
        } else if (new Validations().isBlank(editTextCity)) {
            textInputLayoutCity.setError(IErrors.CITY_BLANK);
        } else
            return true;
        return false;
    }

    /**
     * PatientCheck by mobile: status 1 shows the found patient with the "Add" button, status 0
     * shows the form for a new patient.
     */
    private void searchPatient() {
        // When isConnected returns false, no request is built here and no progress is shown.
        if (mainActivity.isConnected()) {
            // POSTs the mobile number as a form parameter. The reply is parsed as JSON with a
            // RESPONSE_STATUS and an optional MESSAGE.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, IUrls.SEARCH_PATIENT, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A server MESSAGE is shown for any status, before the status is acted on.
                        if (jsonObject.has("MESSAGE")) {
                            mainActivity.showMessage(jsonObject.getString("MESSAGE"));
                        }
                        // A status other than 0 or 1 changes neither panel nor foundPatient. A
                        // missing RESPONSE_STATUS throws and goes to the catch.
                        switch (jsonObject.getInt("RESPONSE_STATUS")) {
                            case 0:
                                // Cleared so foundPatient never keeps a patient from an earlier
                                // search once this number proves unknown.
                                foundPatient = null;
                                linearLayoutFound.setVisibility(View.GONE);
                                linearLayoutNew.setVisibility(View.VISIBLE);
                                break;
                            case 1:
                                // Patient fields come from the nested PATIENT object, but the
                                // image prefix IMAGE_PATH comes from the top level. A missing key
                                // throws before the panels change, so they stay as they were.
                                JSONObject jsonObjectPatient = jsonObject.getJSONObject("PATIENT");
                                foundPatient = new Patient();
                                foundPatient.setId(jsonObjectPatient.getString("PATIENT_ID"));
                                foundPatient.setUniqueId(jsonObjectPatient.getString("PATIENT_UNIQUE_ID"));
                                foundPatient.setEmailId(jsonObjectPatient.getString("PATIENT_EMAIL"));
                                foundPatient.setMobileNumber(jsonObjectPatient.getString("PATIENT_MOBILE"));
                                foundPatient.setCity(jsonObjectPatient.getString("PATIENT_CITY"));
                                foundPatient.setGender(jsonObjectPatient.getString("PATIENT_GENDER"));
                                foundPatient.setDob(jsonObjectPatient.getString("PATIENT_DOB"));
                                foundPatient.setImage(jsonObject.getString("IMAGE_PATH") + jsonObjectPatient.getString("PATIENT_IMAGE"));
                                foundPatient.setFirstName(jsonObjectPatient.getString("PATIENT_NAME"));

                                textViewFoundName.setText(foundPatient.getFirstName());
                                textViewFoundMobile.setText(foundPatient.getMobileNumber());
                                textViewFoundEmail.setText(foundPatient.getEmailId());
                                textViewFoundCity.setText(foundPatient.getCity());
                                // Shows a spinner while loading and the failure drawable if the
                                // load fails. The image is resized to imageHeight square and
                                // centre-cropped into the round view.
                                Picasso.with(getActivity()).load(foundPatient.getImage()).placeholder(R.drawable.loading_spinner).error(R.drawable.failed).resize(imageHeight, imageHeight).centerCrop().into(roundedImageViewFoundImage);
                                linearLayoutNew.setVisibility(View.GONE);
                                linearLayoutFound.setVisibility(View.VISIBLE);
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mainActivity.showMessage(IErrors.ERROR_OCCURRED);
                    } finally {
                        // In finally so the progress indicator is hidden after a success, an
                        // unknown status and a parse failure alike.
                        mainActivity.hideProgress();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or HTTP error, the panels and foundPatient keep their current
                    // state; only a generic message is shown.
                    mainActivity.hideProgress();
                    mainActivity.showMessage(IErrors.ERROR_OCCURRED);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<>();
                    // Volley calls getParams when it builds the body, so the trimmed text in the
                    // field at that moment is what gets sent.
                    params.put("PATIENT_MOBILE", editTextMobile.getText().toString().trim());
                    return params;
                }
            };
            // Shown just before queueing, so each hideProgress in the callbacks pairs with this
            // call.
            mainActivity.showProgress();
            AppController.getInstance().addToRequestQueue(stringRequest);
        }
    }

    /**
     * AssignPatient: links the found patient to this doctor.
     */
    private void assignPatient() {
        if (mainActivity.isConnected()) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, IUrls.ADD_EXISTING_PATIENT, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("MESSAGE")) {
                            mainActivity.showMessage(jsonObject.getString("MESSAGE"));
                        }
                        switch (jsonObject.getInt("RESPONSE_STATUS")) {
                            case 1:
                                // Saves the Patient built from the search reply rather than
                                // anything in this reply, so the local row carries the details the
                                // search returned.
                                savePatient(foundPatient);
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mainActivity.showMessage(IErrors.ERROR_OCCURRED);
                    } finally {
                        mainActivity.hideProgress();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mainActivity.hideProgress();
                    mainActivity.showMessage(IErrors.ERROR_OCCURRED);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<>();
                    // The logged-in doctor's id comes from the DoctorUser singleton.
                    params.put("DOCTOR_ID", DoctorUser.getOurInstance().getId());
                    params.put("PATIENT_ID", foundPatient.getId());
                    return params;
                }
            };
            mainActivity.showProgress();
            AppController.getInstance().addToRequestQueue(stringRequest);
        }
    }

    /**
     * AddPatient: creates a new patient account assigned to this doctor.
     */
    private void addNewPatient() {
        if (mainActivity.isConnected()) {
            // Female maps to "2" and anything else to "1". It is read once at click time and made
            // final, so getParams and onResponse both use the same value.
            final String gender = radioButtonFemale.isChecked() ? "2" : "1";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, IUrls.ADD_NEW_PATIENT, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("MESSAGE")) {
                            mainActivity.showMessage(jsonObject.getString("MESSAGE"));
                        }
                        switch (jsonObject.getInt("RESPONSE_STATUS")) {
                            case 1:
                                Patient patient = new Patient();
                                // Only the two ids and the image come from the reply. The other
                                // fields are re-read and trimmed from the form at response time,
                                // the same way getParams read them.
                                patient.setId(jsonObject.getString("PATIENT_ID"));
                                patient.setUniqueId(jsonObject.getString("PATIENT_UNIQUE_ID"));
                                patient.setFirstName(editTextName.getText().toString().trim());
                                patient.setMobileNumber(editTextMobile.getText().toString().trim());
                                patient.setEmailId(editTextEmail.getText().toString().trim());
                                patient.setDob(editTextDOB.getText().toString().trim());
                                patient.setGender(gender);
                                patient.setCity(editTextCity.getText().toString().trim());
                                // Stored as IMAGE_PATH + PATIENT_IMAGE, as the DoctorPatient sync does.
                                patient.setImage(jsonObject.getString("IMAGE_PATH") + jsonObject.getString("PATIENT_IMAGE"));
                                // Shares the save path with assignPatient, so both cases end with
                                // a stored row, a confirmation and a return to the previous
                                // screen.
                                savePatient(patient);
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mainActivity.showMessage(IErrors.ERROR_OCCURRED);
                    } finally {
                        mainActivity.hideProgress();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mainActivity.hideProgress();
                    mainActivity.showMessage(IErrors.ERROR_OCCURRED);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("DOCTOR_ID", DoctorUser.getOurInstance().getId());
                    params.put("PATIENT_NAME", editTextName.getText().toString().trim());
                    params.put("PATIENT_MOBILE", editTextMobile.getText().toString().trim());
                    params.put("PATIENT_EMAIL", editTextEmail.getText().toString().trim());
                    params.put("PATIENT_DOB", editTextDOB.getText().toString().trim());
                    params.put("PATIENT_GENDER", gender);
                    params.put("PATIENT_CITY", editTextCity.getText().toString().trim());
                    return params;
                }
            };
            mainActivity.showProgress();
            AppController.getInstance().addToRequestQueue(stringRequest);
        }
    }

    /**
     * Opens the table, inserts one row, closes it, shows the confirmation, then pops the back
     * stack. The row is written before this fragment leaves the screen.
     */
    private void savePatient(Patient patient) {
        dataSourceMyPatients.open();
        dataSourceMyPatients.insertRecord(patient);
        dataSourceMyPatients.close();
        mainActivity.showMessage(IToasts.PATIENT_ADDED);
        getActivity().getFragmentManager().popBackStack();
    }
}
