/*
 * Lists search results. It reads the id list stored in the activity intent under "MATRIMONEY_LIST"
 * and either shows the no-data label or attaches a vertical list backed by MatrimonyAdapter. Each
 * onResume resets the host's bars and sets the matrimony title.
 */
package com.quaratix.jdf.dashboard.doctor.matrimony.list;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaratix.jdf.MainActivity;
import com.quaratix.jdf.R;

import java.util.ArrayList;

public class MatrimonyListingFragment extends Fragment {

    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;

    private ArrayList<String> arrayListMatrimonyIds;

    private TextView textViewNoData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_matrimony_listing, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.rvMatrimonyList);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        textViewNoData = (TextView) view.findViewById(R.id.tvMatrimonyListNoData);

        // The key, with its spelling, has to match the one the search screen writes before
        // switching here. An empty result shows only the no-data label.
        arrayListMatrimonyIds = getActivity().getIntent().getStringArrayListExtra("MATRIMONEY_LIST");
        if(arrayListMatrimonyIds.size() == 0){
            textViewNoData.setVisibility(View.VISIBLE);
        }else{
            textViewNoData.setVisibility(View.GONE);
            // The layout manager and adapter are attached only when there are results, so an empty
            // search leaves the RecyclerView with no adapter.
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(new MatrimonyAdapter(getActivity(), arrayListMatrimonyIds));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).showActionBar();
        ((MainActivity) getActivity()).hideFab();
        ((MainActivity) getActivity()).hideToolBar();
        ((MainActivity) getActivity()).hideKeyBoard();
        ((MainActivity) getActivity()).setTitle(getActivity().getResources().getString(R.string.title_matrimony));
    }

}
