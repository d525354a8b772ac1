/*
 * Keeps a sorted list of city names fetched once from the server and filters it into a second
 * list, shown in the ListView, on every text change of the city field. The constructor wires the
 * text watcher and the row click, and load() fills the city list; until it has, typing shows
 * nothing. A row click goes through setCity, whose flag stops the watcher from listing suggestions
 * for the text it sets itself.
 */
package com.quaratix.jdf.helpers;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quaratix.jdf.MainActivity;
import com.quaratix.jdf.constants.IErrors;
import com.quaratix.jdf.constants.IUrls;
import com.quaratix.jdf.helpers.volley.AppController;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * City suggestions under a city EditText: while the field is enabled, typing lists the server's cities
 * (IUrls.CITIES_LIST, sorted) that contain the text in the ListView, and a tap on one puts it in the field.
 */
public class CitySuggestions {

    private MainActivity mainActivity;
    private EditText editTextCity;
    private ListView listViewCity;

    /**
     * Filled only by load(), and empty until its answer comes back.
     */
    private ArrayList<String> cities = new ArrayList<>();
    /**
     * The matches for the current text, in the order of cities. List row n shows entry n of this
     * list, and the click listener relies on that.
     */
    private ArrayList<String> array_sort = new ArrayList<>();
    /**
     * True only during setCity's setText, so the watcher skips the text that a pick puts in.
     */
    private Boolean isCityChosen = false;

    public CitySuggestions(MainActivity mainActivity, EditText editText, ListView listView) {
        this.mainActivity = mainActivity;
        this.editTextCity = editText;
        this.listViewCity = listView;

        editTextCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Matching is a case-insensitive substring test. With cities [Mumbai, Navi Mumbai,
                // Pune], typing "mum" keeps the first two. An empty field is contained in every
                // name, so all the cities show.
                if (editTextCity.isEnabled() && !isCityChosen) {
                    array_sort.clear();
                    for (int i = 0; i < cities.size(); i++) {
                        if (cities.get(i).toLowerCase().contains(editTextCity.getText().toString().toLowerCase())) {
                            array_sort.add(cities.get(i));
                        }
                    }
                    // When nothing matches, the list is hidden rather than shown empty.
                    if (array_sort.size() > 0) {
                        listViewCity.setVisibility(View.VISIBLE);
                        listViewCity.setAdapter(new ArrayAdapter(mainActivity, android.R.layout.simple_list_item_1, array_sort));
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
                // The list is hidden first; setCity below sets the text with the flag on, so it
                // does not reopen the list.
                listViewCity.setVisibility(View.GONE);
                setCity(array_sort.get(position));
            }
        });
    }

    /**
     * Puts a city in the field without listing suggestions.
     */
    public void setCity(String city) {
        // setText runs onTextChanged synchronously, so the flag must be set before the call and
        // cleared after it.
        isCityChosen = true;
        editTextCity.setText(city);
        isCityChosen = false;
    }

    /**
     * Fetches the cities from the server, unless they are already in.
     */
    public void load() {
        // Skipped once a load has filled the cities, and when offline. An answer with no cities
        // leaves the list empty, so a later call fetches again. Two calls before the first answer
        // both send a request.
        if (cities.isEmpty() && mainActivity.isConnected()) {
            StringRequest stringRequest = new StringRequest(Request.Method.GET, IUrls.CITIES_LIST, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Status 0 reports an error and status 1 carries the cities. Any other
                        // status changes nothing and only hides the progress in finally.
                        switch (jsonObject.getInt("RESPONSE_STATUS")) {
                            case 0:
                                mainActivity.showMessage(IErrors.ERROR_OCCURRED);
                                break;
                            case 1:
                                JSONArray jsonArrayCities = jsonObject.getJSONArray("CITY");
                                // A fresh list replaces the old one, so a second answer does not
                                // add the names twice.
                                cities = new ArrayList<>();
                                for (int i = 0; i < jsonArrayCities.length(); i++) {
                                    cities.add(jsonArrayCities.getJSONObject(i).getString("CITY_NAME"));
                                }
                                // Sorted so the suggestions, which keep this order, come
                                // alphabetically by String's natural order, with upper case before
                                // lower.
                                Collections.sort(cities);
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mainActivity.showMessage(IErrors.ERROR_OCCURRED);
                    } finally {
                        // The progress is hidden for every parsed or unparsable answer, to balance
                        // the showProgress below.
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

            // The progress is shown only when a request actually goes out; the listener's finally
            // or the error listener hides it.
            mainActivity.showProgress();
            AppController.getInstance().addToRequestQueue(stringRequest);
        }
    }
}
