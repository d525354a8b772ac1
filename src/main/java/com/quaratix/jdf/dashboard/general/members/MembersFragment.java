/*
 * Lists members from the local MEMBER store in a two-column grid, narrowed by city, speciality and
 * a typed name. When the view is created, it either downloads the list with a Volley GET, replaces
 * the stored rows and then renders, or renders straight from the store. Every filter change goes
 * through setData, which opens the data source, runs the matching queries, closes it and sets a
 * new adapter. The chosen city and speciality live in two string fields where an empty string
 * means no filter, and the selection popup offers the distinct values already stored.
 */
package com.quaratix.jdf.dashboard.general.members;

import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quaratix.jdf.MainActivity;
import com.quaratix.jdf.R;
import com.quaratix.jdf.beans.Member;
import com.quaratix.jdf.constants.IErrors;
import com.quaratix.jdf.constants.IUrls;
import com.quaratix.jdf.dao.DataSourceMembers;
import com.quaratix.jdf.helpers.volley.AppController;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All JDF members in a grid, searchable by name and filterable by city and speciality. The list
 * is fetched into the MEMBER table on entry from the home menu (isFirstTime) and read from it
 * otherwise.
 */
public class MembersFragment extends Fragment {

    /**
     * Set true by MainActivity before each entry from the menu, false by MembersDescriptionFragment
     * so that coming back from a member does not refetch.
     */
    public static boolean isFirstTime = false;

    private EditText editTextSearchName;
    private LinearLayout linearLayoutCity, linearLayoutSpeciality;
    private TextView textViewCity, textViewSpeciality, textViewNoDoctors;
    private ImageView imageViewClearFilter;
    private RecyclerView recyclerViewMembers;
    private DataSourceMembers dataSourceMembers;
    /**
     * An empty string means no city filter. The popup sets it, the clear button resets it, and
     * setData reads it to choose the query type.
     */
    private String stringCity;
    private String stringSpeciality;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_members, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        editTextSearchName = (EditText) view.findViewById(R.id.etMembersSearchName);
        linearLayoutCity = (LinearLayout) view.findViewById(R.id.llMembersCity);
        textViewCity = (TextView) view.findViewById(R.id.tvMembersCity);
        linearLayoutSpeciality = (LinearLayout) view.findViewById(R.id.llMembersSpeciality);
        textViewSpeciality = (TextView) view.findViewById(R.id.tvMembersSpeciality);
        imageViewClearFilter = (ImageView) view.findViewById(R.id.ivMembersClearFilter);
        textViewNoDoctors = (TextView) view.findViewById(R.id.tvMembersNoDoctors);
        recyclerViewMembers = (RecyclerView) view.findViewById(R.id.rvMembers);
        // A grid with two columns, so members are laid out in pairs row by row.
        recyclerViewMembers.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        dataSourceMembers = new DataSourceMembers(getActivity());
        // Both filters must be set before setData runs below, because it calls equals on them.
        // Starting empty makes the first render list every stored member.
        stringCity = "";
        stringSpeciality = "";

        // Offline, or when not flagged, the screen shows whatever is already stored; an empty
        // store shows the no-doctors message.
        if (isFirstTime && ((MainActivity) getActivity()).isConnected()) {
            getMembersData();
        } else {
            setData();
        }

