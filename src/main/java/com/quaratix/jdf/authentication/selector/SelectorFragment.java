/*
 * Start screen where the user picks whether they are a doctor or a patient before logging in. Each
 * of the two images takes a quarter of the screen height. A tap records the choice as the
 * USER_TYPE extra on the host activity's intent and then switches to the login screen. Other
 * screens, such as verification, read the type back from that same intent.
 */
package com.quaratix.jdf.authentication.selector;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quaratix.jdf.MainActivity;
import com.quaratix.jdf.R;
import com.quaratix.jdf.constants.IConstants;
import com.quaratix.jdf.constants.IDashboard;

public class SelectorFragment extends Fragment{

    private ImageView imageViewDoctor,imageViewPatient;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_selector,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imageViewDoctor = (ImageView) view.findViewById(R.id.ivSelectorDoctor);
        imageViewPatient = (ImageView) view.findViewById(R.id.ivSelectorPatient);

        // The height is set before the first layout pass, so each image gets a quarter of the
        // screen height in pixels. For example, a 1920 px tall display gives 480 px per image.
        imageViewDoctor.getLayoutParams().height = getActivity().getResources().getDisplayMetrics().heightPixels/4;
        imageViewPatient.getLayoutParams().height = getActivity().getResources().getDisplayMetrics().heightPixels/4;

        imageViewDoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra must be stored before the switch, because the next screens read
                // USER_TYPE from getActivity().getIntent() when they build their requests.
                getActivity().getIntent().putExtra(IConstants.USER_TYPE,IConstants.USER_TYPE_DOCTOR);
                ((MainActivity)getActivity()).switchFragments(IDashboard.LOGIN);
            }
        });

        imageViewPatient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getIntent().putExtra(IConstants.USER_TYPE,IConstants.USER_TYPE_PATIENT);
                ((MainActivity)getActivity()).switchFragments(IDashboard.LOGIN);
            }
        });
    }

    /**
     * This runs on every resume, including a return via the back stack, so the bars, button and
     * keyboard stay hidden whenever this screen is shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).hideActionBar();
        ((MainActivity) getActivity()).hideFab();
        ((MainActivity) getActivity()).hideToolBar();
        ((MainActivity) getActivity()).hideKeyBoard();
    }
}
