/*
 * Shows and edits the logged-in doctor's profile and lists their clinics and family members.
 * onViewCreated fills the fields from the DoctorUser singleton and locks them. The Edit button
 * unlocks them; a second press validates, posts the change, then writes the reply into the
 * singleton and the DOCTOR_USER table. When isFirstTime is set and the device is online,
 * getClinics and then getFamilyMembers replace both local tables before each list is drawn;
 * otherwise both lists come straight from the tables. The inner adapters read each row from its
 * table by id, and their actions lead to the edit screens or to confirmDelete.
 */
package com.quaratix.jdf.dashboard.doctor.profile;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.quaratix.jdf.constants.IDashboard;
import com.quaratix.jdf.constants.IErrors;
import com.quaratix.jdf.constants.IUrls;
import com.quaratix.jdf.dao.doctor.DataSourceDoctorUser;
import com.quaratix.jdf.dao.doctor.DataSourceMyClinics;
import com.quaratix.jdf.dao.doctor.DataSourceMyFamily;
import com.quaratix.jdf.helpers.RoundedImageView;
import com.quaratix.jdf.helpers.Validations;
import com.quaratix.jdf.helpers.volley.AppController;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in doctor's own profile: details from DoctorUser.getOurInstance(), an
 * edit mode that posts EditDoctorProfile, and the doctor's clinics (MY_CLINIC) and family
 * (MY_FAMILY) with add, edit and delete.
 */
public class DoctorProfileFragment extends Fragment {

    /**
     * Set true by MainActivity before each entry (refresh clinics and family from the server), and
     * false by AddClinic/AddFamilyMember so that coming back shows the local tables they updated.
     */
    public static boolean isFirstTime = false;

    /**
     * Host activity, cast first in onViewCreated. All messaging, progress, navigation, intent
     * extras and connectivity checks go through it.
     */
    private MainActivity mainActivity;

    private TextInputLayout textInputLayoutFirstName, textInputLayoutLastName, textInputLayoutEmail,
            textInputLayoutMobileNumber, textInputLayoutDOB, textInputLayoutSpeciality, textInputLayoutMCRNumber;
    private EditText editTextFirstName, editTextMiddleName, editTextLastName, editTextEmail, editTextMobileNumber,
            editTextDOB, editTextCity, editTextGraduation, editTextPostGraduation, editTextSpeciality,
            editTextMCRNumber, editTextServicesOffered;
    /**
     * Holds all twelve text fields so setEditMode can lock or unlock them together. A field left
     * out of this array would stay editable in view mode.
     */
    private EditText[] editTexts;
    private RadioButton radioButtonMale, radioButtonFemale;
    private CheckBox checkBoxHideMobile;
    private TextView textViewName, textViewUniqueId, textViewNoClinics, textViewNoFamilyMembers;
    private RoundedImageView roundedImageViewImage;
    private Button buttonEdit, buttonAddClinic, buttonAddFamilyMember;
    private RecyclerView recyclerViewClinics, recyclerViewFamilyMembers;

    /**
     * Created per view in onViewCreated. Each one is opened and closed around every single read or
     * write, never held open between calls.
     */
    private DataSourceDoctorUser dataSourceDoctorUser;
    private DataSourceMyClinics dataSourceMyClinics;
    private DataSourceMyFamily dataSourceMyFamily;

    /**
     * True from the first Edit press until a successful save. The DOB tap handler and the Edit
     * button's action both branch on it.
     */
    private boolean isEditMode = false;
    /**
     * Edge length in pixels of the square profile photo, a sixth of the screen height.
     */
    private int imageHeight = 0;

    public DoctorProfileFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_doctor_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Done before any view lookup or listener, since every handler below calls into
        // mainActivity.
        mainActivity = (MainActivity) getActivity();

        textInputLayoutFirstName = (TextInputLayout) view.findViewById(R.id.tilDoctorProfileFirstName);
        textInputLayoutLastName = (TextInputLayout) view.findViewById(R.id.tilDoctorProfileLastName);
        textInputLayoutEmail = (TextInputLayout) view.findViewById(R.id.tilDoctorProfileEmail);
        textInputLayoutMobileNumber = (TextInputLayout) view.findViewById(R.id.tilDoctorProfileMobileNumber);
        textInputLayoutDOB = (TextInputLayout) view.findViewById(R.id.tilDoctorProfileDOB);
        textInputLayoutSpeciality = (TextInputLayout) view.findViewById(R.id.tilDoctorProfileSpeciality);
        textInputLayoutMCRNumber = (TextInputLayout) view.findViewById(R.id.tilDoctorProfileMCRNumber);

