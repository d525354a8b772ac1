/*
 * Lets a doctor compose a message and post it to the server, targeted at all doctors, at one city
 * or at one speciality. Speciality names and unique member cities are read from local stores into
 * two spinners, whose panels three radio buttons show or hide. Pressing send runs isValidForm
 * first; sendNotificationData then checks connectivity and queues a Volley POST, whose form fields
 * are read from the radio buttons, spinners and text field when the body is built. A success
 * status resets the form, and the progress indicator shown before the request is hidden when a
 * response or error arrives while the activity is attached.
 */
package com.quaratix.jdf.dashboard.doctor.messages;

import android.app.Fragment;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quaratix.jdf.MainActivity;
import com.quaratix.jdf.R;
import com.quaratix.jdf.beans.DoctorUser;
import com.quaratix.jdf.dao.DataSourceMembers;
import com.quaratix.jdf.dao.doctor.DataSourceSpeciality;
import com.quaratix.jdf.helpers.CheckConnection;
import com.quaratix.jdf.helpers.Validations;
import com.quaratix.jdf.helpers.volley.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * This class extends {@link Fragment}, and lets user to send message to doctors.
 */
public class SendMessageFragment extends Fragment {

    private RadioButton radioButtonAll, radioButtonRegion, radioButtonSpeciality;
    private LinearLayout linearLayoutRegion, linearLayoutSpeciality;
    private Spinner spinnerRegion, spinnerSpeciality;
    private EditText editTextMessage;
    private Button buttonSend;
    private DataSourceSpeciality dataSourceSpeciality;
    private DataSourceMembers dataSourceMembers;
    /**
     * Filled once in onViewCreated and backing the two spinner adapters, so any selected spinner
     * item is an element of one of these lists.
     */
    ArrayList<String> arrayListSpecialities, arrayListRegions;

