/*
 * Shows received notifications as a vertical list. When the view is created, it loads all matching
 * ids from the notification store once and passes them to MessagesAdapter, which fetches each
 * row's details. With no ids, only the empty-state text is shown and the list gets no adapter. On
 * resume it configures the host MainActivity's bars, title and floating action button, and records
 * which screen owns that button.
 */
package com.quaratix.jdf.dashboard.doctor.messages;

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
import com.quaratix.jdf.constants.IDashboard;
import com.quaratix.jdf.dao.DataSourceNotification;

import java.util.ArrayList;

/**
 *
 * This class extends {@link Fragment}, and shows received messages.
 */
public class MessagesFragment extends Fragment {

    private RecyclerView recyclerViewMessages;
    private LinearLayoutManager linearLayoutManager;
    private DataSourceNotification dataSourceNotification;
    private TextView textViewNoData;
    private ArrayList<String> notificationIds;

    @Override
    public View onCreateView(LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_messages , container , false);
    }

    @Override
    public void onViewCreated(View view , Bundle savedInstanceState) {
        super.onViewCreated(view , savedInstanceState);

        recyclerViewMessages = (RecyclerView) view.findViewById(R.id.rvMessages);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        textViewNoData = (TextView) view.findViewById(R.id.tvMessagesNoData);

        // Initializing objects for fetching data.
        dataSourceNotification = new DataSourceNotification(getActivity());
        dataSourceNotification.open();
        // Read only here, so notifications stored while this view stays alive appear only after
        // the view is recreated.
        notificationIds = dataSourceNotification.getAllD2DNotificationIds(); // Getting all notification Ids.
        dataSourceNotification.close();

        // Loading all notifications.
        if(notificationIds.size() == 0) {
            textViewNoData.setVisibility(View.VISIBLE);
        } else {
            textViewNoData.setVisibility(View.GONE);
            // The layout manager and adapter are attached only when there is data; with zero ids
            // the RecyclerView gets neither.
            recyclerViewMessages.setLayoutManager(linearLayoutManager);
            recyclerViewMessages.setAdapter(new MessagesAdapter(getActivity() , notificationIds));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).showActionBar();
        ((MainActivity) getActivity()).showFab();
        ((MainActivity) getActivity()).hideToolBar();
        ((MainActivity) getActivity()).hideKeyBoard();

        ((MainActivity) getActivity()).setTitle(getActivity().getResources().getString(R.string.title_messages));
        ((MainActivity) getActivity()).setFabIcon(R.drawable.ic_send_notification);
        // Stores IDashboard.MESSAGES in a static field of MainActivity that other screens also
        // write; each resume overwrites it, so the last resumed screen's value is the one that
        // remains.
        MainActivity.floatingActionButtonFunction = IDashboard.MESSAGES;
    }
}
