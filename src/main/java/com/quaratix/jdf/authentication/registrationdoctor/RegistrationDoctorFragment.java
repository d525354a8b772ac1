/*
 * Collects a doctor's sign-up details, checks them on the device and posts them to the doctor
 * register endpoint. onViewCreated binds the views, loads the speciality names from the local data
 * source and wires the photo picker, date picker, speciality dialog and register button. A
 * register click runs isValidForm, which stops at the first bad field, and only then
 * registerDoctor, which sends every field plus the picked photo as form parameters. The photo
 * arrives through onActivityResult as a string kept in imageBase64, and isValidForm requires it.
 * Progress is shown before the request is queued and is hidden on every response path.
 */
package com.quaratix.jdf.authentication.registrationdoctor;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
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
import com.quaratix.jdf.beans.DoctorUser;
import com.quaratix.jdf.constants.IConstants;
import com.quaratix.jdf.constants.IDashboard;
import com.quaratix.jdf.constants.IErrors;
import com.quaratix.jdf.constants.IUrls;
import com.quaratix.jdf.dao.doctor.DataSourceSpeciality;
import com.quaratix.jdf.helpers.CitySuggestions;
import com.quaratix.jdf.helpers.GalleryPhoto;
import com.quaratix.jdf.helpers.RoundedImageView;
import com.quaratix.jdf.helpers.Validations;
import com.quaratix.jdf.helpers.volley.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-up form for a doctor. On success the new id goes into the DoctorUser singleton
 * and the OTP screen follows.
 */
public class RegistrationDoctorFragment extends Fragment {

    /**
     * Wrappers that show inline errors under their fields; isValidForm clears all of them at the
     * start of each check.
     */
    private TextInputLayout textInputLayoutFirstName, textInputLayoutMiddleName, textInputLayoutLastName,
            textInputLayoutEmail, textInputLayoutMobile, textInputLayoutPassword, textInputLayoutConfirmPassword,
            textInputLayoutDOB, textInputLayoutGraduation, textInputLayoutMCRNumber;

    /**
     * editTextSpeciality holds the comma-joined result of the speciality dialog, and
     * editTextNewCity is the field the city suggestions are attached to.
     */
    private EditText editTextFirstName, editTextMiddleName, editTextLastName, editTextEmail, editTextMobile,
            editTextPassword, editTextConfirmPassword, editTextDOB, editTextNewCity, editTextSpeciality,
            editTextGraduation, editTextPostGraduation, editTextMCRNumber;

    private RadioButton radioButtonMale;
    private RoundedImageView roundedImageViewImage;
    private ListView listViewCity;
    private Button buttonRegister;
    private MainActivity mainActivity;

    /**
     * Speciality names are read once in onViewCreated, and every opening of the speciality dialog
     * builds its choices from this list.
     */
    private ArrayList<String> specialities;
    /**
     * Starts empty and changes only when GalleryPhoto.read returns a non-null string; isValidForm
     * refuses the form while it is still empty.
     */
    private String imageBase64 = "";

