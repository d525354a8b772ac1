/*
 * Lists committee members read from the local database. onViewCreated opens the data source, reads
 * all rows into beans and closes it. It then shows either a no-members message or a RecyclerView
 * backed by CommitteeAdapter. The rows are read once per view creation, so rows stored later
 * appear only after the view is rebuilt. onResume sets the host's bars and title every time the
 * screen comes back.
 */
package com.quaratix.jdf.dashboard.doctor.committee;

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
import com.quaratix.jdf.beans.Committee;
import com.quaratix.jdf.constants.IErrors;
import com.quaratix.jdf.dao.doctor.DataSourceCommitteeMember;

import java.util.ArrayList;

/**
 * The committee members stored by the doctor sync (DownloadIntentServiceDoctor).
 */
public class CommitteeFragment extends Fragment {

    private RecyclerView recyclerViewCommittee;
    private TextView textViewNoCommittee;
    /**
     * Created for each view with the activity as context; open must come before any read, and
     * close follows right after.
     */
    private DataSourceCommitteeMember dataSourceCommitteeMember;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_committee, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerViewCommittee = (RecyclerView) view.findViewById(R.id.rvCommittee);
        textViewNoCommittee = (TextView) view.findViewById(R.id.tvCommitteeNoMembers);
        dataSourceCommitteeMember = new DataSourceCommitteeMember(getActivity());

        dataSourceCommitteeMember.open();
        // Read completely before close, so the adapter works on an in-memory list and not on an
        // open database.
        ArrayList<Committee> committees = dataSourceCommitteeMember.getAllDataInBean();
        dataSourceCommitteeMember.close();

        // No rows hides the list and shows the message; otherwise the reverse, so exactly one of
        // the two is visible.
        if (committees.size() == 0) {
            textViewNoCommittee.setText(IErrors.NO_COMMITTEE_MEMBERS);
            textViewNoCommittee.setVisibility(View.VISIBLE);
            recyclerViewCommittee.setVisibility(View.GONE);
        } else {
            textViewNoCommittee.setVisibility(View.GONE);
            recyclerViewCommittee.setVisibility(View.VISIBLE);
            recyclerViewCommittee.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerViewCommittee.setAdapter(new CommitteeAdapter(getActivity(), committees));
        }
    }

    @Override
    public void onResume() {
        // Needs MainActivity as host; repeated on every resume because other screens change these
        // settings.
        super.onResume();
        ((MainActivity) getActivity()).showActionBar();
        ((MainActivity) getActivity()).hideFab();
        ((MainActivity) getActivity()).hideToolBar();
        ((MainActivity) getActivity()).hideKeyBoard();
        ((MainActivity) getActivity()).setTitle(getActivity().getResources().getString(R.string.title_committee));
    }
}
