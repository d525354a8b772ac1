/*
 * Lets a doctor add a new clinic or edit a stored one. The CLINIC_ID intent extra picks the mode:
 * "0" adds, any other value loads that clinic from DataSourceMyClinics to prefill the form. A city
 * list is fetched from the server, and typing in the city box filters it into a suggestion list.
 * On submit, isValid checks the fields, then getLatLong geocodes address plus city into
 * clinicLat/clinicLong. It then chains to addClinic or updateClinic, which POST the form and, on
 * RESPONSE_STATUS 1, mirror it into the local store and pop the back stack. The isCityChosen flag,
 * the coordinates and retryCount are fields shared across these steps.
 */
package com.quaratix.jdf.dashboard.doctor.profile.addclinic;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quaratix.jdf.MainActivity;
import com.quaratix.jdf.R;
import com.quaratix.jdf.beans.DoctorUser;
import com.quaratix.jdf.dao.doctor.DataSourceMyClinics;
import com.quaratix.jdf.dashboard.doctor.profile.DoctorProfileFragment;
import com.quaratix.jdf.helpers.Validations;
import com.quaratix.jdf.helpers.volley.AppController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method casts getActivity() to MainActivity for progress, messages and connectivity, so
 * this fragment must be hosted by MainActivity.
 */
public class AddClinicFragment extends Fragment {

    /**
     * Wrappers that show inline error text; isValid sets and clears their errors.
     */
    private TextInputLayout textInputLayoutClinicName, textInputLayoutAddress, textInputLayoutPincode,
            textInputLayoutContactNumber, textInputLayoutFees;

    /**
     * editTextNewCity is both the city search box and the city value that is submitted and stored.
     */
    private EditText editTextClinicName, editTextAddress, editTextPincode,
            editTextContactNumber, editTextFees, editTextNewCity;

    /**
     * Suggestion list of cities matching the typed text; hidden whenever nothing matches or a city
     * was picked.
     */
    private ListView listViewCity;

    private Button buttonAddClinic;

    /**
     * Opened and closed around each read or write rather than held open.
     */
    private DataSourceMyClinics dataSourceMyClinics;

    private JSONArray jsonArrayCities;

    /**
     * Sorted city names from the server. Null until getCities runs while connected; the text
     * watcher skips filtering while it is null.
     */
    private ArrayList<String> cities;
    private ArrayAdapter spinnerArrayAdapter;
    /**
     * Set true only around setText calls made by code, so the text watcher does not reopen the
     * suggestion list for that text.
     */
    private Boolean isCityChosen = false;

    /**
     * Current filter matches and the backing list of the suggestion adapter, so a clicked position
     * indexes straight into it.
     */
    private ArrayList<String> array_sort = new ArrayList<>();

    /**
     * True only after a fetch with RESPONSE_STATUS 1; isValid refuses submission and refetches
     * while it is false.
     */
    private boolean isCitiesDataFetched = false;

    /**
     * Coordinates are kept as strings and sent as they are. They stay "0" until geocoded or loaded
     * from a stored clinic.
     */
    private String clinicLat = "0";
    private String clinicLong = "0";
    /**
     * Counts geocode requests actually sent. Nothing in this class resets it, so it persists for
     * the life of the fragment instance.
     */
    private int retryCount = 0;

    /**
     * getLatLong builds the request URL as this prefix, the encoded address, a "+", the encoded
     * city, then geocoderUrlEndingPart.
     */
    private String geocoderUrl = "https://maps.googleapis.com/maps/api/geocode/json?address=";
    private String geocoderUrlEndingPart = "&key=YOUR_API_KEY";