    public RegistrationDoctorFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast means only MainActivity can host this fragment; any other host throws
        // ClassCastException here, before any view exists.
        mainActivity = (MainActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_registration_doctor, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        textInputLayoutFirstName = (TextInputLayout) view.findViewById(R.id.tilRegistrationDoctorFirstName);
        textInputLayoutMiddleName = (TextInputLayout) view.findViewById(R.id.tilRegistrationDoctorMiddleName);
        textInputLayoutLastName = (TextInputLayout) view.findViewById(R.id.tilRegistrationDoctorLastName);
        textInputLayoutEmail = (TextInputLayout) view.findViewById(R.id.tilRegistrationDoctorEmail);
        textInputLayoutMobile = (TextInputLayout) view.findViewById(R.id.tilRegistrationDoctorMobile);
        textInputLayoutPassword = (TextInputLayout) view.findViewById(R.id.tilRegistrationDoctorPassword);
        textInputLayoutConfirmPassword = (TextInputLayout) view.findViewById(R.id.tilRegistrationDoctorConfirmPassword);
        textInputLayoutDOB = (TextInputLayout) view.findViewById(R.id.tilRegistrationDoctorDOB);
        textInputLayoutGraduation = (TextInputLayout) view.findViewById(R.id.tilRegistrationDoctorGraduation);
        textInputLayoutMCRNumber = (TextInputLayout) view.findViewById(R.id.tilRegistrationDoctorMCRNumber);

        editTextFirstName = (EditText) view.findViewById(R.id.etRegistrationDoctorFirstName);
        editTextMiddleName = (EditText) view.findViewById(R.id.etRegistrationDoctorMiddleName);
        editTextLastName = (EditText) view.findViewById(R.id.etRegistrationDoctorLastName);
        editTextEmail = (EditText) view.findViewById(R.id.etRegistrationDoctorEmail);
        editTextMobile = (EditText) view.findViewById(R.id.etRegistrationDoctorMobile);
        editTextPassword = (EditText) view.findViewById(R.id.etRegistrationDoctorPassword);
        editTextConfirmPassword = (EditText) view.findViewById(R.id.etRegistrationDoctorConfirmPassword);
        editTextDOB = (EditText) view.findViewById(R.id.etRegistrationDoctorDOB);
        editTextNewCity = (EditText) view.findViewById(R.id.etRegistrationDoctorCity);
        editTextSpeciality = (EditText) view.findViewById(R.id.etRegistrationDoctorSpeciality);
        editTextGraduation = (EditText) view.findViewById(R.id.etRegistrationDoctorGraduation);
        editTextPostGraduation = (EditText) view.findViewById(R.id.etRegistrationDoctorPostGraduation);
        editTextMCRNumber = (EditText) view.findViewById(R.id.etRegistrationDoctorMCRNumber);

        radioButtonMale = (RadioButton) view.findViewById(R.id.rbRegistrationDoctorMale);
        roundedImageViewImage = (RoundedImageView) view.findViewById(R.id.rivRegistrationDoctorImage);
        listViewCity = (ListView) view.findViewById(R.id.lvRegistrationDoctorCity);
        buttonRegister = (Button) view.findViewById(R.id.btRegistrationDoctorRegister);

        // The data source is opened only to read the names and is closed straight after, so later
        // dialogs never touch it.
        DataSourceSpeciality dataSourceSpeciality = new DataSourceSpeciality(getActivity());
        dataSourceSpeciality.open();
        specialities = dataSourceSpeciality.getAllSpecialityNames();
        dataSourceSpeciality.close();

        new CitySuggestions(mainActivity, editTextNewCity, listViewCity).load();

        roundedImageViewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalleryPhoto.pick(RegistrationDoctorFragment.this);
            }
        });

        editTextDOB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.showDatePicker(editTextDOB);
            }
        });

        editTextSpeciality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSpecialityDialog();
            }
        });

        buttonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a check fails, its error stays on screen and nothing is sent.
                if (isValidForm())
                    registerDoctor();
            }
        });
    }

    /**
     * Shows a multi-choice dialog over the speciality names, pre-ticked from the field's current
     * text, and writes the ticked names back on OK. Dismissing without OK leaves the field as it
     * was, because only the OK handler writes to it.
     */
    private void showSpecialityDialog() {
        final String[] names = specialities.toArray(new String[specialities.size()]);
        final boolean[] checked = new boolean[names.length];
        // Padding with the separator on both ends makes each name match whole. If the field holds
        // "Cardiology, ENT", the test string is ", Cardiology, ENT, ". ", ENT, " is found in it,
        // but the same test against ", Paediatric ENT, " fails because a letter comes before "
        // ENT".
        String selected = ", " + editTextSpeciality.getText().toString() + ", ";
        for (int i = 0; i < names.length; i++) {
            checked[i] = selected.contains(", " + names[i] + ", ");
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.hint_account_speciality)
                .setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // The same array was handed to the dialog, so it is updated in place and
                        // the OK handler sees every toggle.
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Names are collected in list order, not click order; ticking none writes
                        // an empty string, which isValidForm then rejects.
                        ArrayList<String> chosen = new ArrayList<>();
                        for (int i = 0; i < names.length; i++) {
                            if (checked[i]) {
                                chosen.add(names[i]);
                            }
                        }
                        editTextSpeciality.setText(TextUtils.join(", ", chosen));
                    }
                })
                .show();
    }

    /**
     * Posts the form through the shared Volley queue. When mainActivity.isConnected() is false,
     * nothing is sent and no progress is shown.
     */
    private void registerDoctor() {
        if (mainActivity.isConnected()) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, IUrls.REGISTER_DOCTOR, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // MESSAGE is shown whatever the status, so the server's text also reaches
                        // the user on a non-success status.
                        if (jsonObject.has("MESSAGE")) {
                            mainActivity.showMessage(jsonObject.getString("MESSAGE"));
                        }
                        // Only status 1 moves on. Any other value leaves the user on the form with
                        // just the message shown, and a missing RESPONSE_STATUS throws
                        // JSONException, which is reported as ERROR_OCCURRED.
                        switch (jsonObject.getInt("RESPONSE_STATUS")) {
                            case 1:
                                // The id is stored before the screen switch, so it is already in
                                // the singleton when the verification fragment appears.
                                DoctorUser.getOurInstance().setId(jsonObject.getString("DOCTOR_ID"));
                                // Both static flags are set, so a value left over from an earlier
                                // login route is overwritten before verification opens.
                                VerificationFragment.isFromRegistration = true;
                                VerificationFragment.isFromLogin = false;
                                mainActivity.switchFragments(IDashboard.VERIFICATION);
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
                    Map<String, String> params = new HashMap<>();
                    params.put("DOCTOR_FIRST_NAME", editTextFirstName.getText().toString().trim());
                    params.put("DOCTOR_MIDDLE_NAME", editTextMiddleName.getText().toString().trim());
                    params.put("DOCTOR_LAST_NAME", editTextLastName.getText().toString().trim());
                    // Only the male button is tested: any other state, including neither button
                    // checked, sends FEMALE.
                    params.put("DOCTOR_GENDER", radioButtonMale.isChecked() ? IConstants.MALE : IConstants.FEMALE);
                    params.put("DOCTOR_BIRTH_DATE", editTextDOB.getText().toString().trim());
                    params.put("DOCTOR_EMAIL", editTextEmail.getText().toString().trim());
                    params.put("DOCTOR_MOBILE", editTextMobile.getText().toString().trim());
                    // Trimmed the same way isValidForm trims it for the confirm comparison, so the
                    // value checked is the value sent.
                    params.put("DOCTOR_PASSWORD", editTextPassword.getText().toString().trim());
                    params.put("DOCTOR_CITY", editTextNewCity.getText().toString().trim());
                    params.put("DOCTOR_GRADUATION", editTextGraduation.getText().toString().trim());
                    params.put("DOCTOR_POST_GRADUATION", editTextPostGraduation.getText().toString().trim());
                    params.put("DOCTOR_SPECIALITY", editTextSpeciality.getText().toString().trim());
                    params.put("DOCTOR_MCR_NUMBER", editTextMCRNumber.getText().toString().trim());
                    // Never empty here, since isValidForm blocks sending until a photo has been
                    // picked.
                    params.put("DOCTOR_IMAGE", imageBase64);
                    params.put("GCM_ID", FirebaseInstanceId.getInstance().getToken());
                    params.put("DEVICE_OS", "1");
                    return params;
                }
            };

            // Shown before queueing, so both the response listener and the error listener always
            // have an indicator to hide.
            mainActivity.showProgress();
            AppController.getInstance().addToRequestQueue(stringRequest);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed to GalleryPhoto.read, and a null result leaves any
        // earlier photo in place.
        String image = GalleryPhoto.read(mainActivity, requestCode, resultCode, data, roundedImageViewImage);
        if (image != null) {
            imageBase64 = image;
        }
    }

    /**
     * Checks fields top to bottom and stops at the first failure, so each click reports one
     * problem and returns true only if every check passes. Fields with a TextInputLayout get an
     * inline error, while city, speciality and photo have no layout and use a message instead.
     * Example: with a blank first name and a bad email, only the first-name error shows, and the
     * email error appears on a later click.
     */
    private boolean isValidForm() {
        TextInputLayout[] textInputLayouts = {textInputLayoutFirstName, textInputLayoutMiddleName, textInputLayoutLastName,
                textInputLayoutEmail, textInputLayoutMobile, textInputLayoutPassword, textInputLayoutConfirmPassword,
                textInputLayoutDOB, textInputLayoutGraduation, textInputLayoutMCRNumber};
        for (TextInputLayout textInputLayout : textInputLayouts) {
            // Clearing first stops an error from an earlier click from staying on a field that is
            // now correct.
            textInputLayout.setError(null);
        }
        if (new Validations().isBlank(editTextFirstName)) {
            textInputLayoutFirstName.setError(IErrors.FIRST_NAME_BLANK);
        } else if (new Validations().isBlank(editTextMiddleName)) {
            textInputLayoutMiddleName.setError(IErrors.MIDDLE_NAME_BLANK);
        } else if (new Validations().isBlank(editTextLastName)) {
            textInputLayoutLastName.setError(IErrors.LAST_NAME_BLANK);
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
        } else if (new Validations().isBlank(editTextSpeciality)) {
            mainActivity.showMessage(IErrors.PLEASE_SELECT_ONE_SPECIALITY);
        } else if (new Validations().isBlank(editTextGraduation)) {
            textInputLayoutGraduation.setError(IErrors.EDUCATION_BLANK);
        } else if (new Validations().isBlank(editTextMCRNumber)) {
            textInputLayoutMCRNumber.setError(IErrors.MCR_BLANK);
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
        // Runs on every resume, so the bars stay hidden when the user returns to the form from
        // another screen.
        mainActivity.hideActionBar();
        mainActivity.hideFab();
        mainActivity.hideToolBar();
        mainActivity.hideKeyBoard();
    }
}
