/*
 * Shows a password-reset form that takes an email address and posts it with the user type through
 * the shared Volley queue. The email field strips spaces as the user types, and its error clears
 * on every edit. On submit the field is validated, a progress indicator is shown, and the request
 * is queued. The response's `MESSAGE` is displayed whatever the status, and a `RESPONSE_STATUS` of
 * 1 pops this form off the back stack. The progress indicator is hidden on every response and
 * error path.
 */
package com.quaratix.jdf.authentication.forgotpassword;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quaratix.jdf.MainActivity;
import com.quaratix.jdf.R;
import com.quaratix.jdf.helpers.Validations;
import com.quaratix.jdf.helpers.volley.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordFragment extends Fragment {

    private EditText editTextEmail;
    private Button buttonSubmit;
    private MainActivity mainActivity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host is cached here so the network callbacks can reach it later, even after
        // `getActivity()` would return null.
        mainActivity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forgot_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        editTextEmail = (EditText) view.findViewById(R.id.etForgotPasswordEmail);
        buttonSubmit = (Button) view.findViewById(R.id.btForgotPasswordSubmit);

        editTextEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String Str = editable.toString().replaceAll(" ", "");
                // The text is rewritten only when something was removed. `setText` fires this
                // listener again, and that second pass finds no spaces, which ends the loop.
                if (!editable.toString().equals(Str)) {
                    editTextEmail.setText(Str);
                    // `setText` moves the caret, so it is put back at the end of the cleaned text.
                    editTextEmail.setSelection(Str.length());
                }
                editTextEmail.setError(null);
            }
        });

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isValidForm()) {
                    resetPassword();
                }
            }
        });
    }

    private void resetPassword() {
        // When there is no connection the method returns without any request, progress indicator
        // or message.
        if (mainActivity.isConnected()) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://backend.example/JDF/mobile/DoctorMobile/forgotpass", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // A body that is not JSON, or that has no `RESPONSE_STATUS`, throws
                        // `JSONException` and ends in the generic error message.
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("MESSAGE")) {
                            mainActivity.showMessage(jsonObject.getString("MESSAGE"));
                        }
                        // Only status 1 has an effect. Every other status leaves the form open,
                        // with the server's message already shown.
                        switch (jsonObject.getInt("RESPONSE_STATUS")) {
                            case 1:
                                // A form already left (rotation) has nothing to leave.
                                if (getActivity() != null) {
                                    getActivity().getFragmentManager().popBackStack();
                                }
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mainActivity.showMessage("Some error occurred");
                    } finally {
                        // This runs in `finally`, so the progress indicator is hidden even when
                        // parsing fails.
                        mainActivity.hideProgress();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // This path covers network failures and error HTTP responses. It shows the
                    // generic message instead of a server message.
                    mainActivity.hideProgress();
                    mainActivity.showMessage("Some error occurred");
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<>();

                    // The user type comes from the host activity's launch intent. If that extra is
                    // missing or null, both fields are sent empty and the typed email is not sent.
                    if (getActivity().getIntent().hasExtra("USER_TYPE") && getActivity().getIntent().getStringExtra("USER_TYPE") != null) {
                        params.put("USER_TYPE", getActivity().getIntent().getStringExtra("USER_TYPE"));
                        params.put("USER_EMAIL", editTextEmail.getText().toString());
                    } else {
                        params.put("USER_TYPE", "");
                        params.put("USER_EMAIL", "");
                    }
                    return params;
                }
            };
            // The progress indicator is shown before queueing, so each response or error callback
            // hides one that is already visible.
            mainActivity.showProgress();
            AppController.getInstance().addToRequestQueue(stringRequest);
        }
    }

    private boolean isValidForm() {
        boolean valid = false;
        // The blank check runs first, so an empty field reports "Cannot be Blank..!" rather than
        // "Invalid Email!". Either error stays on the field until the next edit clears it.
        if (new Validations().isBlank(editTextEmail)) {
            editTextEmail.setError("Cannot be Blank..!");
        } else if (!new Validations().isValidEmail(editTextEmail)) {
            editTextEmail.setError("Invalid Email!");
        } else {
            valid = true;
        }
        return valid;
    }
}
