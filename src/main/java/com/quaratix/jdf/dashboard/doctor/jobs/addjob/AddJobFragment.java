/*
 * Lets a doctor post a job opening with a title, description, salary, city and required
 * qualification. When the view is created, getCities fetches the city list, and both its response
 * and error paths then call getQualifications. The qualification request therefore always starts
 * after the city request ends, whether or not it succeeded. The city box filters the fetched names
 * as the user types and shows the matches in a list. Choosing a match fills the box. The add
 * button runs isValidForm and then submitNewJob, which posts the form. On success it stores a
 * local copy through DataSourceJob under the server's JOB_ID and pops this fragment. Each request
 * shows MainActivity's progress indicator before it is queued and hides it in the response or
 * error path.
 */
package com.quaratix.jdf.dashboard.doctor.jobs.addjob;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import android.widget.Spinner;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quaratix.jdf.MainActivity;
import com.quaratix.jdf.R;
import com.quaratix.jdf.beans.DoctorUser;
import com.quaratix.jdf.dao.DataSourceJob;
import com.quaratix.jdf.helpers.Validations;
import com.quaratix.jdf.helpers.volley.AppController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddJobFragment extends Fragment {
    private EditText editTextName, editTextDescription, editTextSalary, editTextNewCity;
    private Spinner spinnerQualification;
    private Button buttonAdd;
    private TextInputLayout textInputLayoutName, textInputLayoutDescription, textInputLayoutSalary;
    /**
     * cities is set to an empty list before any request runs, so the filter loop never sees null
     * even when the device is offline or the fetch fails.
     */
    private ArrayList<String> qualifications, cities;
    private DataSourceJob dataSourceJob;
    private MainActivity mainActivity;
    private JSONArray jsonArrayCities;
    private ListView listViewCity;
    /**
     * Set to true only while a list pick writes into the city box, so the text watcher skips
     * filtering and the list stays hidden.
     */
    private Boolean isCityChosen = false;
    /**
     * Holds the current filtered matches in the order shown, so a list row position indexes
     * straight into it.
     */
    private ArrayList<String> array_sort = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_job, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textInputLayoutName = (TextInputLayout) view.findViewById(R.id.tilAddJobTitle);
        textInputLayoutDescription = (TextInputLayout) view.findViewById(R.id.tilAddJobDescription);
        textInputLayoutSalary = (TextInputLayout) view.findViewById(R.id.tilAddJobSalary);
        editTextName = (EditText) view.findViewById(R.id.etAddJobTitle);
        spinnerQualification = (Spinner) view.findViewById(R.id.spAddJobQualification);
        editTextDescription = (EditText) view.findViewById(R.id.etAddJobDescription);
        editTextSalary = (EditText) view.findViewById(R.id.etAddJobSalary);
        editTextNewCity = (EditText) view.findViewById(R.id.etAddJobNewCity);
        listViewCity = (ListView)view .findViewById(R.id.lvAddJobCity);
        buttonAdd = (Button) view.findViewById(R.id.btAddJobAdd);
        dataSourceJob = new DataSourceJob(getActivity());
        // Starts the chain that loads cities and then qualifications. When offline, neither runs,
        // and the spinner is left without an adapter.
        getCities();

        editTextNewCity.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Matching is case-insensitive substring search over the full city list, rebuilt
                // on every keystroke. For example, with cities Agra and Pune, typing "U" finds
                // "pune" containing "u", so only Pune shows. Empty text matches every city, and no
                // match hides the list.
                if(!isCityChosen) {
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
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        listViewCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                // setText fires onTextChanged synchronously, so the flag must be true around it.
                // Without the flag, picking a city would run the filter and reopen the list.
                isCityChosen = true;
                listViewCity.setVisibility(View.GONE);
                editTextNewCity.setText(array_sort.get(position));
                isCityChosen = false;
            }
        });

        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValidForm())
                    submitNewJob();
            }
        });
    }

    private void getCities() {
        cities = new ArrayList<>();
        if (mainActivity.isConnected()) {
            StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://backend.example/JDF/mobile/DoctorMobile/City_List", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Status 0 shows an error and status 1 loads the cities. Any other value
                        // only hides progress and moves on to qualifications.
                        switch (jsonObject.getInt("RESPONSE_STATUS")) {
                            case 0:
                                mainActivity.showMessage("Some error occurred");
                                break;
                            case 1:
                                jsonArrayCities = jsonObject.getJSONArray("CITY");
                                cities = new ArrayList<>();
                                for(int i = 0;i< jsonArrayCities.length();i++)
                                {
                                    // A malformed entry is skipped on its own, so one bad city
                                    // does not drop the rest of the list.
                                    try {
                                        cities.add(jsonArrayCities.getJSONObject(i).getString("CITY_NAME"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Sorting gives the filter results alphabetical order, because the
                                // filter keeps the list order.
                                Collections.sort(cities);
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mainActivity.hideProgress();
                        mainActivity.showMessage("Some error occurred");
                    } finally {
                        // The finally block always runs, so qualifications load even after a parse
                        // error. The catch block also hides progress, so a failed parse hides it
                        // twice.
                        mainActivity.hideProgress();
                        getQualifications();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mainActivity.hideProgress();
                    mainActivity.showMessage("Some error occurred");
                    // The network error path also chains to qualifications, keeping the same order
                    // as a success.
                    getQualifications();
                }
            });

            mainActivity.showProgress();
            AppController.getInstance().addToRequestQueue(stringRequest);
        }
    }

    private void getQualifications() {
        if (mainActivity.isConnected()) {
            StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://backend.example/JDF/mobile/DoctorMobile/Qualification", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        switch (jsonObject.getInt("RESPONSE_STATUS")) {
                            case 0:
                                mainActivity.showMessage("Some error occurred");
                                break;
                            case 1:
                                qualifications = new ArrayList<>();
                                JSONArray jsonArray = jsonObject.getJSONArray("JOB_QUALIFICATION");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObjectQualification = jsonArray.getJSONObject(i);
                                    qualifications.add(jsonObjectQualification.getString("QUALIFICATION_NAME"));
                                }
                                Collections.sort(qualifications);
                                // The placeholder is inserted after sorting so it stays at index
                                // 0. isValidForm reads position 0 as "nothing chosen".
                                qualifications.add(0, "--Select--");
                                // The list is handed over as an array copy, so later changes to
                                // qualifications do not reach the spinner.
                                spinnerQualification.setAdapter(new ArrayAdapter(mainActivity, android.R.layout.simple_spinner_dropdown_item, qualifications.toArray()));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mainActivity.showMessage("Some error occurred");
                    } finally {
                        mainActivity.hideProgress();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mainActivity.hideProgress();
                    mainActivity.showMessage("Some error occurred");
                }
            });

            mainActivity.showProgress();
            AppController.getInstance().addToRequestQueue(stringRequest);
        }
    }

    private void submitNewJob() {
        if (mainActivity.isConnected()) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://backend.example/JDF/mobile/DoctorMobile/AddJob", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        switch (jsonObject.getInt("RESPONSE_STATUS")) {
                            case 0:
                                mainActivity.showMessage("Some error occurred");
                                break;
                            case 1:
                                // The local record is written only after the server confirms it
                                // with status 1, using the JOB_ID the server returned.
                                dataSourceJob.open();

                                // The field values are read again here when the response arrives.
                                // The poster name is built as "Dr. " followed by first and last
                                // name from the logged-in doctor.
                                dataSourceJob.insertRecord(jsonObject.getString("JOB_ID"),
                                        editTextName.getText().toString().trim(),
                                        editTextDescription.getText().toString().trim(),
                                        spinnerQualification.getSelectedItem().toString().trim(),
                                        editTextSalary.getText().toString().trim(),
                                        editTextNewCity.getText().toString().trim(),
                                        DoctorUser.getOurInstance().getId(),
                                        "Dr. " + DoctorUser.getOurInstance().getFirstName() + " " + DoctorUser.getOurInstance().getLastName()
                                );
                                dataSourceJob.close();
                                mainActivity.showMessage("Job posted successfully!");
                                // The fragment may already be detached when the response arrives,
                                // in which case getActivity() returns null and the pop is skipped.
                                if (getActivity() != null) {
                                    getActivity().getFragmentManager().popBackStack();
                                }
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mainActivity.showMessage("Some error occurred");
                    } finally {
                        mainActivity.hideProgress();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mainActivity.hideProgress();
                    mainActivity.showMessage("Some error occurred");
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<>();

                    params.put("DOCTOR_ID", DoctorUser.getOurInstance().getId());
                    params.put("JOB_NAME", editTextName.getText().toString().trim());
                    params.put("JOB_DESCRIPTION", editTextDescription.getText().toString().trim());
                    // This reads the spinner's text, so it is only reached after isValidForm has
                    // confirmed a real qualification is selected.
                    params.put("JOB_QUALIFICATION", spinnerQualification.getSelectedItem().toString().trim());
                    params.put("JOB_SALARY", editTextSalary.getText().toString().trim());
                    params.put("JOB_LOCATION", editTextNewCity.getText().toString().trim());

                    return params;
                }

            };

            mainActivity.showProgress();
            AppController.getInstance().addToRequestQueue(stringRequest);
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure. Each later branch clears the
     * errors of the fields that passed, so only one message shows at a time.
     */
    private boolean isValidForm() {
        if (new Validations().isBlank(editTextName)) {
            textInputLayoutName.setError("Please enter a job title!");
            return false;
        } else if (new Validations().isBlank(editTextDescription)) {
            textInputLayoutName.setError(null);
            textInputLayoutDescription.setError("Please enter job description!");
            return false;
        } else if (new Validations().isBlank(editTextSalary)) {
            textInputLayoutName.setError(null);
            textInputLayoutDescription.setError(null);
            textInputLayoutSalary.setError("Please enter salary offered!");
            return false;
        } else if (new Validations().isBlank(editTextNewCity)) {
            textInputLayoutName.setError(null);
            textInputLayoutDescription.setError(null);
            textInputLayoutSalary.setError(null);
            ((MainActivity) getActivity()).showMessage("Hey, Please select a City!");
            return false;
        } else if (spinnerQualification.getSelectedItemPosition() <= 0) {
            textInputLayoutName.setError(null);
            textInputLayoutDescription.setError(null);
            textInputLayoutSalary.setError(null);
            mainActivity.showMessage("Please enter required qualification!");
            getQualifications();
            return false;
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        mainActivity.showActionBar();
        mainActivity.hideFab();
        mainActivity.hideToolBar();
        mainActivity.hideKeyBoard();
        mainActivity.setTitle(getActivity().getResources().getString(R.string.title_jobs));
    }
}