        editTextSearchName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit to the name field reruns the queries and rebuilds the adapter, so
                // results narrow as the user types.
                setData();
            }
        });
        linearLayoutCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSelectPopup(true);
            }
        });
        linearLayoutSpeciality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSelectPopup(false);
            }
        });
        imageViewClearFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only city and speciality are cleared and their labels reset to "-". The typed
                // name is kept, so the name filter still applies afterwards.
                stringCity = "";
                stringSpeciality = "";
                textViewCity.setText("-");
                textViewSpeciality.setText("-");
                setData();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).showActionBar();
        ((MainActivity) getActivity()).hideFab();
        ((MainActivity) getActivity()).hideToolBar();
        ((MainActivity) getActivity()).hideKeyBoard();
        ((MainActivity) getActivity()).setTitle(getActivity().getResources().getString(R.string.title_members));
    }

    private void getMembersData() {
        // Volley delivers both callbacks later, so this method returns before any data arrives.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, IUrls.MEMBERS_LIST, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A server MESSAGE is shown whatever RESPONSE_STATUS turns out to be.
                    if (jsonObject.has("MESSAGE")) {
                        ((MainActivity) getActivity()).showMessage(jsonObject.getString("MESSAGE"));
                    }
                    switch (jsonObject.getInt("RESPONSE_STATUS")) {
                        // Status 0 empties the store, so the setData in finally shows the
                        // no-doctors message. Other statuses besides 0 and 1 leave the stored rows
                        // as they were.
                        case 0:
                            dataSourceMembers.open();
                            dataSourceMembers.deleteRecord();
                            dataSourceMembers.close();
                            break;
                        case 1:
                            dataSourceMembers.open();
                            // Old rows are deleted before inserting, so after this loop the store
                            // holds exactly the doctors in this response.
                            dataSourceMembers.deleteRecord();
                            JSONArray jsonArrayDoctors = jsonObject.getJSONArray("DOCTORS");
                            for (int i = 0; i < jsonArrayDoctors.length(); i++) {
                                JSONObject jsonObjectDoctor = jsonArrayDoctors.getJSONObject(i);
                                Member member = new Member();
                                member.setId(jsonObjectDoctor.getString("DOCTOR_ID"));
                                // DOCTOR_FIRST_NAME carries the full name; stored the way other
                                // screens name a doctor.
                                member.setName("Dr. " + jsonObjectDoctor.getString("DOCTOR_FIRST_NAME"));
                                // The image URL is the response-wide IMAGE_PATH prefix joined with
                                // each doctor's file name, e.g. "p/" and "7.jpg" give "p/7.jpg".
                                member.setImage(jsonObject.getString("IMAGE_PATH") + jsonObjectDoctor.getString("DOCTOR_IMAGE"));
                                member.setCity(jsonObjectDoctor.getString("DOCTOR_CITY"));
                                member.setSpeciality(jsonObjectDoctor.getString("DOCTOR_SPECIALITY"));
                                dataSourceMembers.insertRecord(member);
                            }
                            dataSourceMembers.close();
                            break;
                    }
                } catch (JSONException e) {
                    // A parse error reports a generic error, and finally still hides the progress
                    // and renders from whatever the store now holds.
                    e.printStackTrace();
                    ((MainActivity) getActivity()).showMessage(IErrors.ERROR_OCCURRED);
                } finally {
                    ((MainActivity) getActivity()).hideProgress();
                    // Runs on success and on parse failure alike, so the grid is always refreshed
                    // after a response.
                    setData();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ((MainActivity) getActivity()).hideProgress();
                ((MainActivity) getActivity()).showMessage(IErrors.ERROR_OCCURRED);
                // When the network fails, the screen falls back to the stored list.
                setData();
            }
        });
        ((MainActivity) getActivity()).showProgress();
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Shows the members matching the chosen city and speciality (type 1 city, 2 speciality, 3
     * both) and, when a name is typed, only those among them whose name contains it.
     */
    private void setData() {
        // A city adds 1 and a speciality adds 2. City only gives 1, speciality only gives 2, both
        // give 3. With neither set the type is 0 and all rows are read.
        int type = (stringCity.equals("") ? 0 : 1) + (stringSpeciality.equals("") ? 0 : 2);
        String name = editTextSearchName.getText().toString().trim();
        ArrayList<Member> members;
        dataSourceMembers.open();
        if (type == 0) {
            members = dataSourceMembers.getAllDataInBean();
        } else {
            members = dataSourceMembers.getMembersDataInBeanFromSearchCriteria(type, stringCity, stringSpeciality);
        }
        // The name search returns its own result set. Only the criteria results whose id also
        // appears there are kept, in the criteria order. For example, criteria ids [4,9,2] and
        // name ids [2,4] give [4,2].
        if (!name.equals("")) {
            ArrayList<String> nameMatchIds = new ArrayList<>();
            for (Member member : dataSourceMembers.getMemberDataInBeanFromNameSearch(name)) {
                nameMatchIds.add(member.getId());
            }
            ArrayList<Member> filtered = new ArrayList<>();
            for (Member member : members) {
                if (nameMatchIds.contains(member.getId())) {
                    filtered.add(member);
                }
            }
            members = filtered;
        }
        // The data source stays open until both the criteria query and the name query are done.
        dataSourceMembers.close();

        // An empty result hides the grid and shows the message instead, so the two views are never
        // visible together.
        if (members.size() == 0) {
            textViewNoDoctors.setText(IErrors.NO_DOCTORS);
            textViewNoDoctors.setVisibility(View.VISIBLE);
            recyclerViewMembers.setVisibility(View.GONE);
        } else {
            textViewNoDoctors.setVisibility(View.GONE);
            recyclerViewMembers.setVisibility(View.VISIBLE);
            recyclerViewMembers.setAdapter(new MemberAdapter(getActivity(), members));
        }
    }

    /**
     * The shared city/speciality popup, with its search field hidden as in LocateDoctorsFragment.
     * The choices are the distinct cities or specialities of the stored members.
     */
    private void showSelectPopup(final boolean isCity) {
        // A new dialog is built on every tap. Its choices are read from the store at that moment.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_city_speciality_select_for_search);
        dialog.setCancelable(true);
        TextView textViewTitle = (TextView) dialog.findViewById(R.id.tvPopupCitySpecialitySelectTitle);
        ListView listView = (ListView) dialog.findViewById(R.id.lvPopupCitySpecialitySelect);
        EditText editTextSearch = (EditText) dialog.findViewById(R.id.etPopupCitySpecialitySelectTitle);
        editTextSearch.setVisibility(View.GONE);
        // The list is capped at half the screen height, e.g. 1920 px gives 960 px.
        listView.getLayoutParams().height = (getResources().getDisplayMetrics().heightPixels) / 2;
        ArrayList<String> names;
        dataSourceMembers.open();
        if (isCity) {
            textViewTitle.setText("Select City");
            names = dataSourceMembers.getUniqueMemberCities();
        } else {
            textViewTitle.setText("Select Speciality");
            names = dataSourceMembers.getUniqueMemberSpecialities();
        }
        dataSourceMembers.close();
        // Items go in as Objects, and the click handler turns them back into text with toString.
        listView.setAdapter(new ArrayAdapter<Object>(getActivity(), android.R.layout.simple_list_item_1, names.toArray()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The chosen text becomes the filter value and the label. The list is then redrawn
                // before the dialog closes.
                String selected = adapterView.getAdapter().getItem(i).toString();
                if (isCity) {
                    stringCity = selected;
                    textViewCity.setText(stringCity);
                } else {
                    stringSpeciality = selected;
                    textViewSpeciality.setText(stringSpeciality);
                }
                setData();
                dialog.cancel();
            }
        });
        dialog.show();
    }
}
