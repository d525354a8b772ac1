/*
 * Shows a fixed services layout. Each time it resumes, it sets up the hosting MainActivity: it
 * shows the action bar, hides the floating button, toolbar and keyboard, and sets the services
 * title. The host must be a MainActivity, or the casts fail.
 */
package com.quaratix.jdf.dashboard.general.services;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaratix.jdf.MainActivity;
import com.quaratix.jdf.R;

public class ServicesByJDFFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_services_by_jdf,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        // This runs in onResume rather than onCreateView, so the bars and title are reset every
        // time the fragment comes back to the front.
        super.onResume();
        ((MainActivity) getActivity()).showActionBar();
        ((MainActivity) getActivity()).hideFab();
        ((MainActivity) getActivity()).hideToolBar();
        ((MainActivity) getActivity()).hideKeyBoard();
        ((MainActivity) getActivity()).setTitle(getActivity().getResources().getString(R.string.title_services));
    }
}
