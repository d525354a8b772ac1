/*
 * Drives a doctor's job-search screen, which opens on a selector panel and swaps to a search form
 * once the search option is tapped. Tapping it loads a city list and then a qualification list
 * over the network, feeding the city autocomplete and the qualification spinner. Every job action
 * asks the local DataSourceJob for a list of job ids. It stores them as JOB_LIST, plus a MY_JOBS
 * flag, on the hosting activity's intent, then asks MainActivity to switch to the listing
 * fragment, which reads them. A LOGIN_STATUS preference of "0" hides the my-jobs and post-job
 * options.
 */
package com.quaratix.jdf.dashboard.doctor.jobs.search;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quaratix.jdf.MainActivity;
import com.quaratix.jdf.R;
import com.quaratix.jdf.beans.DoctorUser;
import com.quaratix.jdf.constants.IDashboard;
import com.quaratix.jdf.dao.DataSourceJob;
import com.quaratix.jdf.helpers.Validations;
import com.quaratix.jdf.helpers.volley.AppController;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobSearchFragment extends Fragment {

    private Button buttonSubmit;
    private CardView cardViewMyJobs, cardViewPostJob;
    private EditText editTextSkills, editTextNewCity;
    private ListView listViewCity;
    private TextView textViewSearchJob, textViewViewAllJobs, textViewViewMyJobs, textViewPostNewJob;
    private Spinner spinnerQualification;
    private LinearLayout linearLayoutSearch, linearLayoutSelector;
    /**
     * cities is replaced by getCities and starts empty in onViewCreated, so typing before the list
     * arrives finds no suggestions.
     */
    private ArrayList<String> cities, qualifications;
    /**
     * Keeps the raw city array from the last successful response; cities holds the extracted
     * names.
     */
    private JSONArray jsonArrayCities;
    private DataSourceJob dataSourceJob;
    /**
     * Only isCityChosen gets the initializer. The other two stay null until isValidForm assigns
     * them, which the submit button always does before calling searchJob.
     */
    private Boolean isLocationEntered, isQualificationEntered, isCityChosen = false;
    private MainActivity mainActivity;
    private SharedPreferences sharedPreferences;
    /**
     * Holds the suggestions currently shown under the city field. Item clicks index into this same
     * list, so it must match what the ListView displays.
     */
    private ArrayList<String> array_sort = new ArrayList<>();

    public JobSearchFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the fragment to be hosted by MainActivity; any other host throws
        // ClassCastException here.
        mainActivity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_job_search, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        linearLayoutSearch = view.findViewById(R.id.llJobSearchFields);
        linearLayoutSelector = view.findViewById(R.id.llJobSearchSelector);
        textViewSearchJob = view.findViewById(R.id.tvJobSearchSearchJob);
        textViewViewAllJobs = view.findViewById(R.id.tvJobSearchViewAllJobs);
        textViewViewMyJobs = view.findViewById(R.id.tvJobSearchViewMyJobs);
        textViewPostNewJob = view.findViewById(R.id.tvJobSearchPostJob);
        cardViewMyJobs = view.findViewById(R.id.cvJobSearchViewMyJobs);
        cardViewPostJob = view.findViewById(R.id.cvJobSearchPostJob);
        spinnerQualification = view.findViewById(R.id.spJobSearchQualification);
        editTextSkills = view.findViewById(R.id.etJobSearchSkills);
        editTextNewCity = view.findViewById(R.id.etSearchJobNewCity);
        listViewCity = view.findViewById(R.id.lvSearchJobCity);
        buttonSubmit = view.findViewById(R.id.btJobSearchSubmit);

        // The data source is opened and closed around each query, not kept open for the fragment's
        // lifetime.
        dataSourceJob = new DataSourceJob(getActivity());
        cities = new ArrayList<>();

        editTextNewCity.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // setText in the item-click handler fires this callback synchronously, and the
                // flag stops that change from refiltering and reopening the list.
                if (!isCityChosen) {
                    array_sort.clear();
                    for (int i = 0; i < cities.size(); i++) {
                        // Matching is a case-insensitive substring test. Typing "ab" keeps "Abc"
                        // and "Xab" but drops "Acb".
                        if (cities.get(i).toLowerCase().contains(editTextNewCity.getText().toString().toLowerCase()))
                            array_sort.add(cities.get(i));
                    }
                    // An empty field matches every city, since contains("") is true, so clearing
                    // the text shows the full list. No matches hides the list.
                    if (array_sort.size() > 0) {
                        listViewCity.setVisibility(View.VISIBLE);
                        // A fresh adapter is built over array_sort on every keystroke.
                        listViewCity.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, array_sort));
                    } else listViewCity.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        listViewCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The flag is raised only for the duration of setText. It is lowered right after
                // so later typing filters again.
                isCityChosen = true;
                listViewCity.setVisibility(View.GONE);
                editTextNewCity.setText(array_sort.get(position));
                isCityChosen = false;
            }
        });

        // Initial state is the selector panel; the search form appears only after the search
        // option is tapped.
        linearLayoutSelector.setVisibility(View.VISIBLE);
        linearLayoutSearch.setVisibility(View.GONE);

        // getPreferences falls back to "0", so a missing LOGIN_STATUS is treated the same as
        // logged out.
        if (getPreferences("LOGIN_STATUS").equals("0")) {
            textViewViewMyJobs.setVisibility(View.GONE);
            textViewPostNewJob.setVisibility(View.GONE);
            cardViewMyJobs.setVisibility(View.GONE);
            cardViewPostJob.setVisibility(View.GONE);
        }

        textViewSearchJob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Loading is asynchronous and the panels switch at once, so the city list and
                // spinner fill in after the responses arrive.
                getCities();
                linearLayoutSelector.setVisibility(View.GONE);
                linearLayoutSearch.setVisibility(View.VISIBLE);
            }
        });

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isValidForm also sets the two flags searchJob reads, so it must run first.
                if (isValidForm()) {
                    mainActivity.hideKeyBoard();
                    searchJob();
                }
            }
        });

        textViewViewAllJobs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.hideKeyBoard();

                dataSourceJob.open();
                // Ids for every stored job go onto the activity's intent; the listing fragment
                // picks them up from there after the switch.
                getActivity().getIntent().putStringArrayListExtra("JOB_LIST", dataSourceJob.getAllJobIds());

                dataSourceJob.close();

                // "0" marks a general listing; the my-jobs path passes "1".
                getActivity().getIntent().putExtra("MY_JOBS", "0");
                mainActivity.switchFragments(IDashboard.JOB_LISTING);
            }
        });

        textViewViewMyJobs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.hideKeyBoard();

                dataSourceJob.open();
                // Restricts the ids to jobs belonging to the current DoctorUser singleton's id.
                getActivity().getIntent().putStringArrayListExtra("JOB_LIST", dataSourceJob.getMyJobIds(DoctorUser.getOurInstance().getId()));

                dataSourceJob.close();

                getActivity().getIntent().putExtra("MY_JOBS", "1");
                mainActivity.switchFragments(IDashboard.JOB_LISTING);
            }
        });

        textViewPostNewJob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.hideKeyBoard();
                mainActivity.switchFragments(IDashboard.ADD_JOB);
            }
        });
    }

    /**
     * With no connection nothing happens: no request, no message, and no qualification load.
     * Otherwise the qualification request is chained after this one, whether it succeeds or fails.
     */
    private void getCities() {
        if (mainActivity.isConnected()) {
            // Clears the old list before the request, so a failed load leaves no suggestions
            // rather than stale ones.
            cities = new ArrayList<>();

            StringRequest stringRequest = new StringRequest(
                    Request.Method.GET,
                    "https://api.example/JDF/mobile/DoctorMobile/City_List",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Status 1 parses the cities and 0 shows an error. Any other value
                                // is silently ignored, and a missing key throws JSONException,
                                // caught below.
                                switch (jsonObject.getInt("RESPONSE_STATUS")) {
                                    case 0:
                                        mainActivity.showMessage("Some error occurred");
                                        break;
                                    case 1:
                                        jsonArrayCities = jsonObject.getJSONArray("CITY");
                                        cities = new ArrayList<>();
                                        for (int i = 0; i < jsonArrayCities.length(); i++) {
                                            // The per-entry catch skips a city without CITY_NAME
                                            // and keeps the rest.
                                            try {
                                                cities.add(jsonArrayCities.getJSONObject(i).getString("CITY_NAME"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        // Natural String ordering, which is case-sensitive, so
                                        // uppercase initials sort before lowercase ones.
                                        Collections.sort(cities);

                                        break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mainActivity.showMessage("Some error occurred");
                            } finally {
                                mainActivity.hideProgress();
                                getQualifications();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            mainActivity.hideProgress();
                            mainActivity.showMessage("Some error occurred");
                            getQualifications();
                        }
                    });
            mainActivity.showProgress();
            AppController.getInstance().addToRequestQueue(stringRequest);
        }
    }

    /**
     * Fetches qualification names into the spinner; like getCities, it does nothing when offline.
     */
    private void getQualifications() {
        if (mainActivity.isConnected()) {
            StringRequest stringRequest = new StringRequest(
                    Request.Method.GET,
                    "https://api.example/JDF/mobile/DoctorMobile/Qualification",
                    new Response.Listener<String>() {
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

                                        // There is no per-entry catch here, so one malformed entry
                                        // aborts the whole list and the spinner keeps its previous
                                        // adapter.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObjectQualification = jsonArray.getJSONObject(i);
                                            qualifications.add(jsonObjectQualification.getString("QUALIFICATION_NAME"));
                                        }

                                        Collections.sort(qualifications);

                                        // The placeholder is inserted after sorting so it stays at
                                        // position 0. isValidForm treats position 0 as no
                                        // qualification chosen.
                                        qualifications.add(0, "--Select--");

                                        spinnerQualification.setAdapter(
                                                new ArrayAdapter(
                                                        mainActivity,
                                                        android.R.layout.simple_spinner_dropdown_item,
                                                        qualifications.toArray()
                                                )
                                        );

                                        break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mainActivity.showMessage("Some error occurred");
                            } finally {
                                // Runs on every parsed or unparsable response, so the progress
                                // indicator never stays up after a reply.
                                mainActivity.hideProgress();
                            }
                        }
                    },
                    new Response.ErrorListener() {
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

    /**
     * Runs the local search and hands the resulting ids to the listing fragment the same way as
     * the view-all path.
     */
    private void searchJob() {
        String qualification = "";

        // Without a chosen qualification the empty string is passed, and the false flag tells
        // searchJob in the data source to ignore it.
        if (isQualificationEntered) qualification = spinnerQualification.getSelectedItem().toString().trim();

        dataSourceJob.open();

        // The city text is passed even when blank; isLocationEntered tells the data source whether
        // to use it.
        ArrayList<String> searchResults = dataSourceJob.searchJobs(
                editTextSkills.getText().toString().trim(),
                isLocationEntered,
                editTextNewCity.getText().toString().trim(),
                isQualificationEntered,
                qualification
        );

        dataSourceJob.close();

        // MY_JOBS "0" marks search results as a general listing, not the user's own jobs.
        getActivity().getIntent().putStringArrayListExtra("JOB_LIST", searchResults);
        getActivity().getIntent().putExtra("MY_JOBS", "0");

        mainActivity.switchFragments(IDashboard.JOB_LISTING);
    }

    /**
     * Skills are required, while city and qualification are optional. Returns false only for blank
     * skills, in which case the flags keep their previous values.
     */
    private boolean isValidForm() {
        if (new Validations().isBlank(editTextSkills)) {
            editTextSkills.setError("Cannot be Blank..!");
            return false;
        } else {
            editTextSkills.setError(null);
            // Any non-blank city text counts, whether or not it was picked from the suggestions.
            isLocationEntered = !new Validations().isBlank(editTextNewCity);
            // Position 0 is the "--Select--" placeholder; a negative position means nothing is selected
            isQualificationEntered = spinnerQualification.getSelectedItemPosition() > 0;
            return true;
        }
    }

    /**
     * Lazily caches the default SharedPreferences. Returns "0" when the key is absent.
     */
    public String getPreferences(String key) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        }
        return sharedPreferences.getString(key, "0");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the fragment resumes, such as when returning from the listing, so the
        // activity's chrome and title are reset every time.
        mainActivity.showActionBar();
        mainActivity.hideFab();
        mainActivity.hideToolBar();
        mainActivity.hideKeyBoard();
        mainActivity.setTitle(getActivity().getResources().getString(R.string.title_search_jobs)
        );
    }
}
