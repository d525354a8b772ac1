/*
 * Builds the home screen's two-column menu grid, choosing its adapter from the login status and
 * user type stored in the default shared preferences. When no one is logged in it shows the
 * general menu and a login strip, which asks the host `MainActivity` to switch to the selector
 * screen. `onViewCreated` decides what is shown, and `onResume` sets up the host's action bar,
 * title, toolbar, FAB and keyboard, so this fragment only works inside `MainActivity`.
 */
package com.quaratix.jdf;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quaratix.jdf.constants.IConstants;
import com.quaratix.jdf.constants.IDashboard;
import com.quaratix.jdf.dashboard.doctor.home.DoctorHomeAdapter;
import com.quaratix.jdf.dashboard.general.home.HomeAdapter;
import com.quaratix.jdf.dashboard.patient.home.PatientHomeAdapter;

public class HomeFragment extends Fragment {

    private RecyclerView recyclerViewMenu;
    private GridLayoutManager gridLayoutManager;
    private LinearLayout linearLayoutLoginButton;
    private SharedPreferences sharedPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // MENU
        recyclerViewMenu = (RecyclerView) view.findViewById(R.id.rvHomeMenu);
        // A single two-column manager is made here and attached by whichever branch below sets an
        // adapter.
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);

        // LOGIN BUTTON
        linearLayoutLoginButton = (LinearLayout) view.findViewById(R.id.llHomeLogin);
        // The login strip is one fifth of the screen height, so a 1920 px tall display gives it
        // 384 px.
        linearLayoutLoginButton.getLayoutParams().height = getResources().getDisplayMetrics().heightPixels / 5;
        // The strip starts hidden, and only the logged-out branch makes it visible again.
        linearLayoutLoginButton.setVisibility(View.GONE);

        // LOGIN STATUS
        if (getPreferences("LOGIN_STATUS").equals("0")) {
            recyclerViewMenu.setLayoutManager(gridLayoutManager);
            recyclerViewMenu.setAdapter(new HomeAdapter(getActivity(), IConstants.HOME_MENU_NAMES, IConstants.HOME_MENU_ICONS));
            linearLayoutLoginButton.setVisibility(View.VISIBLE);
        } else {
            // Any `USER_TYPE` other than "1" or "2", including the "0" fallback, matches no
            // branch, so the grid gets no layout manager or adapter and stays empty.
            if (getPreferences("USER_TYPE").equals("1")) {
                recyclerViewMenu.setLayoutManager(gridLayoutManager);
                recyclerViewMenu.setAdapter(new DoctorHomeAdapter(getActivity(), IConstants.DOCTOR_MENU_NAMES, IConstants.DOCTOR_MENU_ICONS));
            } else if (getPreferences("USER_TYPE").equals("2")) {
                recyclerViewMenu.setLayoutManager(gridLayoutManager);
                recyclerViewMenu.setAdapter(new PatientHomeAdapter(getActivity(), IConstants.PATIENT_MENU_NAMES, IConstants.PATIENT_MENU_ICONS));
            }

        }

        // CLICK
        linearLayoutLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).switchFragments(IDashboard.SELECTOR);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).showActionBar();
        ((MainActivity) getActivity()).setTitle("JDF");
        ((MainActivity) getActivity()).hideFab();
        ((MainActivity) getActivity()).showToolBar();
        ((MainActivity) getActivity()).hideKeyBoard();
    }

    /**
     * The preferences object is fetched once and then reused. The first call needs the fragment to
     * be attached, because it reads `getActivity()`. Any key that has not been stored returns "0".
     */
    public String getPreferences(String key) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        }
        return sharedPreferences.getString(key, "0");
    }
}
