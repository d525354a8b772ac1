package com.quaratix.jdf.authentication.registrationpatient;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.quaratix.jdf.constants.IErrors;
import com.quaratix.jdf.constants.IToasts;
import com.quaratix.jdf.constants.IUrls;
import com.quaratix.jdf.helpers.RoundedImageView;
import com.quaratix.jdf.helpers.Validations;
import com.quaratix.jdf.helpers.volley.AppController;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-up form for a patient (screen 104). On success the new id goes into the PatientUser singleton
 * and the OTP screen (105) follows.
 */
public class RegistrationPatientFragment extends Fragment {

    private TextInputLayout textInputLayoutName, textInputLayoutEmail, textInputLayoutMobile,
            textInputLayoutPassword, textInputLayoutConfirmPassword, textInputLayoutDOB;

    private EditText editTextName, editTextEmail, editTextMobile, editTextPassword, editTextConfirmPassword,
            editTextDOB, editTextNewCity;

    private RadioButton radioButtonMale;
    private RoundedImageView roundedImageViewImage;
    private ListView listViewCity;
    private Button buttonRegister;
    private MainActivity mainActivity;

    private ArrayList<String> cities = new ArrayList<>();
    private ArrayList<String> array_sort = new ArrayList<>();
    private Boolean isCityChosen = false;
    private String imageBase64 = "";

    public RegistrationPatientFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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

        getCities();

        roundedImageViewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), IConstants.REQUEST_CODE_FROM_GALLERY);
            }
        });

        editTextDOB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.showDatePicker(editTextDOB);
            }
        });

        editTextNewCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!isCityChosen) {
                    array_sort.clear();
                    for (int i = 0; i < cities.size(); i++) {
                        if (cities.get(i).toLowerCase().contains(editTextNewCity.getText().toString().toLowerCase())) {
                            array_sort.add(cities.get(i));
                        }
                    }
                    if (array_sort.size() > 0) {
                        listViewCity.setVisibility(View.VISIBLE);
                        listViewCity.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, array_sort));
                    } else {
                        listViewCity.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        listViewCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                isCityChosen = true;
                listViewCity.setVisibility(View.GONE);
                editTextNewCity.setText(array_sort.get(position));
                isCityChosen = false;
            }
        });

        buttonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValidForm())
                    registerPatient();
            }
        });
    }

    private void getCities() {
        if (mainActivity.isConnected()) {
            StringRequest stringRequest = new StringRequest(Request.Method.GET, IUrls.CITIES_LIST, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        switch (jsonObject.getInt("RESPONSE_STATUS")) {
                            case 0:
                                mainActivity.showMessage(IErrors.ERROR_OCCURRED);
                                break;
                            case 1:
                                JSONArray jsonArrayCities = jsonObject.getJSONArray("CITY");
                                cities = new ArrayList<>();
                                for (int i = 0; i < jsonArrayCities.length(); i++) {
                                    cities.add(jsonArrayCities.getJSONObject(i).getString("CITY_NAME"));
                                }
                                Collections.sort(cities);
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
            });

            mainActivity.showProgress();
            AppController.getInstance().addToRequestQueue(stringRequest);
        }
    }

    private void registerPatient() {
        if (mainActivity.isConnected()) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, IUrls.REGISTER_PATIENT, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("MESSAGE")) {
                            mainActivity.showMessage(jsonObject.getString("MESSAGE"));
                        }
                        switch (jsonObject.getInt("RESPONSE_STATUS")) {
                            case 1:
                                PatientUser.getOurInstance().setId(jsonObject.getString("PATIENT_ID"));
                                VerificationFragment.isFromRegistration = true;
                                VerificationFragment.isFromLogin = false;
                                mainActivity.switchFragments(105);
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
                    params.put("PATIENT_NAME", editTextName.getText().toString().trim());
                    params.put("PATIENT_GENDER", radioButtonMale.isChecked() ? IConstants.MALE : IConstants.FEMALE);
                    params.put("PATIENT_DOB", editTextDOB.getText().toString().trim());
                    params.put("PATIENT_EMAIL", editTextEmail.getText().toString().trim());
                    params.put("PATIENT_MOBILE", editTextMobile.getText().toString().trim());
                    params.put("PATIENT_PASSWORD", editTextPassword.getText().toString().trim());
                    params.put("PATIENT_CITY", editTextNewCity.getText().toString().trim());
                    params.put("PATIENT_IMAGE", imageBase64);
                    params.put("GCM_ID", FirebaseInstanceId.getInstance().getToken());
                    params.put("DEVICE_OS", "1");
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
        if (requestCode == IConstants.REQUEST_CODE_FROM_GALLERY && resultCode == Activity.RESULT_OK && data != null) {
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(data.getData()));
                roundedImageViewImage.setImageBitmap(bitmap);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
                imageBase64 = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                mainActivity.showMessage(IToasts.LOADING_FAILED);
            }
        }
    }

    private boolean isValidForm() {
        TextInputLayout[] textInputLayouts = {textInputLayoutName, textInputLayoutEmail, textInputLayoutMobile,
                textInputLayoutPassword, textInputLayoutConfirmPassword, textInputLayoutDOB};
        for (TextInputLayout textInputLayout : textInputLayouts) {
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
        mainActivity.hideActionBar();
        mainActivity.hideFab();
        mainActivity.hideToolBar();
        mainActivity.hideKeyBoard();
    }
}
