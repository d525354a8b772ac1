/*
 * Shows the patient's appointment requests in a vertical list, reusing the emergency contact
 * layout and its RecyclerView. onViewCreated loads every request from
 * DataSourceMyAppointmentRequests in one pass and hands them to MyAppointmentRequestsAdapter.
 * onResume sets up the MainActivity bars and title each time the screen comes back.
 */
package com.quaratix.jdf.dashboard.patient.myappointments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaratix.jdf.MainActivity;
import com.quaratix.jdf.R;
import com.quaratix.jdf.dao.patient.DataSourceMyAppointmentRequests;

public class MyAppointmentRequestsFragment extends Fragment {
    private RecyclerView recyclerViewAppointmentRequests;
    private LinearLayoutManager linearLayoutManager;
    private DataSourceMyAppointmentRequests dataSourceMyAppointmentRequests;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_emergency_contact, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerViewAppointmentRequests = (RecyclerView) view.findViewById(R.id.rvEmergencyContact);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        dataSourceMyAppointmentRequests = new DataSourceMyAppointmentRequests(getActivity());
        // The source must be open while getAllData runs; it is closed once the adapter holds the
        // returned list, so rows are read here once and not during scrolling.
        dataSourceMyAppointmentRequests.open();
        recyclerViewAppointmentRequests.setLayoutManager(linearLayoutManager);
        recyclerViewAppointmentRequests.setAdapter(new MyAppointmentRequestsAdapter(getActivity(), dataSourceMyAppointmentRequests.getAllData()));
        dataSourceMyAppointmentRequests.close();
    }

    @Override
    public void onResume() {
        // Repeated on every resume so returning from another screen restores this screen's bars
        // and title; the casts require a MainActivity host.
        super.onResume();
        ((MainActivity) getActivity()).showActionBar();
        ((MainActivity) getActivity()).hideFab();
        ((MainActivity) getActivity()).hideToolBar();
        ((MainActivity) getActivity()).hideKeyBoard();
        ((MainActivity) getActivity()).setTitle(getActivity().getResources().getString(R.string.title_my_appointment_requests));
    }
}
