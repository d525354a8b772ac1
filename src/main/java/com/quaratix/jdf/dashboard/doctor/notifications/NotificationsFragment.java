/*
 * Shows the list of general notifications. onViewCreated reads every general notification ID from
 * the data source once, then either reveals a no-data label or attaches a vertical linear layout
 * and a NotificationsAdapter, which fetches each notification's date and text by ID when its row
 * is bound. onResume sets up the host activity's bars, keyboard and title, and needs that host to
 * be MainActivity.
 */
package com.quaratix.jdf.dashboard.doctor.notifications;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaratix.jdf.MainActivity;
import com.quaratix.jdf.R;
import com.quaratix.jdf.dao.DataSourceNotification;

import java.util.ArrayList;

public class NotificationsFragment extends Fragment {

    private RecyclerView recyclerViewNotifications;
    private LinearLayoutManager linearLayoutManager;
    private TextView textViewNoData;

    private DataSourceNotification dataSourceNotification;
    /**
     * IDs loaded once per view creation; the same list object is passed to the adapter, which
     * reads its size and entries.
     */
    private ArrayList<String> notificationIds;

    public NotificationsFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notifications, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerViewNotifications = (RecyclerView)view.findViewById(R.id.rvNotifications);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        textViewNoData = (TextView)view.findViewById(R.id.tvNotificationsNoData);

        dataSourceNotification = new DataSourceNotification(getActivity());
        // The source is opened only for this one query and closed straight after.
        dataSourceNotification.open();
        notificationIds = dataSourceNotification.getAllGeneralNotificationIds();
        dataSourceNotification.close();

        // With no IDs the label is shown and the RecyclerView gets neither layout manager nor
        // adapter, so it stays empty.
        if (notificationIds.size() == 0) {
            textViewNoData.setVisibility(View.VISIBLE);
        } else {
            textViewNoData.setVisibility(View.GONE);
            recyclerViewNotifications.setLayoutManager(linearLayoutManager);

            recyclerViewNotifications.setAdapter(new NotificationsAdapter(getActivity(), notificationIds));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).showActionBar();
        ((MainActivity) getActivity()).hideFab();
        ((MainActivity) getActivity()).hideToolBar();
        ((MainActivity) getActivity()).hideKeyBoard();
        ((MainActivity) getActivity()).setTitle(getActivity().getResources().getString(R.string.menu_notifications));
    }
}
