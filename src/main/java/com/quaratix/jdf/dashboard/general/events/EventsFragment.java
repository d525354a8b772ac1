/*
 * Shows the list of events in a RecyclerView, filled from the local DataSourceEvent store. When
 * isFirstTime is set and MainActivity reports a connection, onViewCreated first posts a Volley
 * request whose response replaces the stored rows. Both the success and error paths then call
 * setData, which reads the store and rebuilds the adapter; without that request, setData runs at
 * once. The request asks for event type "2" for a logged-in user whose type is "1", and type "1"
 * otherwise.
 */
package com.quaratix.jdf.dashboard.general.events;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quaratix.jdf.MainActivity;
import com.quaratix.jdf.R;
import com.quaratix.jdf.beans.Event;
import com.quaratix.jdf.dao.DataSourceEvent;
import com.quaratix.jdf.helpers.volley.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsFragment extends Fragment {

    private RecyclerView recyclerViewEvents;
    private LinearLayoutManager linearLayoutManager;

    private DataSourceEvent dataSourceEvent;

    private ArrayList<Event> events;

    private EventsAdapter eventsAdapter;
    private SharedPreferences sharedPreferences;
    private String eventType;

    /**
     * Static, so it is shared with EventsDescriptionFragment, which clears it. While it is false,
     * creating this view shows stored events without a network request.
     */
    public static boolean isFirstTime=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_events, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        dataSourceEvent = new DataSourceEvent(getActivity());

        recyclerViewEvents = (RecyclerView) view.findViewById(R.id.rvEvents);

        linearLayoutManager = new LinearLayoutManager(getActivity());

        events = new ArrayList<>();

        // A missing LOGIN_STATUS or USER_TYPE reads as "0", so in that case the request asks for
        // type "1".
        if (getPreferences("LOGIN_STATUS").equals("1") && getPreferences("USER_TYPE").equals("1")) {

            eventType = "2";
        } else {
            eventType = "1";
        }

        if(isFirstTime){
            if(((MainActivity)getActivity()).isConnected()){

                getEventsData(eventType);

            }else{

                setData();
            }
        }else{

            setData();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).showActionBar();
        ((MainActivity) getActivity()).hideFab();
        ((MainActivity) getActivity()).hideToolBar();
        ((MainActivity) getActivity()).hideKeyBoard();
        ((MainActivity) getActivity()).setTitle(getActivity().getResources().getString(R.string.title_events));
    }

    /**
     * Reads a string preference, loading the default SharedPreferences on first use; a missing key
     * yields "0".
     */
    public String getPreferences(String key) {

        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        }

        return sharedPreferences.getString(key, "0");
    }

    private void getEventsData(final String eventType) {

        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, "https://events.example/JDF/mobile/JDFMobile/event_list", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The response may arrive after the fragment has left its activity, in which case
                // nothing is stored or shown.
                if (getActivity() == null) {
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(response.trim());

                    int status = jsonObject.getInt("RESPONSE_STATUS");

                    switch (status) {

                        // Status 0 empties the stored events, status 1 replaces them with the
                        // EVENTS array, and any other status leaves the store unchanged; setData
                        // then shows whatever remains.
                        case 0:

                            dataSourceEvent.open();
                            dataSourceEvent.deleteRecord();
                            dataSourceEvent.close();

                            break;

                        case 1:

                            dataSourceEvent.open();
                            // Old rows are deleted before any new ones are inserted, so events the
                            // server no longer returns disappear from the list.
                            dataSourceEvent.deleteRecord();

                            JSONArray jsonArrayEvents = jsonObject.getJSONArray("EVENTS");

                            for (int i = 0; i < jsonArrayEvents.length(); i++) {

                                JSONObject jsonObjectEvent = jsonArrayEvents.getJSONObject(i);

                                Event event = new Event();

                                event.setId(jsonObjectEvent.getString("EVENT_ID"));
                                event.setName(jsonObjectEvent.getString("EVENT_TITLE"));
                                event.setDate(jsonObjectEvent.getString("EVENT_DATE"));
                                event.setStartTime(jsonObjectEvent.getString("EVENT_START_TIME"));
                                event.setEndTime(jsonObjectEvent.getString("EVENT_END_TIME"));
                                event.setVenue(jsonObjectEvent.getString("EVENT_VENUE"));
                                event.setDescription(jsonObjectEvent.getString("EVENT_DESCRIPTION"));
                                // The image URL is the response-wide IMAGE_PATH prefix followed by
                                // the event's own EVENT_IMAGE value.
                                event.setImage(jsonObject.getString("IMAGE_PATH") + jsonObjectEvent.getString("EVENT_IMAGE"));
                                event.setType(jsonObjectEvent.getString("EVENT_TYPE"));
                                event.setFees(jsonObjectEvent.getString("EVENT_FEES"));
                                event.setEventPaid(jsonObjectEvent.getString("EVENT_PAID"));

                                dataSourceEvent.insertRecord(event);
                            }

                            dataSourceEvent.close();

                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {

                    ((MainActivity) getActivity()).hideProgress();
                    // Runs after success and after a JSON parse failure alike, so the list is
                    // rebuilt from the store either way.
                    setData();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) {
                    return;
                }

                ((MainActivity) getActivity()).hideProgress();
                // A network failure still shows any events stored by earlier fetches.
                setData();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> hashMap = new HashMap<>();
                // Sent as a POST form field that chooses which event type the server lists.
                hashMap.put("EVENT_TYPE", eventType);

                return hashMap;
            }
        };

        ((MainActivity) getActivity()).showProgress();
        // The progress indicator is shown before queuing, and each callback hides it before
        // calling setData.
        AppController.getInstance().addToRequestQueue(stringRequest);

    }


    /**
     * Called after every fetch outcome or directly from onViewCreated. Each call creates a new
     * EventsAdapter over the rows read; when the store is empty, it shows a message and leaves the
     * list as it was.
     */
    private void setData() {

        dataSourceEvent.open();

        if (dataSourceEvent.getRowCount() > 0) {

            events = dataSourceEvent.getAllDataInBean();
            dataSourceEvent.close();

            recyclerViewEvents.setLayoutManager(linearLayoutManager);
            eventsAdapter = new EventsAdapter(getActivity(), events);
            recyclerViewEvents.setAdapter(eventsAdapter);

        } else {

            dataSourceEvent.close();
            ((MainActivity) getActivity()).showMessage("No Events available right now");
        }
    }
}
