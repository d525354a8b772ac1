/*
 * Shows the logged-in patient's profile and lets the patient edit it. The views are bound, filled
 * from the PatientUser singleton by showProfile, and locked by setEditMode(false). The first
 * button press unlocks them and loads city suggestions. A later press validates the form and posts
 * it. When the response has status 1, the singleton is updated from the fields, the single stored
 * patient row is rewritten, and the screen is locked and redrawn. A photo picked from the gallery
 * arrives in onActivityResult as a string, is sent on the next save, and is cleared afterwards.
 */
package com.quaratix.jdf.dashboard.patient.profile;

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
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quaratix.jdf.MainActivity;
import com.quaratix.jdf.R;
import com.quaratix.jdf.beans.PatientUser;
import com.quaratix.jdf.constants.IConstants;
import com.quaratix.jdf.constants.IErrors;
import com.quaratix.jdf.constants.IUrls;
import com.quaratix.jdf.dao.patient.DataSourcePatientUser;
import com.quaratix.jdf.helpers.CitySuggestions;
import com.quaratix.jdf.helpers.GalleryPhoto;
import com.quaratix.jdf.helpers.RoundedImageView;
import com.quaratix.jdf.helpers.Validations;
import com.quaratix.jdf.helpers.volley.AppController;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in patient's profile, read from PatientUser.getOurInstance(). The Edit
 * button unlocks the fields and becomes Save, which posts the changes and stores them locally.
 */
public class PatientProfileFragment extends Fragment {

    private TextInputLayout textInputLayoutName, textInputLayoutEmail, textInputLayoutMobile, textInputLayoutDOB;
    private EditText editTextName, editTextEmail, editTextMobile, editTextDOB, editTextNewCity;
    private RadioButton radioButtonMale, radioButtonFemale;
    private TextView textViewName, textViewUniqueId;
    private RoundedImageView roundedImageViewImage;
    private ListView listViewCity;
    private Button buttonEdit;
    private MainActivity mainActivity;
    private CitySuggestions citySuggestions;
    private DataSourcePatientUser dataSourcePatientUser;

    /**
     * Changed only by setEditMode. The button handler reads it to decide whether a press unlocks
     * the form or saves it.
     */
    private boolean isEditMode = false;
    /**
     * Stays empty until a photo is picked. It is sent as PATIENT_IMAGE on every save and reset to
     * empty after a successful save.
     */
    private String imageBase64 = "";

