/*
 * Shows a form for one family member, sends it to the server, then copies the result into the
 * local MY_FAMILY table through DataSourceMyFamily. When the view is created, the fields are bound
 * and, in edit mode, filled from the local row. getStoredGender then asks the server for the
 * member's gender, since the local row has none. The submit button runs isValidForm, which stops
 * at the first blank field, so only a fully filled form reaches submitFamilyMember. Loading, the
 * request parameters and the local write share familyMemberId and the kept image path, so the id
 * the screen opened with is the one posted and updated.
 */
package com.quaratix.jdf.dashboard.doctor.profile.addfamily;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quaratix.jdf.MainActivity;
import com.quaratix.jdf.R;
import com.quaratix.jdf.beans.DoctorUser;
import com.quaratix.jdf.constants.IErrors;
import com.quaratix.jdf.constants.IToasts;
import com.quaratix.jdf.constants.IUrls;
import com.quaratix.jdf.dao.doctor.DataSourceMyFamily;
import com.quaratix.jdf.dashboard.doctor.profile.DoctorProfileFragment;
import com.quaratix.jdf.helpers.Validations;
import com.quaratix.jdf.helpers.volley.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a family member of the logged-in doctor, or edits one, as the activity-intent extra
 * FAMILY_MEMBER_ID says ("0" = new). Reached only from DoctorProfileFragment.
 */
public class AddFamilyMemberFragment extends Fragment {

    /**
     * Set in onViewCreated and used by onResume and by every network callback for progress,
     * messages and the date picker; onResume relies on onViewCreated having run first.
     */
    private MainActivity mainActivity;

    private TextInputLayout textInputLayoutName, textInputLayoutRelation, textInputLayoutDOB,
            textInputLayoutEducation, textInputLayoutOccupation;
    private EditText editTextName, editTextRelation, editTextDOB, editTextEducation, editTextOccupation;
    private RadioButton radioButtonFemale;
    private CheckBox checkBoxMatrimony;
    private Button buttonSubmit;

    private DataSourceMyFamily dataSourceMyFamily;

    /**
     * Read once from the intent: "0" selects add mode, and any other value is the id used to read
     * the local row and sent as FAMILY_MEMBER_ID when editing.
     */
    private String familyMemberId;
    /**
     * The stored image of the member being edited, kept as it is.
     */
    private String familyMemberImage = "";

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public AddFamilyMemberFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_family_member, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mainActivity = (MainActivity) getActivity();

        textInputLayoutName = (TextInputLayout) view.findViewById(R.id.tilAddFamilyMemberName);
        textInputLayoutRelation = (TextInputLayout) view.findViewById(R.id.tilAddFamilyMemberRelation);
        textInputLayoutDOB = (TextInputLayout) view.findViewById(R.id.tilAddFamilyMemberDOB);
        textInputLayoutEducation = (TextInputLayout) view.findViewById(R.id.tilAddFamilyMemberEducation);
        textInputLayoutOccupation = (TextInputLayout) view.findViewById(R.id.tilAddFamilyMemberOccupation);

        editTextName = (EditText) view.findViewById(R.id.etAddFamilyMemberName);
        editTextRelation = (EditText) view.findViewById(R.id.etAddFamilyMemberRelation);
        editTextDOB = (EditText) view.findViewById(R.id.etAddFamilyMemberDOB);
        editTextEducation = (EditText) view.findViewById(R.id.etAddFamilyMemberEducation);
        editTextOccupation = (EditText) view.findViewById(R.id.etAddFamilyMemberOccupation);
        radioButtonFemale = (RadioButton) view.findViewById(R.id.rbAddFamilyMemberFemale);
        checkBoxMatrimony = (CheckBox) view.findViewById(R.id.cbAddFamilyMemberMatrimony);
        buttonSubmit = (Button) view.findViewById(R.id.btAddFamilyMemberSubmit);

        dataSourceMyFamily = new DataSourceMyFamily(getActivity());

        // Coming back to the profile shows MY_FAMILY, which this screen keeps up to date.
        DoctorProfileFragment.isFirstTime = false;

