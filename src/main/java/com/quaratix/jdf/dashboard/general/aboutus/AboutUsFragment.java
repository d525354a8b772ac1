/*
 * Inflates a fixed About layout and, each time it becomes visible, sets the host activity's bars,
 * hides the FAB and keyboard, and sets the About title.
 */
package com.quaratix.jdf.dashboard.general.aboutus;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaratix.jdf.MainActivity;
import com.quaratix.jdf.R;

/**
 * Static "About JDF" screen that only inflates its layout.
 */
public class AboutUsFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about_us, container, false);
    }

    @Override
    public void onResume() {
        // The bars and title are set on every resume, so the screen looks the same whether it is
        // opened fresh or reached by going back.
        super.onResume();
        ((MainActivity) getActivity()).showActionBar();
        ((MainActivity) getActivity()).hideFab();
        ((MainActivity) getActivity()).hideToolBar();
        ((MainActivity) getActivity()).hideKeyBoard();
        ((MainActivity) getActivity()).setTitle(getActivity().getResources().getString(R.string.title_about_us));
    }
}