    public PatientProfileFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is cached once here, and every later callback in this fragment uses this
        // reference.
        mainActivity = (MainActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_patient_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        textInputLayoutName = (TextInputLayout) view.findViewById(R.id.tilPatientProfileName);
        textInputLayoutEmail = (TextInputLayout) view.findViewById(R.id.tilPatientProfileEmail);
        textInputLayoutMobile = (TextInputLayout) view.findViewById(R.id.tilPatientProfileMobile);
        textInputLayoutDOB = (TextInputLayout) view.findViewById(R.id.tilPatientProfileDOB);

        editTextName = (EditText) view.findViewById(R.id.etPatientProfileName);
        editTextEmail = (EditText) view.findViewById(R.id.etPatientProfileEmail);
        editTextMobile = (EditText) view.findViewById(R.id.etPatientProfileMobile);
        editTextDOB = (EditText) view.findViewById(R.id.etPatientProfileDOB);
        editTextNewCity = (EditText) view.findViewById(R.id.etPatientProfileCity);

        radioButtonMale = (RadioButton) view.findViewById(R.id.rbPatientProfileMale);
        radioButtonFemale = (RadioButton) view.findViewById(R.id.rbPatientProfileFemale);
        textViewName = (TextView) view.findViewById(R.id.tvPatientProfileName);
        textViewUniqueId = (TextView) view.findViewById(R.id.tvPatientProfileUniqueId);
        roundedImageViewImage = (RoundedImageView) view.findViewById(R.id.rivPatientProfileImage);
        listViewCity = (ListView) view.findViewById(R.id.lvPatientProfileCity);
        buttonEdit = (Button) view.findViewById(R.id.btPatientProfileEdit);

        dataSourcePatientUser = DataSourcePatientUser.getInstance(getActivity());
        // This must be created before showProfile runs, because showProfile calls setCity on it.
        citySuggestions = new CitySuggestions(mainActivity, editTextNewCity, listViewCity);

        showProfile();
        // The profile always opens read-only, with the button labelled for editing.
        setEditMode(false);

        roundedImageViewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalleryPhoto.pick(PatientProfileFragment.this);
            }
        });

        editTextDOB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.showDatePicker(editTextDOB);
            }
        });

        buttonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed validation leaves the form in edit mode with the error shown, so the
                // user can correct it and press again.
                if (!isEditMode) {
                    setEditMode(true);
                    citySuggestions.load();
                } else if (isValidForm()) {
                    updateProfile();
                }
            }
        });
    }

    private void showProfile() {
        PatientUser patientUser = PatientUser.getOurInstance();
        // The photo is a square whose side is a sixth of the screen height, e.g. 1920 px gives 320
        // px. Picasso resizes the image to the same size.
        int height = getActivity().getResources().getDisplayMetrics().heightPixels / 6;
        roundedImageViewImage.getLayoutParams().height = height;
        roundedImageViewImage.getLayoutParams().width = height;
        Picasso.with(getActivity()).load(patientUser.getImage()).resize(height, height).
                placeholder(getResources().getDrawable(R.drawable.loading_spinner)).
                error(getResources().getDrawable(R.drawable.failed)).
                into(roundedImageViewImage);

        textViewName.setText(patientUser.getFirstName());
        textViewUniqueId.setText(patientUser.getUniqueId());
        editTextName.setText(patientUser.getFirstName());
        editTextEmail.setText(patientUser.getEmailId());
        editTextMobile.setText(patientUser.getMobileNumber());
        editTextDOB.setText(patientUser.getDob());
        citySuggestions.setCity(patientUser.getCity());
        // If the stored gender matches neither constant, both radio buttons stay unchecked.
        if (IConstants.MALE.equals(patientUser.getGender())) {
            radioButtonMale.setChecked(true);
        } else if (IConstants.FEMALE.equals(patientUser.getGender())) {
            radioButtonFemale.setChecked(true);
        }
    }

    private void setEditMode(boolean editMode) {
        isEditMode = editMode;
        editTextName.setEnabled(editMode);
        editTextEmail.setEnabled(editMode);
        editTextMobile.setEnabled(editMode);
        editTextDOB.setEnabled(editMode);
        editTextNewCity.setEnabled(editMode);
        radioButtonMale.setEnabled(editMode);
        radioButtonFemale.setEnabled(editMode);
        roundedImageViewImage.setEnabled(editMode);
        // Every mode change hides the city suggestion list, whichever mode is entered.
        listViewCity.setVisibility(View.GONE);
        buttonEdit.setText(editMode ? R.string.btn_account_save : R.string.btn_account_edit);
    }

    private void updateProfile() {
        // When offline, nothing is sent and no message is shown, and the form stays in edit mode.
        if (mainActivity.isConnected()) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, IUrls.PATIENT_UPDATE_PROFILE, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("MESSAGE")) {
                            mainActivity.showMessage(jsonObject.getString("MESSAGE"));
                        }
                        // Only status 1 changes local state. Any other status shows just the
                        // server MESSAGE and keeps the form editable.
                        switch (jsonObject.getInt("RESPONSE_STATUS")) {
                            case 1:
                                PatientUser patientUser = PatientUser.getOurInstance();
                                // The values are read from the fields when the response arrives,
                                // not as they were when the request was sent.
                                patientUser.setFirstName(editTextName.getText().toString().trim());
                                patientUser.setEmailId(editTextEmail.getText().toString().trim());
                                patientUser.setMobileNumber(editTextMobile.getText().toString().trim());
                                patientUser.setDob(editTextDOB.getText().toString().trim());
                                patientUser.setCity(editTextNewCity.getText().toString().trim());
                                patientUser.setGender(radioButtonMale.isChecked() ? IConstants.MALE : IConstants.FEMALE);
                                // The image URL always comes from the response, even when no new
                                // photo was sent.
                                patientUser.setImage(jsonObject.getString("IMAGE_PATH") + jsonObject.getString("PATIENT_IMAGE"));

                                dataSourcePatientUser.open();
                                // The old row is deleted before inserting, so the store keeps a
                                // single patient record.
                                dataSourcePatientUser.deleteRecord();
                                dataSourcePatientUser.insertRecord(patientUser);
                                dataSourcePatientUser.close();

                                // Clearing this keeps the next save from sending the same photo
                                // again.
                                imageBase64 = "";
                                setEditMode(false);
                                showProfile();
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mainActivity.showMessage(IErrors.ERROR_OCCURRED);
                    } finally {
                        // The progress indicator is hidden on success and on a parse error alike.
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
                    // Volley builds these parameters when it writes the request body. If neither
                    // radio button is checked, the gender is sent as FEMALE.
                    Map<String, String> params = new HashMap<>();
                    params.put("PATIENT_ID", PatientUser.getOurInstance().getId());
                    params.put("PATIENT_NAME", editTextName.getText().toString().trim());
                    params.put("PATIENT_GENDER", radioButtonMale.isChecked() ? IConstants.MALE : IConstants.FEMALE);
                    params.put("PATIENT_DOB", editTextDOB.getText().toString().trim());
                    params.put("PATIENT_EMAIL", editTextEmail.getText().toString().trim());
                    params.put("PATIENT_MOBILE", editTextMobile.getText().toString().trim());
                    params.put("PATIENT_CITY", editTextNewCity.getText().toString().trim());
                    params.put("PATIENT_IMAGE", imageBase64);
                    return params;
                }
            };

            mainActivity.showProgress();
            AppController.getInstance().addToRequestQueue(stringRequest);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result leaves any earlier pick in imageBase64 unchanged.
        String image = GalleryPhoto.read(mainActivity, requestCode, resultCode, data, roundedImageViewImage);
        if (image != null) {
            imageBase64 = image;
        }
    }

    private boolean isValidForm() {
        // Old errors are cleared first, so only the error from this check remains visible.
        TextInputLayout[] textInputLayouts = {textInputLayoutName, textInputLayoutEmail, textInputLayoutMobile, textInputLayoutDOB};
        for (TextInputLayout textInputLayout : textInputLayouts) {
            textInputLayout.setError(null);
        }
        // Checks run in the order name, email, mobile, date of birth, city, and stop at the first
        // failure, so at most one error appears. The city has no TextInputLayout, so its error is
        // shown as a message.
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
        } else if (new Validations().isBlank(editTextDOB)) {
            textInputLayoutDOB.setError(IErrors.DOB_BLANK);
        } else if (new Validations().isBlank(editTextNewCity)) {
            mainActivity.showMessage(IErrors.PLEASE_SELECT_CITY);
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        mainActivity.showActionBar();
        mainActivity.hideFab();
        mainActivity.hideToolBar();
        mainActivity.hideKeyBoard();
        // The action bar, FAB, toolbar and keyboard are set again on each resume, e.g. after
        // returning from the gallery picker.
        mainActivity.setTitle(getActivity().getResources().getString(R.string.title_my_profile));
    }
}