    @Override
    public View onCreateView(LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_send_message, container, false);
    }

    @Override
    public void onViewCreated(View view , Bundle savedInstanceState) {
        super.onViewCreated(view , savedInstanceState);

        radioButtonAll = (RadioButton) view.findViewById(R.id.rbSendMessageAllUsers);
        radioButtonRegion = (RadioButton) view.findViewById(R.id.rbSendMessageToRegion);
        radioButtonSpeciality = (RadioButton) view.findViewById(R.id.rbSendMessageToSpeciality);
        linearLayoutRegion = (LinearLayout) view.findViewById(R.id.llSendMessageRegion);
        spinnerRegion = (Spinner) view.findViewById(R.id.spSendMessageRegion);
        linearLayoutSpeciality = (LinearLayout) view.findViewById(R.id.llSendMessageSpeciality);
        spinnerSpeciality = (Spinner) view.findViewById(R.id.spSendMessageSpeciality);
        editTextMessage = (EditText) view.findViewById(R.id.etSendMessageText);
        buttonSend = (Button) view.findViewById(R.id.btSendMessageSend);

        // Initializing the objects for fetching all the doctor data.
        dataSourceSpeciality = new DataSourceSpeciality(getActivity());
        dataSourceMembers = new DataSourceMembers(getActivity());

        // Setting the default visibility of views.
        radioButtonAll.setChecked(true);
        linearLayoutRegion.setVisibility(View.GONE);
        linearLayoutSpeciality.setVisibility(View.GONE);

        // Adding the specialities to the spinner to select the speciality.
        dataSourceSpeciality.open();
        arrayListSpecialities = dataSourceSpeciality.getAllSpecialityNames();
        dataSourceSpeciality.close();
        // No separate dropdown layout is set, so simple_list_item_1 serves both the closed spinner
        // and its dropdown; an empty list leaves the spinner with no selection, which isValidForm
        // reports.
        spinnerSpeciality.setAdapter(new ArrayAdapter<>(getActivity() , android.R.layout.simple_list_item_1 , arrayListSpecialities));

        // Adding the regions to the spinner to select the region.
        dataSourceMembers.open();
        // Cities found among stored members are the region choices, and the chosen string is later
        // sent as DOCTOR_CITY.
        arrayListRegions = dataSourceMembers.getUniqueMemberCities();
        dataSourceMembers.close();
        spinnerRegion.setAdapter(new ArrayAdapter<>(getActivity() , android.R.layout.simple_list_item_1 , arrayListRegions));

        // Listener to take action when the radio button is changed.
        radioButtonAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView , boolean isChecked) {
                // Only a check is acted on; an uncheck callback changes nothing, so the panel
                // state is always set by the button that becomes checked.
                if(isChecked) {
                    linearLayoutRegion.setVisibility(View.GONE);
                    linearLayoutSpeciality.setVisibility(View.GONE);
                }
            }
        });

        radioButtonRegion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView , boolean isChecked) {
                if(isChecked) {
                    linearLayoutRegion.setVisibility(View.VISIBLE);
                    linearLayoutSpeciality.setVisibility(View.GONE);
                }
            }
        });

        radioButtonSpeciality.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView , boolean isChecked) {
                if(isChecked) {
                    linearLayoutRegion.setVisibility(View.GONE);
                    linearLayoutSpeciality.setVisibility(View.VISIBLE);
                }
            }
        });

        // Listener to check if entered data is valid and to send notification.
        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs before the connectivity check, so a blank message or a missing
                // selection never reaches sendNotificationData.
                if(isValidForm()) {
                    sendNotificationData();
                }
            }
        });
    }

    /**
     * Method to check if the network is available and to send the data to server for storing notification.
     */
    private void sendNotificationData() {
        CheckConnection checkConnection = new CheckConnection();
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);
        // If network available then request is made to server.
        if(checkConnection.isConnectionAvailable(connectivityManager)) {
            ((MainActivity) getActivity()).showProgress();
            // Creating request to server for sending the notification.
            StringRequest sendMessageRequest = new StringRequest(Request.Method.POST , "https://api.example/JDF/mobile/DoctorMobile/notification" ,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The callback arrives after the request finishes, when the fragment
                            // may already be detached; without this check the MainActivity casts
                            // below would act on a null activity.
                            if (getActivity() == null) {
                                return;
                            }
                            try {
                                // The body must be a JSON object with RESPONSE_STATUS required and
                                // MESSAGE optional; a non-JSON body or a missing status falls into
                                // the catch branch and shows the generic error.
                                JSONObject jsonObject = new JSONObject(response.trim());
                                if(jsonObject.has("MESSAGE")) {
                                    ((MainActivity) getActivity()).showMessage(jsonObject.getString("MESSAGE"));
                                }
                                // Only status 1 has an action: it restores the all-users default
                                // and clears the message. Any other status leaves the form as it
                                // was after showing the server's MESSAGE, if one was sent.
                                switch(jsonObject.getInt("RESPONSE_STATUS")) {
                                    case 1: // If notification was sent successfully.
                                        radioButtonAll.setChecked(true);
                                        linearLayoutRegion.setVisibility(View.GONE);
                                        linearLayoutSpeciality.setVisibility(View.GONE);
                                        editTextMessage.setText("");
                                        break;
                                }
                            } catch(JSONException exception) {
                                exception.printStackTrace();
                                ((MainActivity) getActivity()).showMessage("Some error occurred");
                            } finally {
                                ((MainActivity) getActivity()).hideProgress();
                            }
                        }
                    } ,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Same detachment guard as the success path; returning here also skips
                            // hiding the progress indicator, since there is no activity to call.
                            if (getActivity() == null) {
                                return;
                            }
                            ((MainActivity) getActivity()).hideProgress();
                            ((MainActivity) getActivity()).showMessage("Some error occurred");
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("DOCTOR_ID", DoctorUser.getOurInstance().getId());
                    params.put("DOCTOR_NAME", DoctorUser.getOurInstance().getFirstName()+" "+DoctorUser.getOurInstance().getLastName());
                    params.put("DOCTOR_IMAGE", DoctorUser.getOurInstance().getImage());
                    // NOTIFICATION_FOR encodes the target: 1 for all users, 2 for one city, 3 for
                    // one speciality, and the unused filters are sent as the string "0". For
                    // example, the speciality button sends 3, DOCTOR_CITY "0" and the trimmed
                    // speciality name.
                    if(radioButtonAll.isChecked()) {
                        params.put("NOTIFICATION_FOR", "1");
                        params.put("DOCTOR_CITY", "0");
                        params.put("DOCTOR_SPECIALITY", "0");
                    }
                    else if(radioButtonRegion.isChecked()) {
                        params.put("NOTIFICATION_FOR", "2");
                        params.put("DOCTOR_CITY", spinnerRegion.getSelectedItem().toString().trim());
                        params.put("DOCTOR_SPECIALITY", "0");
                    }
                    else if(radioButtonSpeciality.isChecked()) {
                        params.put("NOTIFICATION_FOR", "3");
                        params.put("DOCTOR_CITY", "0");
                        params.put("DOCTOR_SPECIALITY", spinnerSpeciality.getSelectedItem().toString().trim());
                    }
                    // Trimmed here, so leading and trailing whitespace typed by the user is never
                    // sent.
                    params.put("NOTIFICATION_MESSAGE", editTextMessage.getText().toString().trim());
                    return params;
                }
            };
            // Setting the parameters for how much time to spend in fetching data from server.
            sendMessageRequest.setRetryPolicy(new DefaultRetryPolicy(5000 , 0 , DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(sendMessageRequest, "JDF");
        }
        // If the network is not available then show message.
        else {
            ((MainActivity) getActivity()).showMessage("Check Internet Connection");
        }
    }

    /**
     * Method to check if the entered details are valid.
     *
     * @return Boolean value containing if details are valid or not.
     */
    private boolean isValidForm() {
        Validations validations = new Validations();
        // Checks run in order and stop at the first failure, so only one message is shown; the
        // message text is checked whatever the target.
        if(validations.isBlank(editTextMessage)) {
            ((MainActivity) getActivity()).showMessage("Notification Message Cannot be Blank..!");
            return false;
        }
        else if(radioButtonSpeciality.isChecked() && spinnerSpeciality.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
            ((MainActivity) getActivity()).showMessage("Please select at least one Speciality..!");
            return false;
        }
        else if(radioButtonRegion.isChecked() && spinnerRegion.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
            ((MainActivity) getActivity()).showMessage("Please select a Region..!");
            return false;
        }

        return true;
    }

    /**
     * Unlike the list screen, this screen hides the floating action button and leaves
     * floatingActionButtonFunction unchanged.
     */
    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).showActionBar();
        ((MainActivity) getActivity()).hideFab();
        ((MainActivity) getActivity()).hideToolBar();
        ((MainActivity) getActivity()).hideKeyBoard();

        ((MainActivity) getActivity()).setTitle(getActivity().getResources().getString(R.string.title_messages));
    }
}