        // The extra must be present, since equals is called on it directly below.
        familyMemberId = getActivity().getIntent().getStringExtra("FAMILY_MEMBER_ID");
        if (!familyMemberId.equals("0")) {
            buttonSubmit.setText(getString(R.string.btn_add_family_member_update));
            // The data source is opened only around this single lookup and closed before any field
            // is filled.
            dataSourceMyFamily.open();
            JSONObject jsonObject = dataSourceMyFamily.getFamilyMemberDataFromID(familyMemberId);
            dataSourceMyFamily.close();
            // Fields are filled in order, so a missing key stops the rest; because the image is
            // read last, any earlier failure leaves familyMemberImage empty, and an update would
            // then store an empty image locally.
            try {
                editTextName.setText(jsonObject.getString("FAMILY_MEMBER_NAME"));
                editTextRelation.setText(jsonObject.getString("FAMILY_MEMBER_RELATION"));
                editTextDOB.setText(jsonObject.getString("FAMILY_MEMBER_DOB"));
                editTextEducation.setText(jsonObject.getString("FAMILY_MEMBER_EDUCATION"));
                editTextOccupation.setText(jsonObject.getString("FAMILY_MEMBER_OCCUPATION"));
                // Only the exact string "1" ticks the box; "0" or any other value leaves it clear.
                checkBoxMatrimony.setChecked(jsonObject.getString("MATRIMONY_AVAILABLE").equals("1"));
                familyMemberImage = jsonObject.getString("FAMILY_MEMBER_IMAGE");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs after the local fill and answers later, so the female button may be ticked a
            // moment after the screen appears.
            getStoredGender();
        }

        // Tapping the date field hands it to the activity's date picker.
        editTextDOB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.showDatePicker(editTextDOB);
            }
        });

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValidForm())
                    submitFamilyMember();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen restores its action bar and title
        // and hides the FAB, toolbar and keyboard again.
        mainActivity.showActionBar();
        mainActivity.hideFab();
        mainActivity.hideToolBar();
        mainActivity.hideKeyBoard();
        mainActivity.setTitle(getActivity().getResources().getString(R.string.title_add_family_member));
    }

    private boolean isValidForm() {
        // All five errors are cleared first so an error from an earlier attempt does not stay once
        // its field is filled.
        textInputLayoutName.setError(null);
        textInputLayoutRelation.setError(null);
        textInputLayoutDOB.setError(null);
        textInputLayoutEducation.setError(null);
        textInputLayoutOccupation.setError(null);
        // Checks go top to bottom and stop at the first blank field, so only one error shows at a
        // time: with the name filled but relation and DOB blank, only the relation error is set
        // and false is returned.
        if (new Validations().isBlank(editTextName)) {
            textInputLayoutName.setError(IErrors.NAME_BLANK);
        } else if (new Validations().isBlank(editTextRelation)) {
            textInputLayoutRelation.setError(IErrors.PLEASE_SELECT_RELATION);
        } else if (new Validations().isBlank(editTextDOB)) {
            textInputLayoutDOB.setError(IErrors.DOB_BLANK);
        } else if (new Validations().isBlank(editTextEducation)) {
            textInputLayoutEducation.setError(IErrors.EDUCATION_BLANK);
        } else if (new Validations().isBlank(editTextOccupation)) {
            textInputLayoutOccupation.setError(IErrors.OCCUPATION_BLANK);
        } else
            return true;
        return false;
    }

    /**
     * MY_FAMILY keeps no gender: checks the member's gender as the server stores it (DoctorsFamilyMember),
     * so that an edit which does not touch it keeps it.
     */
    private void getStoredGender() {
        // The whole list for the doctor is fetched, since the request carries only DOCTOR_ID.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, IUrls.DOCTOR_FAMILY_LIST, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("FAMILY_MEMBER_LIST");
                    // Every entry is scanned; female is ticked only for the entry whose id matches
                    // and whose MATRIMONY_GENDER is "2", and otherwise the radio buttons keep
                    // their layout default.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObjectFamilyMember = jsonArray.getJSONObject(i);
                        if (jsonObjectFamilyMember.getString("FAMILY_MEMBER_ID").equals(familyMemberId)
                                && jsonObjectFamilyMember.getString("MATRIMONY_GENDER").equals("2")) {
                            radioButtonFemale.setChecked(true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Hiding progress in finally covers both a good parse and a JSON failure.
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
                return params;
            }
        };
        // Unlike submitFamilyMember, no isConnected check guards this request, so when offline the
        // error listener hides the progress and shows ERROR_OCCURRED.
        mainActivity.showProgress();
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Posts AddFamilyMember (new) or EditFamilyMember; on status 1 writes MY_FAMILY and goes back.
     */
    private void submitFamilyMember() {
        // When isConnected is false, this method sends nothing and shows nothing itself.
        if (mainActivity.isConnected()) {
            // isNew and matrimonyAvailable are fixed when the button is pressed, so the URL, the
            // posted flag and the local write agree even if the box is changed while the request
            // runs.
            final boolean isNew = familyMemberId.equals("0");
            final String matrimonyAvailable = checkBoxMatrimony.isChecked() ? "1" : "0";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, isNew ? IUrls.ADD_FAMILY_MEMBER : IUrls.EDIT_FAMILY_MEMBER, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A server MESSAGE is shown for any status, so a failing status still
                        // gives feedback even though only status 1 has a case.
                        if (jsonObject.has("MESSAGE")) {
                            mainActivity.showMessage(jsonObject.getString("MESSAGE"));
                        }
                        // Any status other than 1 leaves the local table and the screen as they
                        // are; a missing RESPONSE_STATUS goes to the JSON catch and shows
                        // ERROR_OCCURRED.
                        switch (jsonObject.getInt("RESPONSE_STATUS")) {
                            case 1:
                                dataSourceMyFamily.open();
                                if (isNew) {
                                    // The id comes from the server reply, and the stored image is
                                    // IMAGE_PATH with FAMILY_MEMBER_IMAGE appended, so a path of
                                    // img/ and a file a.jpg give img/a.jpg.
                                    dataSourceMyFamily.insertRecord(jsonObject.getString("FAMILY_MEMBER_ID"),
                                            editTextName.getText().toString().trim(),
                                            jsonObject.getString("IMAGE_PATH") + jsonObject.getString("FAMILY_MEMBER_IMAGE"),
                                            editTextRelation.getText().toString().trim(),
                                            matrimonyAvailable,
                                            editTextDOB.getText().toString().trim(),
                                            editTextEducation.getText().toString().trim(),
                                            editTextOccupation.getText().toString().trim());
                                } else {
                                    // Edits keep the image loaded in onViewCreated, as nothing on
                                    // this screen changes it; the text values are read again from
                                    // the fields when the reply arrives.
                                    dataSourceMyFamily.updateRecord(familyMemberId,
                                            editTextName.getText().toString().trim(),
                                            familyMemberImage,
                                            editTextRelation.getText().toString().trim(),
                                            matrimonyAvailable,
                                            editTextDOB.getText().toString().trim(),
                                            editTextEducation.getText().toString().trim(),
                                            editTextOccupation.getText().toString().trim());
                                }
                                dataSourceMyFamily.close();
                                mainActivity.showMessage(isNew ? IToasts.FAMILY_MEMBER_ADDED : IToasts.FAMILY_MEMBER_UPDATED);
                                DoctorProfileFragment.isFirstTime = false;
                                // The back stack is popped only after the local write and close,
                                // so the row is in place before the previous screen returns.
                                getActivity().getFragmentManager().popBackStack();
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
                    // FAMILY_MEMBER_ID is sent only for edits; a new member's id comes back in the
                    // reply.
                    if (!isNew) {
                        params.put("FAMILY_MEMBER_ID", familyMemberId);
                    }
                    params.put("DOCTOR_ID", DoctorUser.getOurInstance().getId());
                    params.put("FAMILY_MEMBER_NAME", editTextName.getText().toString().trim());
                    params.put("FAMILY_MEMBER_RELATION", editTextRelation.getText().toString().trim());
                    params.put("FAMILY_MEMBER_DOB", editTextDOB.getText().toString().trim());
                    params.put("FAMILY_MEMBER_EDUCATION", editTextEducation.getText().toString().trim());
                    params.put("FAMILY_MEMBER_OCCUPATION", editTextOccupation.getText().toString().trim());
                    params.put("MATRIMONY_AVAILABLE", matrimonyAvailable);
                    // Gender is "2" when female is ticked and "1" otherwise, the same code
                    // getStoredGender reads back.
                    params.put("MATRIMONY_GENDER", radioButtonFemale.isChecked() ? "2" : "1");
                    return params;
                }
            };
            mainActivity.showProgress();
            AppController.getInstance().addToRequestQueue(stringRequest);
        }
    }
}
