/*
 * Collects a patient's sign-up details, checks them on the device and posts them to the patient
 * register endpoint. onViewCreated binds the views and wires the photo picker, date picker, city
 * suggestions and register button. A register click runs isValidForm, which stops at the first
 * failing field, and only then registerPatient, which sends the fields and the picked photo as
 * form parameters. The photo string comes in through onActivityResult and is kept in imageBase64,
 * which the form requires. Progress is shown before the request is queued and is hidden on every
 * response path.
 */
package com.quaratix.jdf.authentication.registrationpatient;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.quaratix.jdf.MainActivity;
import com.quaratix.jdf.R;
import com.quaratix.jdf.authentication.verifyotp.VerificationFragment;
import com.quaratix.jdf.beans.PatientUser;
import com.quaratix.jdf.constants.IConstants;
import com.quaratix.jdf.constants.IDashboard;
import com.quaratix.jdf.constants.IErrors;
import com.quaratix.jdf.constants.IUrls;
import com.quaratix.jdf.helpers.CitySuggestions;
import com.quaratix.jdf.helpers.GalleryPhoto;
import com.quaratix.jdf.helpers.RoundedImageView;
import com.quaratix.jdf.helpers.Validations;
import com.quaratix.jdf.helpers.volley.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-up form for a patient. On success the new id goes into the PatientUser singleton
 * and the OTP screen follows.
 */
public class RegistrationPatientFragment extends Fragment {

    /**
     * Inline-error wrappers. City and photo have none, so their problems are reported through
     * messages.
     */
    private TextInputLayout textInputLayoutName, textInputLayoutEmail, textInputLayoutMobile,
            textInputLayoutPassword, textInputLayoutConfirmPassword, textInputLayoutDOB;

    private EditText editTextName, editTextEmail, editTextMobile, editTextPassword, editTextConfirmPassword,
            editTextDOB, editTextNewCity;

    private RadioButton radioButtonMale;
    private RoundedImageView roundedImageViewImage;
    private ListView listViewCity;
    private Button buttonRegister;
    private MainActivity mainActivity;

    /**
     * Empty until GalleryPhoto.read returns a non-null string, and isValidForm refuses the form
     * while it stays empty.
     */
    private String imageBase64 = "";