        editTextFirstName = (EditText) view.findViewById(R.id.etDoctorProfileFirstName);
        editTextMiddleName = (EditText) view.findViewById(R.id.etDoctorProfileMiddleName);
        editTextLastName = (EditText) view.findViewById(R.id.etDoctorProfileLastName);
        editTextEmail = (EditText) view.findViewById(R.id.etDoctorProfileEmail);
        editTextMobileNumber = (EditText) view.findViewById(R.id.etDoctorProfileMobileNumber);
        editTextDOB = (EditText) view.findViewById(R.id.etDoctorProfileDOB);
        editTextCity = (EditText) view.findViewById(R.id.etDoctorProfileCity);
        editTextGraduation = (EditText) view.findViewById(R.id.etDoctorProfileGraduation);
        editTextPostGraduation = (EditText) view.findViewById(R.id.etDoctorProfilePostGraduation);
        editTextSpeciality = (EditText) view.findViewById(R.id.etDoctorProfileSpeciality);
        editTextMCRNumber = (EditText) view.findViewById(R.id.etDoctorProfileMCRNumber);
        editTextServicesOffered = (EditText) view.findViewById(R.id.etDoctorProfileServicesOffered);
        editTexts = new EditText[]{editTextFirstName, editTextMiddleName, editTextLastName, editTextEmail,
                editTextMobileNumber, editTextDOB, editTextCity, editTextGraduation, editTextPostGraduation,
                editTextSpeciality, editTextMCRNumber, editTextServicesOffered};

        radioButtonMale = (RadioButton) view.findViewById(R.id.rbDoctorProfileMale);
        radioButtonFemale = (RadioButton) view.findViewById(R.id.rbDoctorProfileFemale);
        checkBoxHideMobile = (CheckBox) view.findViewById(R.id.cbDoctorProfileHideMobile);
        textViewName = (TextView) view.findViewById(R.id.tvDoctorProfileName);
        textViewUniqueId = (TextView) view.findViewById(R.id.tvDoctorProfileUniqueId);
        roundedImageViewImage = (RoundedImageView) view.findViewById(R.id.rivDoctorProfileImage);
        buttonEdit = (Button) view.findViewById(R.id.btDoctorProfileEdit);

        textViewNoClinics = (TextView) view.findViewById(R.id.tvDoctorProfileNoClinics);
        recyclerViewClinics = (RecyclerView) view.findViewById(R.id.rvDoctorProfileClinics);
        buttonAddClinic = (Button) view.findViewById(R.id.btDoctorProfileAddClinic);
        textViewNoFamilyMembers = (TextView) view.findViewById(R.id.tvDoctorProfileNoFamilyMembers);
        recyclerViewFamilyMembers = (RecyclerView) view.findViewById(R.id.rvDoctorProfileFamilyMembers);
        buttonAddFamilyMember = (Button) view.findViewById(R.id.btDoctorProfileAddFamilyMember);

        dataSourceDoctorUser = new DataSourceDoctorUser(getActivity());
        dataSourceMyClinics = new DataSourceMyClinics(getActivity());
        dataSourceMyFamily = new DataSourceMyFamily(getActivity());

        // On a 1920-pixel-tall screen this is 1920 / 6 = 320. The view's layout params are set to
        // 320 x 320 so the view matches the size Picasso resizes the photo to.
        imageHeight = getActivity().getResources().getDisplayMetrics().heightPixels / 6;
        roundedImageViewImage.getLayoutParams().height = imageHeight;
        roundedImageViewImage.getLayoutParams().width = imageHeight;

        // Filled first, then locked, so the screen always opens in view mode with the singleton's
        // current values.
        setProfileData();
        setEditMode(false);

