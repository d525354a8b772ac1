/*
 * Shows the logged-in doctor's ID card. onCreateView inflates the layout; onViewCreated finds the
 * views and fills them once from the shared DoctorUser instance. onResume sets the host's action
 * bar, FAB, toolbar, keyboard and title each time the screen comes back. Changes to DoctorUser
 * after the view is built are not shown until the view is recreated. The host must be
 * MainActivity, because onResume casts to it.
 */
package com.quaratix.jdf.dashboard.doctor.certificate;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaratix.jdf.MainActivity;
import com.quaratix.jdf.R;
import com.quaratix.jdf.beans.DoctorUser;
import com.squareup.picasso.Picasso;

/**
 * The logged-in doctor's ID card, drawn from the DoctorUser instance.
 */
public class CertificateFragment extends Fragment {

    private ImageView imageViewImage;
    private TextView textViewName, textViewUniqueId, textViewMCRNumber, textViewSpeciality, textViewCity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_certificate, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imageViewImage = (ImageView) view.findViewById(R.id.rivCertificateImage);
        textViewName = (TextView) view.findViewById(R.id.tvCertificateName);
        textViewUniqueId = (TextView) view.findViewById(R.id.tvCertificateUniqueId);
        textViewMCRNumber = (TextView) view.findViewById(R.id.tvCertificateMCRNumber);
        textViewSpeciality = (TextView) view.findViewById(R.id.tvCertificateSpeciality);
        textViewCity = (TextView) view.findViewById(R.id.tvCertificateCity);

        DoctorUser doctorUser = DoctorUser.getOurInstance();
        // The photo is a square one fifth of the screen height: on a screen 1920 pixels high that
        // is 384 by 384. The same size goes to resize, so the bitmap matches the view.
        int imageHeight = getActivity().getResources().getDisplayMetrics().heightPixels / 5;
        imageViewImage.getLayoutParams().height = imageHeight;
        imageViewImage.getLayoutParams().width = imageHeight;
        // The stored image is already the full URL (IMAGE_PATH + file), as LoginFragment saves it.
        Picasso.with(getActivity()).load(doctorUser.getImage()).placeholder(R.drawable.loading_spinner).error(R.drawable.failed).resize(imageHeight, imageHeight).centerCrop().into(imageViewImage);

        // Built by concatenation, so an empty last name leaves a trailing space after the first
        // name.
        textViewName.setText("Dr. " + doctorUser.getFirstName() + " " + doctorUser.getLastName());
        textViewUniqueId.setText(doctorUser.getUniqueId());
        textViewMCRNumber.setText(doctorUser.getMedicalCounselRegistrationNumber());
        textViewSpeciality.setText(doctorUser.getSpeciality());
        textViewCity.setText(doctorUser.getCity());
    }

    @Override
    public void onResume() {
        // Runs on every return to this screen, so it restores bar and title settings that other
        // fragments changed.
        super.onResume();
        ((MainActivity) getActivity()).showActionBar();
        ((MainActivity) getActivity()).hideFab();
        ((MainActivity) getActivity()).hideToolBar();
        ((MainActivity) getActivity()).hideKeyBoard();
        ((MainActivity) getActivity()).setTitle(getActivity().getResources().getString(R.string.title_certificate));
    }
}