    public RegistrationPatientFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast ties this fragment to MainActivity; any other host throws ClassCastException
        // here.
        mainActivity = (MainActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the view itself.
        return inflater.inflate(R.layout.fragment_registration_patient, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        textInputLayoutName = (TextInputLayout) view.findViewById(R.id.tilRegistrationPatientName);
        textInputLayoutEmail = (TextInputLayout) view.findViewById(R.id.tilRegistrationPatientEmail);
        textInputLayoutMobile = (TextInputLayout) view.findViewById(R.id.tilRegistrationPatientMobile);
        textInputLayoutPassword = (TextInputLayout) view.findViewById(R.id.tilRegistrationPatientPassword);
        textInputLayoutConfirmPassword = (TextInputLayout) view.findViewById(R.id.tilRegistrationPatientConfirmPassword);
        textInputLayoutDOB = (TextInputLayout) view.findViewById(R.id.tilRegistrationPatientDOB);

        editTextName = (EditText) view.findViewById(R.id.etRegistrationPatientName);
        editTextEmail = (EditText) view.findViewById(R.id.etRegistrationPatientEmail);
        editTextMobile = (EditText) view.findViewById(R.id.etRegistrationPatientMobile);
        editTextPassword = (EditText) view.findViewById(R.id.etRegistrationPatientPassword);
        editTextConfirmPassword = (EditText) view.findViewById(R.id.etRegistrationPatientConfirmPassword);
        editTextDOB = (EditText) view.findViewById(R.id.etRegistrationPatientDOB);
        editTextNewCity = (EditText) view.findViewById(R.id.etRegistrationPatientCity);

        radioButtonMale = (RadioButton) view.findViewById(R.id.rbRegistrationPatientMale);
        roundedImageViewImage = (RoundedImageView) view.findViewById(R.id.rivRegistrationPatientImage);
        listViewCity = (ListView) view.findViewById(R.id.lvRegistrationPatientCity);
        buttonRegister = (Button) view.findViewById(R.id.btRegistrationPatientRegister);

        new CitySuggestions(mainActivity, editTextNewCity, listViewCity).load();

        roundedImageViewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalleryPhoto.pick(RegistrationPatientFragment.this);
            }
        });

        editTextDOB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.showDatePicker(editTextDOB);
            }
        });

        buttonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a check fails, its error stays visible and no request is made.
                if (isValidForm())
                    registerPatient();
            }
        });
    }

    /**
     * Posts the form through the shared Volley queue. When mainActivity.isConnected() is false,
     * nothing is sent and no progress appears.
     */
    private void registerPatient() {
        if (mainActivity.isConnected()) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, IUrls.REGISTER_PATIENT, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The server's MESSAGE is shown before the status is read, so it appears
                        // on every status.
                        if (jsonObject.has("MESSAGE")) {
                            mainActivity.showMessage(jsonObject.getString("MESSAGE"));
                        }
                        // Only status 1 leads on to verification. Any other value leaves the form
                        // open with just the message shown, and a missing RESPONSE_STATUS ends in
                        // the JSONException branch.
                        switch (jsonObject.getInt("RESPONSE_STATUS")) {
                            case 1:
                                // The id is set before the switch, so the singleton already holds
                                // it when the verification screen appears.
                                PatientUser.getOurInstance().setId(jsonObject.getString("PATIENT_ID"));
                                // Both static flags are set, so state left from a login route
                                // cannot carry over.
                                VerificationFragment.isFromRegistration = true;
                                VerificationFragment.isFromLogin = false;
                                mainActivity.switchFragments(IDashboard.VERIFICATION);
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mainActivity.showMessage(IErrors.ERROR_OCCURRED);
                    } finally {
                        // Runs after success, after a non-1 status and after a parse failure
                        // alike.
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
                    Map<String, String> params = new HashMap<>();
                    params.put("PATIENT_NAME", editTextName.getText().toString().trim());
                    // Only the male button is tested, so an unchecked male button always sends
                    // FEMALE.
                    params.put("PATIENT_GENDER", radioButtonMale.isChecked() ? IConstants.MALE : IConstants.FEMALE);
                    params.put("PATIENT_DOB", editTextDOB.getText().toString().trim());
                    params.put("PATIENT_EMAIL", editTextEmail.getText().toString().trim());
                    params.put("PATIENT_MOBILE", editTextMobile.getText().toString().trim());
                    // Trimmed to match the trimmed comparison with the confirm field in
                    // isValidForm.
                    params.put("PATIENT_PASSWORD", editTextPassword.getText().toString().trim());
                    params.put("PATIENT_CITY", editTextNewCity.getText().toString().trim());
                    params.put("PATIENT_IMAGE", imageBase64);
                    params.put("GCM_ID", FirebaseInstanceId.getInstance().getToken());
                    params.put("DEVICE_OS", "1");
                    return params;
                }
            };

            // Shown before queueing, so each listener path has an indicator to hide.
            mainActivity.showProgress();
            AppController.getInstance().addToRequestQueue(stringRequest);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each activity result goes through GalleryPhoto.read, and a null result leaves any
        // earlier photo as it was.
        String image = GalleryPhoto.read(mainActivity, requestCode, resultCode, data, roundedImageViewImage);
        if (image != null) {
            imageBase64 = image;
        }
    }

    /**
     * Checks fields in order and stops at the first failure, returning true only when all pass.
     * Example: with a blank name and a blank mobile, only the name error shows on the first click.
     */
    private boolean isValidForm() {
        TextInputLayout[] textInputLayouts = {textInputLayoutName, textInputLayoutEmail, textInputLayoutMobile,
                textInputLayoutPassword, textInputLayoutConfirmPassword, textInputLayoutDOB};
        for (TextInputLayout textInputLayout : textInputLayouts) {
            // Clearing first removes errors left from an earlier click on fields that are now
            // valid.
            textInputLayout.setError(null);
        }
        if (new Validations().isBlank(editTextName)) {
            textInputLayoutName.setError(IErrors.NAME_BLANK);
        } else if (new Validations().isBlank(editTextEmail)) {
            textInputLayoutEmail.setError(IErrors.EMAIL_BLANK);
        } else if (!new Validations().isValidEmail(editTextEmail)) {
            textInputLayoutEmail.setError(IErrors.EMAIL_INVLAID);
        } else if (new Validations().isBlank(editTextMobile)) {
            textInputLayoutMobile.setError(IErrors.MOBILE_BLANK);
        } else if (!new Validations().isValidPhoneNumber(editTextMobile)) {
            textInputLayoutMobile.setError(IErrors.MOBILE_INVLAID);
        } else if (new Validations().isBlank(editTextPassword)) {
            textInputLayoutPassword.setError(IErrors.PASSWORD_BLANK);
        } else if (!editTextPassword.getText().toString().trim().equals(editTextConfirmPassword.getText().toString().trim())) {
            textInputLayoutConfirmPassword.setError(IErrors.PASSWORD_NOT_MATCHING);
        } else if (new Validations().isBlank(editTextDOB)) {
            textInputLayoutDOB.setError(IErrors.DOB_BLANK);
        } else if (new Validations().isBlank(editTextNewCity)) {
            mainActivity.showMessage(IErrors.PLEASE_SELECT_CITY);
        } else if (imageBase64.isEmpty()) {
            mainActivity.showMessage(IErrors.IMAGE_BLANK);
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, keeping the screen chrome hidden when the user comes back to the
        // form.
        mainActivity.hideActionBar();
        mainActivity.hideFab();
        mainActivity.hideToolBar();
        mainActivity.hideKeyBoard();
    }
}
