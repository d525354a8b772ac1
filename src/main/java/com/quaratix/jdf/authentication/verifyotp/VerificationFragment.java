/*
 * Verification screen that posts the one-time code typed by the user to the server, and lets the
 * user ask for a new code. Both calls are Volley POSTs added to the queue from AppController. Each
 * is wrapped by showProgress on the host activity and by hideProgress in its callbacks. The
 * parameters come from the USER_TYPE extra on the activity intent and from the id held by
 * DoctorUser.getOurInstance() or PatientUser.getOurInstance(). After a verify that succeeds, the
 * static flags decide whether to go to login or to pop back.
 */
package com.quaratix.jdf.authentication.verifyotp;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import com.quaratix.jdf.beans.DoctorUser;
import com.quaratix.jdf.beans.PatientUser;
import com.quaratix.jdf.constants.IConstants;
import com.quaratix.jdf.constants.IDashboard;
import com.quaratix.jdf.helpers.Validations;
import com.quaratix.jdf.helpers.volley.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationFragment extends Fragment{

    /**
     * These flags are static, so every instance shares them and they keep their values until other
     * code resets them. They are read only when a verify succeeds.
     */
    public static boolean isFromRegistration = false;
    public static boolean isFromLogin = false;

    private EditText editTextVerificationCode;
    private Button buttonSend;
    private TextView textViewResendOTP;

    /**
     * Both fields stay null until the first setPreferences call creates them from the activity's
     * default preferences.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_verification,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        editTextVerificationCode = (EditText) view.findViewById(R.id.etVerificationCode);
        textViewResendOTP = (TextView) view.findViewById(R.id.tvVerificationResendOTP);
        buttonSend = (Button) view.findViewById(R.id.btVerificationCodeSend);

        // Focus goes to the code field so that typing reaches it without a tap first.
        editTextVerificationCode.requestFocus();

        editTextVerificationCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit removes the blank-field error that verifyForm set, so the error never
                // outlives the input that caused it.
                editTextVerificationCode.setError(null);
            }
        });

        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A request is sent only when verifyForm passes. With a blank field the user sees
                // the inline error and nothing reaches the network.
                if(verifyForm()){
                    sendVerificationData();
                }
            }
        });

        textViewResendOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old code is cleared before a new one is asked for. Clearing it also fires
                // the watcher, which removes any error on the field.
                editTextVerificationCode.setText("");
                resendOTP();
            }
        });
    }

    private void resendOTP() {
        // With no connection nothing is sent and isConnected() shows the offline message.
        if(((MainActivity)getActivity()).isConnected()) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://jdf-server.example/JDF/mobile/DoctorMobile/ReSendOTP", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The response can arrive after the fragment is detached, when getActivity()
                    // returns null. The early return avoids the casts below, but hideProgress is
                    // then skipped as well.
                    if (getActivity() == null) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // MESSAGE is shown before RESPONSE_STATUS is read. If getInt then throws,
                        // the user sees the server message and also the generic error.
                        if (jsonObject.has("MESSAGE")) {
                            ((MainActivity) getActivity()).showMessage(jsonObject.getString("MESSAGE"));
                        }
                        // getInt throws JSONException when RESPONSE_STATUS is missing or not
                        // numeric. Control then goes to the catch, and finally still hides the
                        // progress indicator.
                        switch (jsonObject.getInt("RESPONSE_STATUS")) {
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ((MainActivity) getActivity()).showMessage("Some error occurred");
                    } finally {
                        ((MainActivity) getActivity()).hideProgress();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network or server error shows one generic message. The early return covers
                    // the same detached case as the success callback.
                    if (getActivity() == null) {
                        return;
                    }
                    ((MainActivity) getActivity()).hideProgress();
                    ((MainActivity) getActivity()).showMessage("Some error occurred");
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<>();
                    // getParams runs when Volley builds the request body, not when the request is
                    // created. The intent extra is therefore read at send time. If the extra is
                    // missing or null, the else branch sends empty values.
                    if (getActivity().getIntent().hasExtra(IConstants.USER_TYPE) && getActivity().getIntent().getStringExtra(IConstants.USER_TYPE) != null) {
                        params.put("USER_TYPE", getActivity().getIntent().getStringExtra(IConstants.USER_TYPE));
                        // Type "1" sends the doctor's id and type "2" sends the patient's id. Any
                        // other non-null type is sent as USER_TYPE with no USER_ID key at all.
                        if (getActivity().getIntent().getStringExtra(IConstants.USER_TYPE).equals(IConstants.USER_TYPE_DOCTOR)) {
                            params.put("USER_ID", DoctorUser.getOurInstance().getId());
                        } else if (getActivity().getIntent().getStringExtra(IConstants.USER_TYPE).equals(IConstants.USER_TYPE_PATIENT)) {
                            params.put("USER_ID", PatientUser.getOurInstance().getId());
                        }
                    } else {
                        params.put("USER_TYPE", "");
                        params.put("USER_ID", "");
                    }
                    return params;
                }
            };
            ((MainActivity) getActivity()).showProgress();
            // The indicator is shown before the request is queued, so it is already up when a
            // callback calls hideProgress.
            AppController.getInstance().addToRequestQueue(stringRequest);
        }
    }

    /**
     * Works like resendOTP but also sends the code that was typed in. Only a RESPONSE_STATUS of 1
     * changes the screen; other statuses rely on MESSAGE alone.
     */
    private void sendVerificationData() {
        if(((MainActivity)getActivity()).isConnected()) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://jdf-server.example/JDF/mobile/DoctorMobile/VerifyUser", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (getActivity() == null) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if(jsonObject.has("MESSAGE")){
                            ((MainActivity) getActivity()).showMessage(jsonObject.getString("MESSAGE"));
                        }
                        switch (jsonObject.getInt("RESPONSE_STATUS")) {
                            case 1:
                                // If both flags are true, the registration branch wins and goes to
                                // login. If neither is true, a successful verify leaves the user
                                // on this screen.
                                if(isFromRegistration) {
                                    ((MainActivity) getActivity()).switchFragments(IDashboard.LOGIN);
                                } else if(isFromLogin){
                                    // Popping the back stack returns to the fragment that opened
                                    // this screen. The pop is asynchronous and runs after this
                                    // callback.
                                    getActivity().getFragmentManager().popBackStack();
                                }
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ((MainActivity) getActivity()).showMessage("Some error occurred");
                    } finally {
                        ((MainActivity) getActivity()).hideProgress();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getActivity() == null) {
                        return;
                    }
                    ((MainActivity) getActivity()).hideProgress();
                    ((MainActivity) getActivity()).showMessage("Some error occurred");
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<>();
                    if (getActivity().getIntent().hasExtra(IConstants.USER_TYPE) && getActivity().getIntent().getStringExtra(IConstants.USER_TYPE) != null) {
                        params.put("USER_TYPE", getActivity().getIntent().getStringExtra(IConstants.USER_TYPE));
                        if (getActivity().getIntent().getStringExtra(IConstants.USER_TYPE).equals(IConstants.USER_TYPE_DOCTOR)) {
                            params.put("USER_ID", DoctorUser.getOurInstance().getId());
                        } else if (getActivity().getIntent().getStringExtra(IConstants.USER_TYPE).equals(IConstants.USER_TYPE_PATIENT)) {
                            params.put("USER_ID", PatientUser.getOurInstance().getId());
                        }
                        // The code is read and trimmed at send time, so " 1234 " is sent as
                        // "1234". This key is only added when a user type is present.
                        params.put("USER_OTP", editTextVerificationCode.getText().toString().trim());
                    } else {
                        // With no user type, all three keys are still sent as empty strings, so
                        // the server receives a full set of parameters.
                        params.put("USER_TYPE", "");
                        params.put("USER_ID", "");
                        params.put("USER_OTP", "");
                    }
                    return params;
                }
            };
            ((MainActivity) getActivity()).showProgress();
            AppController.getInstance().addToRequestQueue(stringRequest);
        }
    }

    /**
     * Returns false and puts an error on the field when it is blank, which stops
     * sendVerificationData from being called.
     */
    private boolean verifyForm() {
        boolean success=true;

        if(new Validations().isBlank(editTextVerificationCode)){
            success=false;
            editTextVerificationCode.setError("Cannot be Blank..!");
        }
        return success;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).hideActionBar();
        ((MainActivity) getActivity()).hideFab();
        ((MainActivity) getActivity()).hideToolBar();
        ((MainActivity) getActivity()).hideKeyBoard();
    }

    /**
     * The editor is created once and then reused. apply() updates the in-memory values at once
     * and writes to disk in the background.
     */
    public void setPreferences(String key, String value) {
        // The check runs on every call, but it only creates the preferences and editor once per
        // fragment instance.
        if (sharedPreferences == null || editor == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            editor = sharedPreferences.edit();
        }
        // Each call commits at once through apply, so values written by separate calls are not
        // held back for a later commit.
        editor.putString(key, value);
        editor.apply();
    }
}
