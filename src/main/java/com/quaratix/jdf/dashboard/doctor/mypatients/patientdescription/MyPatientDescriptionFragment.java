/*
 * Displays the profile of the patient held in the shared Patient singleton (getOurInstance()).
 * Once the view is inflated, onViewCreated finds each field, sizes and loads the profile image
 * with Picasso, then copies the name, date of birth, mobile number, email, city and gender from
 * the singleton into the views. The singleton must already hold the chosen patient before this
 * view is created, since every value shown is read from it at that moment and never refreshed.
 */
package com.quaratix.jdf.dashboard.doctor.mypatients.patientdescription;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quaratix.jdf.R;
import com.quaratix.jdf.beans.Patient;
import com.quaratix.jdf.helpers.RoundedImageView;
import com.squareup.picasso.Picasso;

public class MyPatientDescriptionFragment extends Fragment {

    private TextInputLayout textInputLayoutFirstName;
    private TextInputLayout textInputLayoutDOB;
    private TextInputLayout textInputLayoutMobileNumber;
    private TextInputLayout textInputLayoutEmail;
    private TextInputLayout textInputLayoutCity;

    private EditText editTextFirstName;
    private EditText editTextDOB;
    private EditText editTextMobileNumber;
    private EditText editTextEmail;
    private EditText editTextCity;

    private RadioButton radioButtonFemale;
    private RadioButton radioButtonMale;
    private TextView textViewPatientName;
    private RoundedImageView roundedImageViewProfileImage;

    /**
     * Side length in pixels of the square profile image, zero until onViewCreated computes it from
     * the screen height.
     */
    int height = 0;

    public MyPatientDescriptionFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_patient_description, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        textInputLayoutFirstName = (TextInputLayout) view.findViewById(R.id.tilPatientDescriptionFirstName);
        textInputLayoutDOB = (TextInputLayout) view.findViewById(R.id.tilPatientDescriptionDOB);
        textInputLayoutMobileNumber = (TextInputLayout) view.findViewById(R.id.tilPatientDescriptionMobileNumber);
        textInputLayoutEmail = (TextInputLayout) view.findViewById(R.id.tilPatientDescriptionEmailID);
        textInputLayoutCity = (TextInputLayout) view.findViewById(R.id.tilPatientDescriptionCity);

        editTextFirstName = (EditText) view.findViewById(R.id.etPatientDescriptionFirstName);
        editTextDOB = (EditText) view.findViewById(R.id.etPatientDescriptionDOB);
        editTextMobileNumber = (EditText) view.findViewById(R.id.etPatientDescriptionMobileNumber);
        editTextEmail = (EditText) view.findViewById(R.id.etPatientDescriptionEmailID);
        editTextCity = (EditText) view.findViewById(R.id.etPatientDescriptionCity);

        radioButtonFemale = (RadioButton) view.findViewById(R.id.rbPatientDescriptionFemale);
        radioButtonMale = (RadioButton) view.findViewById(R.id.rbPatientDescriptionMale);

        textViewPatientName = (TextView) view.findViewById(R.id.tvPatientDescriptionName);
        roundedImageViewProfileImage = (RoundedImageView) view.findViewById(R.id.rivPatientDescriptionImage);
        roundedImageViewProfileImage.getLayoutParams().height = getActivity().getResources().getDisplayMetrics().heightPixels / 4;
        // One sixth of the display height in pixels, e.g. a 1920 px tall screen gives 320; the
        // same value is the Picasso resize target and the view's width and height, so the image is
        // shown square.
        height = getActivity().getResources().getDisplayMetrics().heightPixels / 6;

        textViewPatientName.setText(Patient.getOurInstance().getFirstName());
        // Picasso loads the patient's image asynchronously, scales it to height by height, shows
        // the loading spinner until it arrives and the failed drawable if the load errors.
        Picasso.with(getActivity()).load(Patient.getOurInstance().getImage()).resize(height, height).
                placeholder(getResources().getDrawable(R.drawable.loading_spinner)).
                error(getResources().getDrawable(R.drawable.failed)).
                into(roundedImageViewProfileImage);
        // The final layout size is set after the load request, so the view ends up height by
        // height, e.g. 320 by 320 on the screen above.
        roundedImageViewProfileImage.getLayoutParams().height = height;
        roundedImageViewProfileImage.getLayoutParams().width = height;

        /**
         * Set Values for editTexts
         */
        editTextFirstName.setText(Patient.getOurInstance().getFirstName());
        editTextDOB.setText(Patient.getOurInstance().getDob());
        editTextMobileNumber.setText(Patient.getOurInstance().getMobileNumber());
        editTextEmail.setText(Patient.getOurInstance().getEmailId());
        editTextCity.setText(Patient.getOurInstance().getCity());

        // Gender is stored as a code string: "1" checks the male button, "2" the female one, and
        // any other value leaves both unchecked.
        if(Patient.getOurInstance().getGender().equals("1")){
            radioButtonMale.setChecked(true);
        }else if(Patient.getOurInstance().getGender().equals("2")){
            radioButtonFemale.setChecked(true);
        }
        // Making the radio buttons unclickable keeps the shown gender from being changed by a tap;
        // the name label and image are disabled as well.
        radioButtonFemale.setClickable(false);
        radioButtonMale.setClickable(false);
        textViewPatientName.setEnabled(false);
        roundedImageViewProfileImage.setEnabled(false);

    }
}