        editTextDOB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the date picker only while editing; in view mode a tap on DOB does nothing
                // here.
                if (isEditMode)
                    mainActivity.showDatePicker(editTextDOB);
            }
        });

        buttonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first press only unlocks the form. A later press posts only when validation
                // passes; a failed check leaves the form unlocked with one error shown.
                if (!isEditMode) {
                    setEditMode(true);
                } else if (isValidForm()) {
                    updateProfile();
                }
            }
        });

        buttonAddClinic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id travels on the activity's intent. "0" here, in place of the real
                // CLINIC_ID a row tap puts, marks an add rather than an edit of a listed clinic.
                mainActivity.getIntent().putExtra("CLINIC_ID", "0");
                mainActivity.switchFragments(IDashboard.ADD_CLINIC);
            }
        });

        buttonAddFamilyMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same convention as for clinics: "0" in place of a real FAMILY_MEMBER_ID, which
                // the edit icon puts.
                mainActivity.getIntent().putExtra("FAMILY_MEMBER_ID", "0");
                mainActivity.switchFragments(IDashboard.ADD_FAMILY_MEMBER);
            }
        });

        // isFirstTime is reset before the request, so a later rebuild of this view reads the local
        // tables instead of refetching. When isFirstTime is set but the device is offline, the
        // flag stays true and the local tables are shown.
        if (isFirstTime && mainActivity.isConnected()) {
            isFirstTime = false;
            // getClinics draws the clinic list itself and then starts getFamilyMembers, so the
            // family fetch is chained from there rather than started here.
            getClinics();
        } else {
            setClinicData();
            setFamilyData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume, including a return from the clinic or family edit screens.
        mainActivity.showActionBar();
        mainActivity.hideFab();
        mainActivity.hideToolBar();
        mainActivity.hideKeyBoard();
        mainActivity.setTitle(getActivity().getResources().getString(R.string.title_doctor_profile));
    }

    /**
     * Fills the header and the fields from the DoctorUser singleton.
     */
    private void setProfileData() {
        DoctorUser doctorUser = DoctorUser.getOurInstance();
        // The header leaves out the middle name: first "A", middle "B" and last "C" show as "Dr. A
        // C".
        textViewName.setText("Dr. " + doctorUser.getFirstName() + " " + doctorUser.getLastName());
        textViewUniqueId.setText(doctorUser.getUniqueId());
        Picasso.with(getActivity()).load(doctorUser.getImage()).placeholder(R.drawable.loading_spinner).error(R.drawable.failed).resize(imageHeight, imageHeight).centerCrop().into(roundedImageViewImage);

        editTextFirstName.setText(doctorUser.getFirstName());
        editTextMiddleName.setText(doctorUser.getMiddleName());
        editTextLastName.setText(doctorUser.getLastName());
        editTextEmail.setText(doctorUser.getEmailId());
        editTextMobileNumber.setText(doctorUser.getMobileNumber());
        editTextDOB.setText(doctorUser.getDob());
        editTextCity.setText(doctorUser.getCity());
        editTextGraduation.setText(doctorUser.getGraduation());
        editTextPostGraduation.setText(doctorUser.getPostGraduation());
        editTextSpeciality.setText(doctorUser.getSpeciality());
        editTextMCRNumber.setText(doctorUser.getMedicalCounselRegistrationNumber());
        editTextServicesOffered.setText(doctorUser.getServicesOffered());
        // Gender "2" checks Female; any other value checks Male. This matches the "2"/"1" encoding
        // updateProfile sends.
        if (doctorUser.getGender().equals("2")) {
            radioButtonFemale.setChecked(true);
        } else {
            radioButtonMale.setChecked(true);
        }
        // "1" means the mobile number is hidden; any other value leaves the box unchecked.
        checkBoxHideMobile.setChecked(doctorUser.getIsMobileHide().equals("1"));
    }

    /**
     * Enables or disables every editable control at once and swaps the button label between the
     * save and edit strings, keeping isEditMode in step with what the user can touch.
     */
    private void setEditMode(boolean editMode) {
        isEditMode = editMode;
        for (EditText editText : editTexts) {
            editText.setEnabled(editMode);
        }
        radioButtonMale.setEnabled(editMode);
        radioButtonFemale.setEnabled(editMode);
        checkBoxHideMobile.setEnabled(editMode);
        buttonEdit.setText(editMode ? getString(R.string.btn_doctor_profile_save) : getString(R.string.btn_doctor_profile_edit));
    }

    /**
     * Clears the seven field errors, then stops at the first failure in the order shown, so one
     * problem is reported per press. City has no TextInputLayout here, so a blank city is reported
     * through showMessage. Middle name, graduation, post-graduation and services offered are never
     * checked.
     */
    private boolean isValidForm() {
        textInputLayoutFirstName.setError(null);
        textInputLayoutLastName.setError(null);
        textInputLayoutEmail.setError(null);
        textInputLayoutMobileNumber.setError(null);
        textInputLayoutDOB.setError(null);
        textInputLayoutSpeciality.setError(null);
        textInputLayoutMCRNumber.setError(null);
        if (new Validations().isBlank(editTextFirstName)) {
            textInputLayoutFirstName.setError(IErrors.FIRST_NAME_BLANK);
        } else if (new Validations().isBlank(editTextLastName)) {
            textInputLayoutLastName.setError(IErrors.LAST_NAME_BLANK);
        } else if (new Validations().isBlank(editTextEmail)) {
            textInputLayoutEmail.setError(IErrors.EMAIL_BLANK);
        } else if (!new Validations().isValidEmail(editTextEmail)) {
            textInputLayoutEmail.setError(IErrors.EMAIL_INVLAID);
        } else if (new Validations().isBlank(editTextMobileNumber)) {
            textInputLayoutMobileNumber.setError(IErrors.MOBILE_BLANK);
        } else if (!new Validations().isValidPhoneNumber(editTextMobileNumber)) {
            textInputLayoutMobileNumber.setError(IErrors.MOBILE_INVLAID);
        } else if (new Validations().isBlank(editTextDOB)) {
            textInputLayoutDOB.setError(IErrors.DOB_BLANK);
        } else if (new Validations().isBlank(editTextCity)) {
            mainActivity.showMessage(IErrors.CITY_BLANK);
        } else if (new Validations().isBlank(editTextSpeciality)) {
            textInputLayoutSpeciality.setError(IErrors.SPECIALITY_BLANK);
        } else if (new Validations().isBlank(editTextMCRNumber)) {
            textInputLayoutMCRNumber.setError(IErrors.MCR_BLANK);
        } else
            return true;
        return false;
    }

    /**
     * Posts the edited profile; on status 1 updates the DOCTOR_USER row and the singleton.
     */
    private void updateProfile() {
        // When isConnected returns false, nothing is posted and the form stays unlocked.
        if (mainActivity.isConnected()) {
            // Gender ("2" female, "1" otherwise) and the hide flag ("1" or "0") are fixed at press
            // time and shared by getParams and onResponse.
            final String gender = radioButtonFemale.isChecked() ? "2" : "1";
            final String isMobileHide = checkBoxHideMobile.isChecked() ? "1" : "0";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, IUrls.DOCTOR_UPDATE_PROFILE, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("MESSAGE")) {
                            mainActivity.showMessage(jsonObject.getString("MESSAGE"));
                        }
                        // Only status 1 touches the singleton and the table. Any other status
                        // leaves the form unlocked with the server's MESSAGE, if one was sent, on
                        // screen.
                        switch (jsonObject.getInt("RESPONSE_STATUS")) {
                            case 1:
                                // The singleton takes the trimmed form values as they stand when
                                // the reply arrives. Only the image URL, IMAGE_PATH plus
                                // DOCTOR_IMAGE, comes from the reply.
                                DoctorUser doctorUser = DoctorUser.getOurInstance();
                                doctorUser.setFirstName(editTextFirstName.getText().toString().trim());
                                doctorUser.setMiddleName(editTextMiddleName.getText().toString().trim());
                                doctorUser.setLastName(editTextLastName.getText().toString().trim());
                                doctorUser.setEmailId(editTextEmail.getText().toString().trim());
                                doctorUser.setMobileNumber(editTextMobileNumber.getText().toString().trim());
                                doctorUser.setDob(editTextDOB.getText().toString().trim());
                                doctorUser.setGender(gender);
                                doctorUser.setCity(editTextCity.getText().toString().trim());
                                doctorUser.setGraduation(editTextGraduation.getText().toString().trim());
                                doctorUser.setPostGraduation(editTextPostGraduation.getText().toString().trim());
                                doctorUser.setSpeciality(editTextSpeciality.getText().toString().trim());
                                doctorUser.setMedicalCounselRegistrationNumber(editTextMCRNumber.getText().toString().trim());
                                doctorUser.setServicesOffered(editTextServicesOffered.getText().toString().trim());
                                doctorUser.setIsMobileHide(isMobileHide);
                                // A missing IMAGE_PATH or DOCTOR_IMAGE throws after the text
                                // fields were set on the singleton but before the table is
                                // written, leaving the form in edit mode.
                                doctorUser.setImage(jsonObject.getString("IMAGE_PATH") + jsonObject.getString("DOCTOR_IMAGE"));
                                DoctorUser.setOurInstance(doctorUser);

                                // Updates the DOCTOR_USER row for this doctor id one column per
                                // call, between a single open and close. The column names are the
                                // same keys getParams posts.
                                dataSourceDoctorUser.open();
                                dataSourceDoctorUser.updateRecord("DOCTOR_FIRST_NAME", doctorUser.getFirstName(), doctorUser.getId());
                                dataSourceDoctorUser.updateRecord("DOCTOR_MIDDLE_NAME", doctorUser.getMiddleName(), doctorUser.getId());
                                dataSourceDoctorUser.updateRecord("DOCTOR_LAST_NAME", doctorUser.getLastName(), doctorUser.getId());
                                dataSourceDoctorUser.updateRecord("DOCTOR_EMAIL", doctorUser.getEmailId(), doctorUser.getId());
                                dataSourceDoctorUser.updateRecord("DOCTOR_MOBILE", doctorUser.getMobileNumber(), doctorUser.getId());
                                dataSourceDoctorUser.updateRecord("DOCTOR_BIRTH_DATE", doctorUser.getDob(), doctorUser.getId());
                                dataSourceDoctorUser.updateRecord("DOCTOR_GENDER", doctorUser.getGender(), doctorUser.getId());
                                dataSourceDoctorUser.updateRecord("DOCTOR_CITY", doctorUser.getCity(), doctorUser.getId());
                                dataSourceDoctorUser.updateRecord("DOCTOR_GRADUATION", doctorUser.getGraduation(), doctorUser.getId());
                                dataSourceDoctorUser.updateRecord("DOCTOR_POST_GRADUATION", doctorUser.getPostGraduation(), doctorUser.getId());
                                dataSourceDoctorUser.updateRecord("DOCTOR_SPECIALITY", doctorUser.getSpeciality(), doctorUser.getId());
                                dataSourceDoctorUser.updateRecord("DOCTOR_MCR_NUMBER", doctorUser.getMedicalCounselRegistrationNumber(), doctorUser.getId());
                                dataSourceDoctorUser.updateRecord("DOCTOR_SERVICES_OFFERED", doctorUser.getServicesOffered(), doctorUser.getId());
                                dataSourceDoctorUser.updateRecord("IS_MOBILE_HIDE", doctorUser.getIsMobileHide(), doctorUser.getId());
                                dataSourceDoctorUser.updateRecord("DOCTOR_IMAGE", doctorUser.getImage(), doctorUser.getId());
                                dataSourceDoctorUser.close();

                                // Redraws from the updated singleton, so the header name and photo
                                // pick up the change, then locks the form again.
                                setProfileData();
                                setEditMode(false);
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
                    // The doctor is identified by the singleton's id, which updateProfile never
                    // changes.
                    params.put("DOCTOR_ID", DoctorUser.getOurInstance().getId());
                    params.put("DOCTOR_FIRST_NAME", editTextFirstName.getText().toString().trim());
                    params.put("DOCTOR_MIDDLE_NAME", editTextMiddleName.getText().toString().trim());
                    params.put("DOCTOR_LAST_NAME", editTextLastName.getText().toString().trim());
                    params.put("DOCTOR_GENDER", gender);
                    params.put("DOCTOR_BIRTH_DATE", editTextDOB.getText().toString().trim());
                    params.put("DOCTOR_EMAIL", editTextEmail.getText().toString().trim());
                    params.put("DOCTOR_MOBILE", editTextMobileNumber.getText().toString().trim());
                    params.put("DOCTOR_CITY", editTextCity.getText().toString().trim());
                    params.put("DOCTOR_GRADUATION", editTextGraduation.getText().toString().trim());
                    params.put("DOCTOR_POST_GRADUATION", editTextPostGraduation.getText().toString().trim());
                    params.put("DOCTOR_SPECIALITY", editTextSpeciality.getText().toString().trim());
                    params.put("DOCTOR_MCR_NUMBER", editTextMCRNumber.getText().toString().trim());
                    // The photo is not changed here: an empty DOCTOR_IMAGE asks the server to keep it.
                    params.put("DOCTOR_IMAGE", "");
                    params.put("DOCTOR_SERVICES_OFFERED", editTextServicesOffered.getText().toString().trim());
                    params.put("IS_MOBILE_HIDE", isMobileHide);
                    return params;
                }
            };
            mainActivity.showProgress();
            AppController.getInstance().addToRequestQueue(stringRequest);
        }
    }

    /**
     * Refreshes MY_CLINIC from ClinicList (parsed as DownloadIntentServiceDoctor does), then the
     * family.
     */
    private void getClinics() {
        // Has no isConnected check of its own; its only caller checks first. Progress is shown
        // here and again by getFamilyMembers, and each response hides it.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, IUrls.DOCTOR_CLINIC_LIST, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Status 0 means the doctor has no clinics, so the table is emptied. Status 1
                    // replaces the whole table with the CLINICS array. Any other status keeps the
                    // old rows.
                    switch (jsonObject.getInt("RESPONSE_STATUS")) {
                        case 0:
                            dataSourceMyClinics.open();
                            dataSourceMyClinics.deleteRecord();
                            dataSourceMyClinics.close();
                            break;
                        case 1:
                            dataSourceMyClinics.open();
                            dataSourceMyClinics.deleteRecord();
                            // Old rows are deleted before the array is read. A JSONException
                            // partway through leaves the table holding only the clinics inserted
                            // before the failing entry.
                            JSONArray jsonArray = jsonObject.getJSONArray("CLINICS");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObjectClinic = jsonArray.getJSONObject(i);
                                // Each clinic is stored by its server CLINIC_ID, the same id the
                                // adapter later reads back and the delete request posts.
                                dataSourceMyClinics.insertRecord(
                                        jsonObjectClinic.getString("CLINIC_ID"),
                                        jsonObjectClinic.getString("CLINIC_NAME"),
                                        jsonObjectClinic.getString("CLINIC_ADDRESS"),
                                        jsonObjectClinic.getString("CLINIC_CITY"),
                                        jsonObjectClinic.getString("CLINIC_PINCODE"),
                                        jsonObjectClinic.getString("CLINIC_PHONE"),
                                        jsonObjectClinic.getString("CLINIC_FEES"),
                                        jsonObjectClinic.getString("CLINIC_LATITUDE"),
                                        jsonObjectClinic.getString("CLINIC_LONGITUDE"));
                            }
                            dataSourceMyClinics.close();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mainActivity.showMessage(IErrors.ERROR_OCCURRED);
                } finally {
                    // Runs on success, on an unknown status and on a parse failure alike, so the
                    // list is always redrawn from the table and the family fetch always follows.
                    mainActivity.hideProgress();
                    setClinicData();
                    getFamilyMembers();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mainActivity.hideProgress();
                mainActivity.showMessage(IErrors.ERROR_OCCURRED);
                // A network error still draws whatever clinics the table holds and moves on to the
                // family fetch, so one failure does not skip the other list.
                setClinicData();
                getFamilyMembers();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                // Both list requests post only the doctor's id.
                params.put("DOCTOR_ID", DoctorUser.getOurInstance().getId());
                return params;
            }
        };
        mainActivity.showProgress();
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Refreshes MY_FAMILY from DoctorsFamilyMember (parsed as DownloadIntentServiceDoctor does).
     */
    private void getFamilyMembers() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, IUrls.DOCTOR_FAMILY_LIST, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Same rule as clinics: 0 empties the family table, 1 replaces it with
                    // FAMILY_MEMBER_LIST, and anything else keeps the old rows.
                    switch (jsonObject.getInt("RESPONSE_STATUS")) {
                        case 0:
                            dataSourceMyFamily.open();
                            dataSourceMyFamily.deleteRecord();
                            dataSourceMyFamily.close();
                            break;
                        case 1:
                            dataSourceMyFamily.open();
                            dataSourceMyFamily.deleteRecord();
                            JSONArray jsonArray = jsonObject.getJSONArray("FAMILY_MEMBER_LIST");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObjectFamilyMember = jsonArray.getJSONObject(i);
                                dataSourceMyFamily.insertRecord(
                                        jsonObjectFamilyMember.getString("FAMILY_MEMBER_ID"),
                                        jsonObjectFamilyMember.getString("FAMILY_MEMBER_NAME"),
                                        jsonObject.getString("IMAGE_PATH") + jsonObjectFamilyMember.getString("MATRIMONY_IMAGE"),
                                        jsonObjectFamilyMember.getString("FAMILY_MEMBER_RELATION"),
                                        jsonObjectFamilyMember.getString("MATRIMONY_AVAILABLE"),
                                        jsonObjectFamilyMember.getString("FAMILY_MEMBER_DOB"),
                                        jsonObjectFamilyMember.getString("FAMILY_MEMBER_EDUCATION"),
                                        jsonObjectFamilyMember.getString("FAMILY_MEMBER_OCCUPATION"));
                            }
                            dataSourceMyFamily.close();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mainActivity.showMessage(IErrors.ERROR_OCCURRED);
                } finally {
                    mainActivity.hideProgress();
                    // Always redraws the family list from the table, whatever the reply held.
                    setFamilyData();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mainActivity.hideProgress();
                mainActivity.showMessage(IErrors.ERROR_OCCURRED);
                // On a network error, the existing family rows are drawn unchanged.
                setFamilyData();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("DOCTOR_ID", DoctorUser.getOurInstance().getId());
                return params;
            }
        };
        mainActivity.showProgress();
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Reads only the ids; each adapter row loads its own details by id when it is bound. An empty
     * table shows the no-clinics text in place of the list.
     */
    private void setClinicData() {
        dataSourceMyClinics.open();
        ArrayList<String> clinicIds = dataSourceMyClinics.getAllClinicIds();
        dataSourceMyClinics.close();
        if (clinicIds.size() == 0) {
            textViewNoClinics.setVisibility(View.VISIBLE);
            recyclerViewClinics.setVisibility(View.GONE);
        } else {
            textViewNoClinics.setVisibility(View.GONE);
            recyclerViewClinics.setVisibility(View.VISIBLE);
            // A new layout manager and adapter are set on every redraw, replacing the list
            // wholesale rather than notifying it of changes.
            recyclerViewClinics.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerViewClinics.setAdapter(new MyClinicAdapter(getActivity(), clinicIds));
        }
    }

    /**
     * Same pattern as setClinicData, for the family table and its own empty-state text.
     */
    private void setFamilyData() {
        dataSourceMyFamily.open();
        ArrayList<String> familyMemberIds = dataSourceMyFamily.getAllFamilyMemberIds();
        dataSourceMyFamily.close();
        if (familyMemberIds.size() == 0) {
            textViewNoFamilyMembers.setVisibility(View.VISIBLE);
            recyclerViewFamilyMembers.setVisibility(View.GONE);
        } else {
            textViewNoFamilyMembers.setVisibility(View.GONE);
            recyclerViewFamilyMembers.setVisibility(View.VISIBLE);
            recyclerViewFamilyMembers.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerViewFamilyMembers.setAdapter(new MyFamilyMemberAdapter(getActivity(), familyMemberIds));
        }
    }

    /**
     * Asks before deleting; on Yes posts the delete with the id under idKey.
     */
    private void confirmDelete(String title, final String url, final String idKey, final String id) {
        // Yes calls delete and then dismisses; No only dismisses. The request itself is built and
        // sent by delete.
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage("Are you sure you want to delete this?");
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // By the time the dialog closes, the request is already queued, or skipped if the
                // device is offline.
                delete(url, idKey, id);
                dialog.dismiss();
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Posts DeleteClinic (CLINIC_ID) or DeleteFamilyMember (FAMILY_MEMBER_ID); on status 1 removes
     * the row from its table and redraws that list.
     */
    private void delete(String url, final String idKey, final String id) {
        // When the device is offline, nothing is posted and the row stays in both the table and
        // the list.
        if (mainActivity.isConnected()) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("MESSAGE")) {
                            mainActivity.showMessage(jsonObject.getString("MESSAGE"));
                        }
                        switch (jsonObject.getInt("RESPONSE_STATUS")) {
                            case 1:
                                // idKey picks the table: "CLINIC_ID" means clinics and any other
                                // key means family. For example, clinic "12" posts CLINIC_ID=12
                                // and, on status 1, removes row 12 from the clinic table and
                                // redraws that list.
                                if (idKey.equals("CLINIC_ID")) {
                                    dataSourceMyClinics.open();
                                    dataSourceMyClinics.deleteSpecificRecord(id);
                                    dataSourceMyClinics.close();
                                    setClinicData();
                                } else {
                                    dataSourceMyFamily.open();
                                    dataSourceMyFamily.deleteSpecificRecord(id);
                                    dataSourceMyFamily.close();
                                    setFamilyData();
                                }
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
                    // The same idKey names both the posted parameter and the table cleaned up in
                    // onResponse.
                    params.put(idKey, id);
                    return params;
                }
            };
            mainActivity.showProgress();
            AppController.getInstance().addToRequestQueue(stringRequest);
        }
    }

    /**
     * The doctor's own clinics: a tap edits the clinic, a long tap deletes it.
     */
    public class MyClinicAdapter extends RecyclerView.Adapter<MyClinicAdapter.ViewHolder> {

        /**
         * Used only to get a LayoutInflater for new rows.
         */
        private Activity activity;
        /**
         * Row order is the order getAllClinicIds returned. The list is fixed for this adapter's
         * life; setClinicData replaces the adapter instead of changing it.
         */
        private ArrayList<String> clinicIds;

        public MyClinicAdapter(Activity activity, ArrayList<String> clinicIds) {
            this.activity = activity;
            this.clinicIds = clinicIds;
        }

        /**
         * Looks up the row's views once, so each bind only sets text, visibility and handlers.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView textViewName, textViewAddress, textViewCity, textViewPhone, textViewFees;
            private ImageView imageViewCall, imageViewLocateClinic;

            public ViewHolder(View itemView) {
                super(itemView);
                textViewName = (TextView) itemView.findViewById(R.id.tvAdapterDoctorProfileClinicName);
                textViewAddress = (TextView) itemView.findViewById(R.id.tvAdapterDoctorProfileClinicAddress);
                textViewCity = (TextView) itemView.findViewById(R.id.tvAdapterDoctorProfileClinicCity);
                textViewPhone = (TextView) itemView.findViewById(R.id.tvAdapterDoctorProfileClinicPhone);
                textViewFees = (TextView) itemView.findViewById(R.id.tvAdapterDoctorProfileClinicFees);
                imageViewCall = (ImageView) itemView.findViewById(R.id.ivAdapterDoctorProfileClinicCall);
                imageViewLocateClinic = (ImageView) itemView.findViewById(R.id.ivAdapterDoctorProfileClinicMap);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false, as RecyclerView attaches rows itself.
            View view = LayoutInflater.from(activity).inflate(R.layout.adapter_doctor_profile_clinic_large, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Made final so the click handlers below capture it; each row edits or deletes its own
            // clinic.
            final String clinicId = clinicIds.get(position);
            // Each bind opens the table, reads this clinic's row as a JSONObject and closes the
            // table again.
            dataSourceMyClinics.open();
            JSONObject jsonObject = dataSourceMyClinics.getClinicDataFromId(clinicId);
            dataSourceMyClinics.close();

            try {
                holder.textViewName.setText(jsonObject.getString("CLINIC_NAME"));
                holder.textViewAddress.setText(jsonObject.getString("CLINIC_ADDRESS"));
                holder.textViewCity.setText(jsonObject.getString("CLINIC_CITY"));
                holder.textViewPhone.setText(jsonObject.getString("CLINIC_PHONE"));
                holder.textViewFees.setText("Fees : " + jsonObject.getString("CLINIC_FEES"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Own clinics: no call or map here.
            holder.imageViewCall.setVisibility(View.GONE);
            holder.imageViewLocateClinic.setVisibility(View.GONE);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Puts the real clinic id where the Add Clinic button puts "0", and opens the
                    // same ADD_CLINIC screen.
                    mainActivity.getIntent().putExtra("CLINIC_ID", clinicId);
                    mainActivity.switchFragments(IDashboard.ADD_CLINIC);
                }
            });
            // Returning true consumes the long press, so the row's tap handler does not also open
            // the edit screen.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    confirmDelete("Delete Clinic", IUrls.DELETE_CLINIC, "CLINIC_ID", clinicId);
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return clinicIds.size();
        }
    }

    /**
     * The doctor's family: the edit icon edits that member, the delete icon deletes it.
     */
    public class MyFamilyMemberAdapter extends RecyclerView.Adapter<MyFamilyMemberAdapter.ViewHolder> {

        private Activity activity;
        /**
         * Row order is the order getAllFamilyMemberIds returned; setFamilyData replaces the
         * adapter to change it.
         */
        private ArrayList<String> familyMemberIds;

        public MyFamilyMemberAdapter(Activity activity, ArrayList<String> familyMemberIds) {
            this.activity = activity;
            this.familyMemberIds = familyMemberIds;
        }

        /**
         * Looks up the row's views once per row, including the edit and delete icons.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView textViewName, textViewRelation, textViewDOB, textViewEducation, textViewOccupation;
            private ImageView imageViewEdit, imageViewDelete;

            public ViewHolder(View itemView) {
                super(itemView);
                textViewName = (TextView) itemView.findViewById(R.id.tvAdapterFamilyMemberName);
                textViewRelation = (TextView) itemView.findViewById(R.id.tvAdapterFamilyMemberRelation);
                textViewDOB = (TextView) itemView.findViewById(R.id.tvAdapterFamilyMemberDOB);
                textViewEducation = (TextView) itemView.findViewById(R.id.tvAdapterFamilyMemberEducation);
                textViewOccupation = (TextView) itemView.findViewById(R.id.tvAdapterFamilyMemberOccupation);
                imageViewEdit = (ImageView) itemView.findViewById(R.id.ivAdapterFamilyMemberEdit);
                imageViewDelete = (ImageView) itemView.findViewById(R.id.ivAdapterFamilyMemberDelete);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.adapter_family_member, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Made final for the icon handlers, so each row acts on its own member.
            final String familyMemberId = familyMemberIds.get(position);
            // Each bind reads this member's row from the family table by id, opening and closing
            // the table around the read.
            dataSourceMyFamily.open();
            JSONObject jsonObject = dataSourceMyFamily.getFamilyMemberDataFromID(familyMemberId);
            dataSourceMyFamily.close();

            try {
                holder.textViewName.setText(jsonObject.getString("FAMILY_MEMBER_NAME"));
                holder.textViewRelation.setText(jsonObject.getString("FAMILY_MEMBER_RELATION"));
                holder.textViewDOB.setText(jsonObject.getString("FAMILY_MEMBER_DOB"));
                holder.textViewEducation.setText(jsonObject.getString("FAMILY_MEMBER_EDUCATION"));
                holder.textViewOccupation.setText(jsonObject.getString("FAMILY_MEMBER_OCCUPATION"));
            } catch (JSONException e) {
                // A missing key leaves later fields unfilled but still attaches the icon handlers
                // below.
                e.printStackTrace();
            }

            // Both icons are set visible on every bind. Unlike clinic rows, which use long press,
            // family rows offer edit and delete as explicit icons.
            holder.imageViewEdit.setVisibility(View.VISIBLE);
            holder.imageViewDelete.setVisibility(View.VISIBLE);
            holder.imageViewEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Puts the real member id where the Add Family Member button puts "0".
                    mainActivity.getIntent().putExtra("FAMILY_MEMBER_ID", familyMemberId);
                    mainActivity.switchFragments(IDashboard.ADD_FAMILY_MEMBER);
                }
            });
            holder.imageViewDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through the same confirm dialog as clinics, with the family URL and
                    // key, so delete cleans up the family table.
                    confirmDelete("Delete Family Member", IUrls.DELETE_FAMILY_MEMBER, "FAMILY_MEMBER_ID", familyMemberId);
                }
            });
        }

        @Override
        public int getItemCount() {
            return familyMemberIds.size();
        }
    }
}
