/*
 * Shows one matrimony profile. onViewCreated binds the views, sizes the photo and then calls
 * setPersonalDetails, which looks up the record whose id the caller stored in the activity intent
 * under "MATRIMONY_ID" and fills the labels. The linked doctor's id and name are kept in fields,
 * so that tapping the doctor name can publish a Member and switch the host MainActivity to the
 * member description screen. The intent extra therefore has to be set before this fragment's view
 * is created. Each onResume resets the host's bars and sets the matrimony title.
 */
package com.quaratix.jdf.dashboard.doctor.matrimony.description;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaratix.jdf.MainActivity;
import com.quaratix.jdf.R;
import com.quaratix.jdf.beans.Member;
import com.quaratix.jdf.constants.IDashboard;
import com.quaratix.jdf.dao.doctor.DataSourceMatrimony;
import com.quaratix.jdf.helpers.RoundedImageView;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalDetailsFragment extends Fragment {

    private TextView textViewName, textViewDOB, textViewAge, textViewGender, textViewCity, textViewEducation, textViewOccupation, textViewRelation, textViewDoctorName;
    /**
     * Stays null if reading the record fails before DOCTOR_ID is reached, and the click listener
     * checks for that.
     */
    private String doctorId;
    private RoundedImageView imageViewImage;

    private DataSourceMatrimony dataSourceMatrimony;

    /**
     * Built from the same record as doctorId. It is only handed to Member when the doctor name is
     * tapped.
     */
    private Member member;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_personal_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        textViewName = (TextView) view.findViewById(R.id.tvPersonalDetailsName);
        textViewDOB = (TextView) view.findViewById(R.id.tvPersonalDetailsDOB);
        textViewAge = (TextView) view.findViewById(R.id.tvPersonalDetailsAge);
        textViewGender = (TextView) view.findViewById(R.id.tvPersonalDetailsGender);
        textViewCity = (TextView) view.findViewById(R.id.tvPersonalDetailsCity);
        textViewEducation = (TextView) view.findViewById(R.id.tvPersonalDetailsEducation);
        textViewOccupation = (TextView) view.findViewById(R.id.tvPersonalDetailsOccupation);
        textViewRelation = (TextView) view.findViewById(R.id.tvPersonalDetailsRelation);
        textViewDoctorName = (TextView) view.findViewById(R.id.tvPersonalDetailsDoctorName);

        imageViewImage = (RoundedImageView) view.findViewById(R.id.rivPersonalDetailsImage);

        // Width and height both come from the screen height, so the photo is square. For example,
        // a screen 1920 px tall gives 640 x 640 with integer division.
        imageViewImage.getLayoutParams().height = (getActivity().getResources().getDisplayMetrics().heightPixels)/3;
        imageViewImage.getLayoutParams().width = (getActivity().getResources().getDisplayMetrics().heightPixels)/3;

        // Has to be created before setPersonalDetails runs below, because that method uses it
        // straight away.
        dataSourceMatrimony = new DataSourceMatrimony(getActivity());
        textViewDoctorName.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
        textViewDoctorName.setLinksClickable(true);
        textViewDoctorName.setLinkTextColor(getActivity().getResources().getColor(R.color.colorPrimary));

        setPersonalDetails();
    }

    private void setPersonalDetails() {
        // The data source is opened only for this single lookup. The returned JSONObject is still
        // used after close.
        dataSourceMatrimony.open();
        JSONObject jsonObject = dataSourceMatrimony.getMatrimonyDataFromID(getActivity().getIntent().getStringExtra("MATRIMONY_ID"));
        dataSourceMatrimony.close();

        // getString throws on the first missing key. Labels after that key keep their layout text,
        // and doctorId and member stay unset. The exception is only printed.
        try {
            textViewName.setText(jsonObject.getString("MATRIMONY_NAME"));
            textViewAge.setText(jsonObject.getString("MATRIMONY_AGE"));
            textViewDOB.setText(jsonObject.getString("MATRIMONY_DOB"));
            // A gender code of "2" shows Female and "1" shows Male. Any other value leaves the
            // gender label unchanged.
            if(jsonObject.getString("MATRIMONY_GENDER").equals("2")){
                textViewGender.setText("Female");
            }else if(jsonObject.getString("MATRIMONY_GENDER").equals("1")){
                textViewGender.setText("Male");
            }
            textViewCity.setText(jsonObject.getString("MATRIMONY_CITY"));
            textViewEducation.setText(jsonObject.getString("MATRIMONY_EDUCATION"));
            textViewOccupation.setText(jsonObject.getString("MATRIMONY_OCCUPATION"));
            // For example, a relation of "Son" shows "Son of", and the doctor name label follows
            // it.
            textViewRelation.setText(jsonObject.getString("FAMILY_MEMBER_RELATION") + " of");
            textViewDoctorName.setText(jsonObject.getString("DOCTOR_NAME"));

            doctorId = jsonObject.getString("DOCTOR_ID");

            member = new Member();
            member.setId(jsonObject.getString("DOCTOR_ID"));
            member.setName(jsonObject.getString("DOCTOR_NAME"));

            // Picasso shows the loading spinner while the image is fetched and the failed drawable
            // if it cannot be loaded.
            Picasso.with(getActivity()).load(jsonObject.getString("MATRIMONY_IMAGE")).error(R.drawable.failed).placeholder(R.drawable.loading_spinner).into(imageViewImage);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Navigation happens only when a doctor id was read. The member is published through
        // Member's static instance before the switch, so it must be set first.
        textViewDoctorName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(doctorId != null && !doctorId.equals("")){
                    Member.setOurInstance(member);
                    ((MainActivity) getActivity()).switchFragments(IDashboard.MEMBER_DESCRIPTION);
                }
            }
        });
    }

    /**
     * Runs on every resume, including a return from the member screen, so the host's action bar,
     * FAB, toolbar, keyboard and title are set again each time. The casts require the host to be
     * MainActivity.
     */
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