    /**
     * Only inflates; attachToRoot is false because the fragment manager attaches the returned
     * view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_add_clinic, container, false);
    }

    /**
     * The cities request starts before the listeners are set. Volley delivers its reply on the
     * main thread only after this method returns, so the watcher and the prefilled fields are in
     * place by then.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        textInputLayoutClinicName = (TextInputLayout) view.findViewById(R.id.tilAddClinicName);
        textInputLayoutAddress = (TextInputLayout) view.findViewById(R.id.tilAddClinicAddress);
        textInputLayoutPincode = (TextInputLayout) view.findViewById(R.id.tilAddClinicPincode);
        textInputLayoutContactNumber = (TextInputLayout) view.findViewById(R.id.tilAddClinicPhone);
        textInputLayoutFees = (TextInputLayout) view.findViewById(R.id.tilAddClinicFees);

        editTextClinicName = (EditText) view.findViewById(R.id.etAddClinicName);
        editTextAddress = (EditText) view.findViewById(R.id.etAddClinicAddress);
        editTextPincode = (EditText) view.findViewById(R.id.etAddClinicPincode);
        editTextContactNumber = (EditText) view.findViewById(R.id.etAddClinicPhone);
        editTextFees = (EditText) view.findViewById(R.id.etAddClinicFees);
        editTextNewCity = (EditText) view.findViewById(R.id.etAddClinicNewCity);
        listViewCity = (ListView) view.findViewById(R.id.lvAddClinicCity);
        editTextNewCity = (EditText) view.findViewById(R.id.etAddClinicNewCity);

        buttonAddClinic = (Button) view.findViewById(R.id.btAddClinicSubmit);

        dataSourceMyClinics = new DataSourceMyClinics(getActivity());

        getCities();

        isCityChosen = false;
        // Caps the suggestion list at a quarter of the screen height; a 1920-pixel-tall display
        // gives 480 pixels.
        listViewCity.getLayoutParams().height =
                (getActivity().getResources().getDisplayMetrics().heightPixels/4);
        listViewCity.setVisibility(View.GONE);

        DoctorProfileFragment.isFirstTime = false;

        /**
         * Search city from user input values
         */
        editTextNewCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Skips filtering when the text was set by code or no city list exists yet.
                if (isCityChosen || cities == null)
                    return;

                // Rebuilt from scratch on every change.
                array_sort.clear();

                for (int i = 0; i < cities.size(); i++) {
                    // Case-insensitive substring match: typing "pur" matches "Jaipur" and
                    // "Nagpur". Empty text matches every city, since contains("") is true, so
                    // clearing the box shows the whole list.
                    if (cities.get(i).toLowerCase().contains(editTextNewCity.getText().toString().toLowerCase()))
                        array_sort.add(cities.get(i));
                }

                if (array_sort.size() > 0) {
                    listViewCity.setVisibility(View.VISIBLE);
                    // A new adapter is made on each change, backed by array_sort itself.
                    listViewCity.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, array_sort));
                } else
                    listViewCity.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        listViewCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // Guards the setText so the watcher does not run the filter again and reshow the
                // list with the one chosen entry.
                isCityChosen = true;
                editTextNewCity.setText(array_sort.get(position));
                isCityChosen = false;
                listViewCity.setVisibility(View.GONE);
            }
        });

        // Edit mode: any CLINIC_ID other than "0" is the id of a stored clinic whose fields
        // prefill the form.
        if (!getActivity().getIntent().getStringExtra("CLINIC_ID").equals("0")) {
            buttonAddClinic.setText("Update");
            dataSourceMyClinics.open();
            JSONObject jsonObject = dataSourceMyClinics.getClinicDataFromId(getActivity().getIntent().getStringExtra("CLINIC_ID"));
            dataSourceMyClinics.close();
            try {
                editTextClinicName.setText(jsonObject.getString("CLINIC_NAME"));
                editTextAddress.setText(jsonObject.getString("CLINIC_ADDRESS"));
                editTextPincode.setText(jsonObject.getString("CLINIC_PINCODE"));
                editTextContactNumber.setText(jsonObject.getString("CLINIC_PHONE"));
                editTextFees.setText(jsonObject.getString("CLINIC_FEES"));
                // Stored coordinates are kept, so a save that skips geocoding still sends the
                // clinic's previous location.
                clinicLat = jsonObject.getString("CLINIC_LATITUDE");
                clinicLong = jsonObject.getString("CLINIC_LONGITUDE");

                // The city is set under the guard so opening the edit screen does not pop up
                // suggestions.
                isCityChosen = true;
                editTextNewCity.setText(jsonObject.getString("CLINIC_CITY"));
                isCityChosen = false;
                listViewCity.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Submission is a chain: validation, then geocoding, then the add or update request from
        // the geocode reply.
        buttonAddClinic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValid())
                    getLatLong();
            }
        });
    }

    /**
     * Runs each time the fragment becomes visible, so the host's bars, keyboard and title are
     * reset even when returning to this screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).hideActionBar();
        ((MainActivity) getActivity()).hideFab();
        ((MainActivity) getActivity()).showToolBar();
        ((MainActivity) getActivity()).hideKeyBoard();
        ((MainActivity) getActivity()).setTitle(getActivity().getResources().getString(R.string.btn_add_clinic));
    }

    /**
     * Get the Lat-Long of Clinic through Geo-coder.
     * After three geocoding attempts the clinic is saved with the last known coordinates.
     */
    private void getLatLong() {
        // Counts 0, 1 and 2 pass, so requests go out on the first three submits. On a fourth
        // submit the count is 3 and the else branch saves without geocoding.
        if (retryCount <= 2) {
            // When offline, nothing is sent, no message is shown and retryCount is unchanged.
            if (((MainActivity) getActivity()).isConnected()) {
                retryCount++;
                // Spaces are left unencoded and then turned into "+", so "12 MG Road" becomes
                // "12+MG+Road". Other reserved characters are still percent-encoded.
                String address = Uri.encode(editTextAddress.getText().toString().trim(), " ").replace(" ", "+");
                String finalUrl = geocoderUrl + address + "+"
                        + Uri.encode(editTextNewCity.getText().toString().trim(), " ").replace(" ", "+") + geocoderUrlEndingPart;
                StringRequest stringRequest = new StringRequest(Request.Method.GET, finalUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() == null) {
                            return;
                        }
                        try {
                            // Only the first result is used. An empty results array makes
                            // getJSONObject(0) throw JSONException, which is reported as a
                            // location failure.
                            JSONObject jsonObjectLocation = new JSONObject(response).getJSONArray("results").getJSONObject(0).
                                    getJSONObject("geometry").getJSONObject("location");

                            // getString turns the numeric lat and lng values into their string
                            // form.
                            clinicLat = jsonObjectLocation.getString("lat");
                            clinicLong = jsonObjectLocation.getString("lng");

                            if (getActivity().getIntent().getStringExtra("CLINIC_ID").equals("0")) {
                                addClinic();
                            } else {
                                updateClinic(getActivity().getIntent().getStringExtra("CLINIC_ID"));
                            }
                        } catch (JSONException e) {
                            // On failure the coordinates keep their previous values. Another
                            // submit sends another request, and that request counts toward the
                            // limit.
                            e.printStackTrace();
                            ((MainActivity) getActivity()).showMessage("Unable to find Clinic location! Please retry..");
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
                        ((MainActivity) getActivity()).showMessage("Unable to find Clinic location! Please retry..");
                        ((MainActivity) getActivity()).hideProgress();
                    }
                });

                ((MainActivity) getActivity()).showProgress();
                AppController.getInstance().addToRequestQueue(stringRequest);
            }
        } else {
            // Saves with whatever coordinates are held: "0" for a new clinic that was never
            // geocoded, or the stored or last geocoded values.
            if (getActivity().getIntent().getStringExtra("CLINIC_ID").equals("0")) {
                addClinic();
            } else {
                updateClinic(getActivity().getIntent().getStringExtra("CLINIC_ID"));
            }
        }
    }

    /**
     * To update a clinic if Edit Clinic button is clicked
     */
    private void updateClinic(final String clinicID) {
        // Only sends when connected; offline, nothing happens and no message appears.
        if (((MainActivity) getActivity()).isConnected()) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/JDF/mobile/DoctorMobile/EditClinic", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (getActivity() == null) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // Any server MESSAGE is shown first, whatever the status.
                        if (jsonObject.has("MESSAGE"))
                            ((MainActivity) getActivity()).showMessage(jsonObject.getString("MESSAGE"));

                        // Only status 1 is acted on. Any other status leaves the form open with
                        // just the server message.
                        switch (jsonObject.getInt("RESPONSE_STATUS")) {
                            case 1:
                                dataSourceMyClinics.open();
                                // The local record is written from the field text as it reads when
                                // the reply arrives, trimmed the same way as the request
                                // parameters.
                                dataSourceMyClinics.updateRecord(clinicID,
                                        editTextClinicName.getText().toString().trim(),
                                        editTextAddress.getText().toString().trim(),
                                        editTextNewCity.getText().toString().trim(),
                                        editTextPincode.getText().toString().trim(),
                                        editTextContactNumber.getText().toString().trim(),
                                        editTextFees.getText().toString().trim(),
                                        clinicLat,
                                        clinicLong);
                                dataSourceMyClinics.close();
                                ((MainActivity) getActivity()).showMessage("Clinic updated successfully!");
                                // Returns to the previous screen once the clinic is saved on both
                                // sides.
                                getActivity().getFragmentManager().popBackStack();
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
                // Volley calls getParams when it builds the form body, so the values come from the
                // fields at send time.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("DOCTOR_ID", DoctorUser.getOurInstance().getId());
                    params.put("CLINIC_ID", clinicID);
                    params.put("CLINIC_NAME", editTextClinicName.getText().toString().trim());
                    params.put("CLINIC_ADDRESS", editTextAddress.getText().toString().trim());
                    params.put("CLINIC_CITY", editTextNewCity.getText().toString().trim());
                    params.put("CLINIC_PINCODE", editTextPincode.getText().toString().trim());
                    params.put("CLINIC_PHONE", editTextContactNumber.getText().toString().trim());
                    params.put("CLINIC_FEES", editTextFees.getText().toString().trim());
                    params.put("CLINIC_LATITUDE", clinicLat);
                    params.put("CLINIC_LONGITUDE", clinicLong);
                    return params;
                }
            };
            ((MainActivity) getActivity()).showProgress();
            AppController.getInstance().addToRequestQueue(stringRequest);
        }
    }

    /**
     * To add a clinic if Add Clinic button is clicked
     */
    private void addClinic() {
        if (((MainActivity) getActivity()).isConnected()) {
            // Same flow as updateClinic, except the request carries no CLINIC_ID and the server
            // assigns one.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/JDF/mobile/DoctorMobile/AddClinic", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (getActivity() == null) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        if (jsonObject.has("MESSAGE"))
                            ((MainActivity) getActivity()).showMessage(jsonObject.getString("MESSAGE"));

                        switch (jsonObject.getInt("RESPONSE_STATUS")) {
                            case 1:
                                dataSourceMyClinics.open();
                                // The local row uses the server-assigned CLINIC_ID from the reply
                                // so later edits can send it back.
                                dataSourceMyClinics.insertRecord(jsonObject.getString("CLINIC_ID"),
                                        editTextClinicName.getText().toString().trim(),
                                        editTextAddress.getText().toString().trim(),
                                        editTextNewCity.getText().toString().trim(),
                                        editTextPincode.getText().toString().trim(),
                                        editTextContactNumber.getText().toString().trim(),
                                        editTextFees.getText().toString().trim(),
                                        clinicLat,
                                        clinicLong);
                                dataSourceMyClinics.close();
                                ((MainActivity) getActivity()).showMessage("Clinic added successfully!");
                                // Leaves the form once the new clinic is stored locally.
                                getActivity().getFragmentManager().popBackStack();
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
                    params.put("DOCTOR_ID", DoctorUser.getOurInstance().getId());
                    params.put("CLINIC_NAME", editTextClinicName.getText().toString().trim());
                    params.put("CLINIC_ADDRESS", editTextAddress.getText().toString().trim());
                    params.put("CLINIC_PINCODE", editTextPincode.getText().toString().trim());
                    params.put("CLINIC_PHONE", editTextContactNumber.getText().toString().trim());
                    params.put("CLINIC_FEES", editTextFees.getText().toString().trim());
                    params.put("CLINIC_LATITUDE", clinicLat);
                    params.put("CLINIC_LONGITUDE", clinicLong);
                    params.put("CLINIC_CITY", editTextNewCity.getText().toString().trim());
                    return params;
                }
            };
            ((MainActivity) getActivity()).showProgress();
            AppController.getInstance().addToRequestQueue(stringRequest);
        }
    }

    /**
     * Get Cities to select the right city
     */
    private void getCities() {
        // cities becomes an empty list at once, so the text watcher can run, finding no matches,
        // while the request is in flight.
        if (((MainActivity) getActivity()).isConnected()) {
            cities = new ArrayList<>();
            StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://api.example/JDF/mobile/DoctorMobile/City_List", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (getActivity() == null) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Status 0 reports an error; any status other than 0 or 1 changes nothing.
                        switch (jsonObject.getInt("RESPONSE_STATUS")) {
                            case 0:
                                isCitiesDataFetched = false;
                                ((MainActivity) getActivity()).showMessage("Some error occurred");
                                break;
                            case 1:
                                isCitiesDataFetched = true;
                                jsonArrayCities = jsonObject.getJSONArray("CITY");
                                // Replaces the list rather than appending, so a refetch triggered
                                // from isValid does not duplicate entries.
                                cities = new ArrayList<>();
                                for (int i = 0; i < jsonArrayCities.length(); i++) {
                                    try {
                                        // An entry without CITY_NAME is skipped on its own, and
                                        // the rest are still added.
                                        cities.add(jsonArrayCities.getJSONObject(i).getString("CITY_NAME"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Natural String order, which is case-sensitive, so names starting
                                // with capitals sort before lowercase ones.
                                Collections.sort(cities);

                                // In edit mode the stored city is set again under the guard, but
                                // only when it equals a list entry exactly.
                                if (!getActivity().getIntent().getStringExtra("CLINIC_ID").equals("0")) {
                                    dataSourceMyClinics.open();
                                    JSONObject jsonObjectMyClinic = dataSourceMyClinics.getClinicDataFromId(getActivity().getIntent().getStringExtra("CLINIC_ID"));
                                    dataSourceMyClinics.close();
                                    for (int i = 0; i < cities.size(); i++) {
                                        // Exact, case-sensitive match. With no match, the city
                                        // text from onViewCreated stays as it is.
                                        if (cities.get(i).equals(jsonObjectMyClinic.getString("CLINIC_CITY"))) {
                                            isCityChosen = true;
                                            editTextNewCity.setText(cities.get(i));
                                            isCityChosen = false;
                                            break;
                                        }
                                    }
                                }
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed reply leaves the flag false, so the next submit refetches
                        // the list.
                        isCitiesDataFetched = false;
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
                    // A network failure also leaves the list marked unfetched.
                    isCitiesDataFetched = false;
                    ((MainActivity) getActivity()).hideProgress();
                    ((MainActivity) getActivity()).showMessage("Some error occurred");
                }
            });
            ((MainActivity) getActivity()).showProgress();
            AppController.getInstance().addToRequestQueue(stringRequest);
        }
    }

    /**
     * Method to check all the fields are properly filled.
     *
     * @return true if every field is valid and the city list is available
     */
    private boolean isValid() {
        // Checks run in a fixed order and stop at the first failure. Each branch clears the errors
        // of the fields checked before it.
        if (new Validations().isBlank(editTextClinicName)) {
            textInputLayoutClinicName.setError("Hey, We need your Clinic Name!");
        } else if (new Validations().isBlank(editTextAddress)) {
            textInputLayoutClinicName.setError(null);
            textInputLayoutAddress.setError("Hey, We need your Clinic Address!");
        } else if (new Validations().isBlank(editTextPincode)) {
            textInputLayoutClinicName.setError(null);
            textInputLayoutAddress.setError(null);
            textInputLayoutPincode.setError("Hey, We need Pincode!");
        } else if (new Validations().isBlank(editTextContactNumber)) {
            textInputLayoutClinicName.setError(null);
            textInputLayoutAddress.setError(null);
            textInputLayoutPincode.setError(null);
            textInputLayoutContactNumber.setError("Hey, Please enter contact number!");
        } else if (!new Validations().isValidLandlineNumber(editTextContactNumber) && !new Validations().isValidPhoneNumber(editTextContactNumber)) {
            textInputLayoutClinicName.setError(null);
            textInputLayoutAddress.setError(null);
            textInputLayoutPincode.setError(null);
            textInputLayoutContactNumber.setError("Please enter a valid contact number!");
        } else if (new Validations().isBlank(editTextFees)) {
            textInputLayoutClinicName.setError(null);
            textInputLayoutAddress.setError(null);
            textInputLayoutPincode.setError(null);
            textInputLayoutContactNumber.setError(null);
            textInputLayoutFees.setError("Hey, Please enter fees!");
        } else if (!isCitiesDataFetched) {
            //Get CITY LIST data
            getCities();

            // Reached when the city list is not loaded. A refetch has just been started, and this
            // submit is refused with a message instead of an inline error.
            textInputLayoutClinicName.setError(null);
            textInputLayoutAddress.setError(null);
            textInputLayoutPincode.setError(null);
            textInputLayoutContactNumber.setError(null);
            textInputLayoutFees.setError(null);
            ((MainActivity) getActivity()).showMessage("Hey, Please select a City!");
            return false;
        } else if (new Validations().isBlank(editTextNewCity)) {
            textInputLayoutClinicName.setError(null);
            textInputLayoutAddress.setError(null);
            textInputLayoutPincode.setError(null);
            textInputLayoutContactNumber.setError(null);
            textInputLayoutFees.setError(null);
            ((MainActivity) getActivity()).showMessage("Hey, Please select a City!");
            return false;
        } else
            return true;
        // Reached by every branch that set an inline error.
        return false;
    }
}
