/*
 * Shows one member's profile by posting the id held in the Member singleton to a description
 * endpoint and filling the views from the JSON reply. Clinics come from the local
 * DataSourceClinics table. Family members are fetched over the network, written into
 * DataSourceMembersFamily and read back through an adapter, and that fetch starts only after the
 * description request has finished. Login status and user type, read from default shared
 * preferences with "0" as the fallback, decide which sections and buttons appear and which
 * appointment fields are asked for. The call and messaging icons use the mobile number from the
 * description reply, and the messaging path first adds the member to the phone's contacts, with
 * runtime permission results coming back through onRequestPermissionsResult.
 */
package com.quaratix.jdf.dashboard.general.members.description;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quaratix.jdf.MainActivity;
import com.quaratix.jdf.R;
import com.quaratix.jdf.beans.Member;
import com.quaratix.jdf.beans.PatientUser;
import com.quaratix.jdf.constants.IConstants;
import com.quaratix.jdf.constants.IDashboard;
import com.quaratix.jdf.dao.DataSourceClinics;
import com.quaratix.jdf.dao.doctor.DataSourceMembersFamily;
import com.quaratix.jdf.dashboard.general.members.MembersFragment;
import com.quaratix.jdf.helpers.Validations;
import com.quaratix.jdf.helpers.volley.AppController;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every network callback checks getActivity() for null before touching views, because a Volley
 * reply can arrive after the fragment has been detached. All host calls cast the activity to
 * MainActivity, so the host must be a MainActivity for those casts to succeed.
 */
public class MembersDescriptionFragment extends Fragment {

    /**
     * Builder and dialog for the appointment popup. alertDialog is kept as a field so that both
     * the popup's cancel button and a successful appointment reply can dismiss the same instance.
     * It stays null until showEnterDetailsPopup has run.
     */
    private AlertDialog.Builder builder;
    private AlertDialog alertDialog;
    /**
     * Side length, in pixels, of the square profile image, set to one fifth of the screen height.
     * It is also the resize target passed to Picasso, so the loaded bitmap matches the view. It
     * stays zero until onViewCreated sets it.
     */
    int imageHeight=0;

    private LinearLayoutManager linearLayoutManagerClinic, linearLayoutManagerFamilyMembers;
    /**
     * Fetched lazily by getPreferences on first use and cached after that.
     */
    private SharedPreferences sharedPreferences;
    private DataSourceClinics dataSourceClinics;
    private DataSourceMembersFamily dataSourceMembersFamily;

    private TextView textViewName, textViewTagline, textViewNoFamilyMembers, textViewFamilyMembersTitle, textViewNoCLinics;
    private EditText editTextGraduation, editTextPostGraduation, editTextSpeciality, editTextMCRNumber, editTextServicesOffered, editTextMobileNumber, editTextCity, editTextEmail, editTextDOB;
    private ImageView imageViewImage, imageViewCall, imageViewWhatsapp;
    private RelativeLayout relativeLayoutHeader, relativeLayoutMobileDetails;
    private Button buttonRequestAppointment;
    private RecyclerView recyclerViewFamilyMembers, recyclerViewClinics;

    /**
     * Member's mobile number as sent in the description reply. It stays null until that reply
     * arrives. The call icon and the messaging icon both read it, so each acts on whatever value
     * is here at the moment of the tap.
     */
    private String memberMobileNumber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up in onViewCreated rather than here, so this only inflates the layout
        // without attaching it to the container.
        return inflater.inflate(R.layout.fragment_members_description, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        textViewName=(TextView)view.findViewById(R.id.tvMemberDescriptionName);
        textViewTagline=(TextView)view.findViewById(R.id.tvMemberDescriptionTagline);
        editTextGraduation=(EditText)view.findViewById(R.id.etMemberDescriptionGraduataion);
        editTextPostGraduation=(EditText)view.findViewById(R.id.etMemberDescriptionPostGraduataion);
        editTextSpeciality=(EditText)view.findViewById(R.id.etMemberDescriptionSpeciality);
        editTextMCRNumber=(EditText)view.findViewById(R.id.etMemberDescriptionMCRNo);
        editTextServicesOffered=(EditText)view.findViewById(R.id.etMemberDescriptionServicesOffered);
        editTextMobileNumber=(EditText)view.findViewById(R.id.etMemberDescriptionMobileNumber);
        editTextCity=(EditText)view.findViewById(R.id.etMemberDescriptionCity);
        editTextEmail=(EditText)view.findViewById(R.id.etMemberDescriptionEmail);
        editTextDOB=(EditText)view.findViewById(R.id.etMemberDescriptionDOB);
        imageViewImage=(ImageView) view.findViewById(R.id.ivMemberDescriptionImage);
        relativeLayoutHeader=(RelativeLayout)view.findViewById(R.id.rlMemberDescriptionHeader);
        buttonRequestAppointment=(Button)view.findViewById(R.id.btMemberDescriptionBookAppointment);
        relativeLayoutMobileDetails=(RelativeLayout)view.findViewById(R.id.rlMemberDescriptionMobileDetails);
        imageViewCall=(ImageView)view.findViewById(R.id.ivMemberDescriptionCall);
        imageViewWhatsapp=(ImageView)view.findViewById(R.id.ivMemberDescriptionWhatsapp);
        textViewNoCLinics=(TextView)view.findViewById(R.id.tvMemberDescriptionNoClinics);
        recyclerViewClinics=(RecyclerView)view.findViewById(R.id.rvMemberDescriptionClinics);
        // The layout managers and data sources are tied to the current activity context. The data
        // sources are opened and closed around every use rather than held open.
        linearLayoutManagerClinic = new LinearLayoutManager(getActivity());
        dataSourceClinics = new DataSourceClinics(getActivity());
        // Starts hidden; the clinic check further down decides whether it is shown.
        textViewNoCLinics.setVisibility(View.GONE);

        textViewFamilyMembersTitle=(TextView)view.findViewById(R.id.tvMemberDescriptionFamilyMembersTitle);
        textViewNoFamilyMembers=(TextView)view.findViewById(R.id.tvMemberDescriptionNoFamilyMembers);
        recyclerViewFamilyMembers=(RecyclerView)view.findViewById(R.id.rvMemberDescriptionFamilyMembers);
        linearLayoutManagerFamilyMembers = new LinearLayoutManager(getActivity());
        dataSourceMembersFamily = new DataSourceMembersFamily(getActivity());
        // Stays hidden until setDoctorFamilyData finds an empty table.
        textViewNoFamilyMembers.setVisibility(View.GONE);
        // Both sizes come from the screen height with integer division. For example, a
        // 2000-pixel-tall screen gives an image of 400 by 400 pixels and a header 666 pixels high,
        // because 2000/3 truncates.
        imageHeight=getActivity().getResources().getDisplayMetrics().heightPixels/5;
        relativeLayoutHeader.getLayoutParams().height= getActivity().getResources().getDisplayMetrics().heightPixels/3;
        imageViewImage.getLayoutParams().height=imageHeight;
        imageViewImage.getLayoutParams().width=imageHeight;
        MembersFragment.isFirstTime=false;

        // Both preferences fall back to "0", so a user who has never logged in lands in the else
        // branch. With status "1" and type "1", the appointment button is hidden and the date of
        // birth is shown. Every other combination shows the button and hides both the family
        // section and the date of birth.
        if(getPreferences("LOGIN_STATUS").equals("1") && getPreferences("USER_TYPE").equals("1")){
            buttonRequestAppointment.setVisibility(View.GONE);
            editTextDOB.setVisibility(View.VISIBLE);
        }else {
            buttonRequestAppointment.setVisibility(View.VISIBLE);
            textViewFamilyMembersTitle.setVisibility(View.GONE);
            recyclerViewFamilyMembers.setVisibility(View.GONE);
            textViewNoFamilyMembers.setVisibility(View.GONE);
            editTextDOB.setVisibility(View.GONE);
        }

        // Shows the locally known name at once. The description reply later replaces it with "Dr.
        // " followed by the first and last name.
        textViewName.setText(Member.getOurInstance().getName());
        // Runs asynchronously. The clinic list below is built from local data and does not wait
        // for this request.
        getDescription();
        dataSourceClinics.open();
        // The clinic ids for this member are queried twice while the data source is open: once for
        // the emptiness test and once for the adapter. An empty result shows the no-clinics text
        // and leaves the recycler without an adapter.
        if(dataSourceClinics.getAllClinicIdsFromDoctorId(Member.getOurInstance().getId()).size()==0){
            textViewNoCLinics.setVisibility(View.VISIBLE);
        }else{
            textViewNoCLinics.setVisibility(View.GONE);
            recyclerViewClinics.setLayoutManager(linearLayoutManagerClinic);
            recyclerViewClinics.setAdapter(new DoctorClinicAdapter(getActivity(),dataSourceClinics.getAllClinicIdsFromDoctorId(Member.getOurInstance().getId())));
        }
        // Closed right after the adapter is created; DoctorClinicAdapter reopens it for each row
        // it binds.
        dataSourceClinics.close();

        buttonRequestAppointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEnterDetailsPopup();
            }
        });

        // Asks for confirmation before dialing. ACTION_DIAL only opens the dialer with the number
        // filled in and never places the call itself, so no call permission is involved. The
        // chooser lets the user pick among dialer apps.
        imageViewCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(getActivity()).create();
                alertDialog.setTitle("Call JDF Member");
                alertDialog.setMessage("Are you sure you want to call "+Member.getOurInstance().getName());
                // The framework AlertDialog button constants are the DialogInterface values, so
                // they also select the positive and negative buttons of this support-library
                // dialog.
                alertDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE,"Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + memberMobileNumber));
                        getActivity().startActivity(Intent.createChooser(intent, "Call JDF Member"));
                    }
                });
                alertDialog.setButton(android.app.AlertDialog.BUTTON_NEGATIVE,"No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });

        // When the number is not yet a contact, this tap only adds it and shows the progress
        // indicator for 1.5 seconds. The chat opens on a later tap, once the lookup finds the
        // contact. From Build.VERSION_CODES.M on, a missing read permission also makes the lookup
        // return false, so the add path runs in that case too.
        imageViewWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // WhatsApp needs the number in the phonebook first
                if(!checkIfContactExists(memberMobileNumber)){
                    addToPhoneContact(Member.getOurInstance().getName(), memberMobileNumber, getActivity());
                    ((MainActivity)getActivity()).showProgress();
                    // The Handler is created on the main thread, where this listener runs. The
                    // delayed runnable does nothing except hide the progress indicator.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((MainActivity)getActivity()).hideProgress();
                        }
                    },1500);
                }else{
                    openWhatsAppContact(memberMobileNumber);
                }
            }
        });
    }

    /**
     * Posts DOCTOR_ID to the description endpoint and fills the profile from the reply. Whether
     * the request succeeds, fails to parse or fails on the network, a logged-in user of type "1"
     * then gets getFamilyMembersForDoctor. The two requests therefore run one after the other and
     * never overlap.
     */
    private void getDescription(){

        final StringRequest stringRequest=new StringRequest(Request.Method.POST, "https://backend.example/JDF/mobile/DoctorMobile/DoctorDescList", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getActivity() == null) {
                    return;
                }
                try{
                    JSONObject jsonObject=new JSONObject(response);
                    // Only statuses 0 and 1 are handled. Any other value skips the switch and
                    // leaves the views as they were, and the finally block still runs.
                    switch(jsonObject.getInt("RESPONSE_STATUS")){
                        case 0: ((MainActivity)getActivity()).showMessage("Some error occurred");
                            break;
                        // The image URL is a plain concatenation of IMAGE_PATH and DOCTOR_IMAGE,
                        // so any separator has to be part of one of those strings. The bitmap is
                        // resized to an imageHeight square and center-cropped, with a spinner
                        // drawable shown while loading and a failure drawable on error. A missing
                        // key in any getString below throws, and the fields after it stay
                        // unfilled.
                        case 1: Picasso.with(getActivity()).load(jsonObject.getString("IMAGE_PATH")+jsonObject.getString("DOCTOR_IMAGE")).placeholder(R.drawable.loading_spinner).error(R.drawable.failed).resize(imageHeight,imageHeight).centerCrop().into(imageViewImage);
                            textViewName.setText("Dr. "+jsonObject.getString("DOCTOR_FIRST_NAME")+" "+jsonObject.getString("DOCTOR_LAST_NAME"));
                            editTextGraduation.setText(jsonObject.getString("DOCTOR_GRADUATION"));
                            editTextPostGraduation.setText(jsonObject.getString("DOCTOR_POST_GRADUATION"));
                            editTextMCRNumber.setText(jsonObject.getString("DOCTOR_MCR_NUMBER"));
                            editTextServicesOffered.setText(jsonObject.getString("DOCTOR_SERVICES_OFFERED"));
                            // Stored in the field as well as displayed, because the call and
                            // messaging listeners read the field when tapped.
                            memberMobileNumber=jsonObject.getString("DOCTOR_MOBILE");
                            editTextMobileNumber.setText(memberMobileNumber);
                            editTextEmail.setText(jsonObject.getString("DOCTOR_EMAIL"));
                            textViewTagline.setText(jsonObject.getString("DOCTOR_SPECIALITY"));
                            editTextSpeciality.setText(jsonObject.getString("DOCTOR_SPECIALITY"));
                            editTextCity.setText(jsonObject.getString("DOCTOR_CITY"));
                            editTextDOB.setText(jsonObject.getString("DOCTOR_BIRTH_DATE"));
                            // Only the value "1" changes visibility here: the mobile details row
                            // is shown for a logged-in type "1" user and hidden for everyone else.
                            // Any other value leaves the row as the layout declared it.
                            if(jsonObject.getString("IS_MOBILE_HIDE").equals("1")){
                                if(getPreferences("LOGIN_STATUS").equals("1") && getPreferences("USER_TYPE").equals("1")){
                                    relativeLayoutMobileDetails.setVisibility(View.VISIBLE);
                                }else{
                                    relativeLayoutMobileDetails.setVisibility(View.GONE);
                                }
                            }
                            break;
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                    ((MainActivity)getActivity()).showMessage("Some error occurred");
                }finally {
                    ((MainActivity)getActivity()).hideProgress();
                    // This sits in finally, so the family fetch starts after a parse failure too.
                    // The progress indicator just hidden is replaced by the one that fetch shows.
                    if(getPreferences("LOGIN_STATUS").equals("1") && getPreferences("USER_TYPE").equals("1")){
                        getFamilyMembersForDoctor();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (getActivity() == null) {
                    return;
                }
                ((MainActivity)getActivity()).showMessage("Some error occurred");
                ((MainActivity)getActivity()).hideProgress();
                // Mirrors the finally block above, so a network failure does not stop the family
                // list from loading.
                if(getPreferences("LOGIN_STATUS").equals("1") && getPreferences("USER_TYPE").equals("1")){
                    getFamilyMembersForDoctor();
                }
            }
        }){
            // Volley asks for the params when it builds the POST body, so the member id is read
            // from the singleton at send time.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String,String> map=new HashMap<String, String>();
                map.put("DOCTOR_ID",Member.getOurInstance().getId());
                return map;
            }
        };

        ((MainActivity)getActivity()).showProgress();
        // Queued on the app-wide Volley queue. The progress indicator shown just before is hidden
        // by every response path above.
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Replaces the locally stored family list with the server's copy. The table is emptied before
     * the request is queued, so a network error or a status other than 1 leaves it empty, and
     * setDoctorFamilyData then shows the no-family-members text. For example, three stored rows
     * followed by a failed request give zero rows and the empty text.
     */
    private void getFamilyMembersForDoctor(){
        dataSourceMembersFamily.open();
        dataSourceMembersFamily.deleteRecord();
        dataSourceMembersFamily.close();
        StringRequest stringRequest=new StringRequest(Request.Method.POST, "https://backend.example/JDF/mobile/DoctorMobile/DoctorsFamilyMember", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getActivity() == null) {
                    return;
                }
                try{
                    JSONObject jsonObject=new JSONObject(response);
                    switch(jsonObject.getInt("RESPONSE_STATUS")){
                        case 1: dataSourceMembersFamily.open();
                                JSONObject jsonObjectFamilyMember;
                                // Each member is stored with an image URL made from the top-level
                                // IMAGE_PATH plus that member's MATRIMONY_IMAGE. A missing key in
                                // one item throws, so the members before it stay inserted and the
                                // rest are skipped.
                                JSONArray jsonArray=jsonObject.getJSONArray("FAMILY_MEMBER_LIST");
                                for(int i=0;i<jsonArray.length();i++){
                                    jsonObjectFamilyMember=jsonArray.getJSONObject(i);
                                    dataSourceMembersFamily.insertRecord(jsonObjectFamilyMember.getString("FAMILY_MEMBER_ID"),jsonObjectFamilyMember.getString("FAMILY_MEMBER_NAME"),jsonObject.getString("IMAGE_PATH")+jsonObjectFamilyMember.getString("MATRIMONY_IMAGE"),jsonObjectFamilyMember.getString("FAMILY_MEMBER_RELATION"),jsonObjectFamilyMember.getString("MATRIMONY_AVAILABLE"),jsonObjectFamilyMember.getString("FAMILY_MEMBER_DOB"),jsonObjectFamilyMember.getString("FAMILY_MEMBER_EDUCATION"),jsonObjectFamilyMember.getString("FAMILY_MEMBER_OCCUPATION"));
                                }
                                dataSourceMembersFamily.close();
                            break;
                    }

                }catch(JSONException e){
                    e.printStackTrace();
                    ((MainActivity)getActivity()).showMessage("Some error occurred");
                }finally {
                    ((MainActivity)getActivity()).hideProgress();
                    // Called in every outcome, so the list or the empty text always reflects the
                    // table as it stands after this request.
                    setDoctorFamilyData();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (getActivity() == null) {
                    return;
                }
                ((MainActivity)getActivity()).showMessage("Some error occurred");
                ((MainActivity)getActivity()).hideProgress();
                setDoctorFamilyData();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String,String> map=new HashMap<String, String>();
                map.put("DOCTOR_ID",Member.getOurInstance().getId());
                return map;
            }
        };
        ((MainActivity)getActivity()).showProgress();
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Reads only ids here; DoctorFamilyMemberAdapter loads each member's full row when it binds.
     * An empty table shows the empty text and hides the list, and any rows do the reverse.
     */
    private void setDoctorFamilyData(){
       dataSourceMembersFamily.open();
        if(dataSourceMembersFamily.getAllFamilyMemberIds().size()==0){
            textViewNoFamilyMembers.setVisibility(View.VISIBLE);
            recyclerViewFamilyMembers.setVisibility(View.GONE);
        }else{
            textViewNoFamilyMembers.setVisibility(View.GONE);
            recyclerViewFamilyMembers.setVisibility(View.VISIBLE);
            recyclerViewFamilyMembers.setLayoutManager(linearLayoutManagerFamilyMembers);
            recyclerViewFamilyMembers.setAdapter(new DoctorFamilyMemberAdapter(getActivity(),dataSourceMembersFamily.getAllFamilyMemberIds()));
        }
        dataSourceMembersFamily.close();
    }

    /**
     * Builds the appointment popup from its own layout and shows it as an AlertDialog. The dialog
     * has no built-in buttons, only the layout's send and cancel buttons. Which fields are asked
     * for depends on the preferences: a logged-in type "2" user types only a purpose, because the
     * name and number come from PatientUser.
     */
    private void showEnterDetailsPopup() {
        View promptView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_enter_appointment_details, null);
        final EditText editTextPatientName=(EditText)promptView.findViewById(R.id.etPopupEnterAppointmentDetailsName);
        final TextInputLayout textInputLayoutPatientName=(TextInputLayout) promptView.findViewById(R.id.tilPopupEnterAppointmentDetailsName);
        final EditText editTextPatientNumber=(EditText)promptView.findViewById(R.id.etPopupEnterAppointmentDetailsNumber);
        final TextInputLayout textInputLayoutPatientNumber=(TextInputLayout) promptView.findViewById(R.id.tilPopupEnterAppointmentDetailsNumber);
        final EditText editTextPurpose=(EditText)promptView.findViewById(R.id.etPopupEnterAppointmentDetailsPurpose);
        final TextInputLayout textInputLayoutPurpose=(TextInputLayout) promptView.findViewById(R.id.tilPopupEnterAppointmentDetailsPurpose);
        final Button buttonSend=(Button)promptView.findViewById(R.id.btPopupEnterAppointmentDetailsSubmit);
        final Button buttonCancel=(Button)promptView.findViewById(R.id.btPopupEnterAppointmentDetailsCancel);

        builder = new AlertDialog.Builder(getActivity());
        builder.setView(promptView);
        builder.setTitle(null);
        builder.setCancelable(true);

        // Each watcher clears its field's error as soon as the text changes. A validation message
        // from the last send attempt therefore disappears once the user edits that field. Only
        // afterTextChanged does anything.
        editTextPatientName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                textInputLayoutPatientName.setError(null);
            }
        });

        editTextPatientNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                textInputLayoutPatientNumber.setError(null);
            }
        });

        editTextPurpose.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                textInputLayoutPurpose.setError(null);
            }
        });

        // Name and number are prefilled and their input layouts hidden. For this user the send
        // handler below does not read these fields and takes the values from PatientUser directly.
        if(getPreferences("LOGIN_STATUS").equals("1") && getPreferences("USER_TYPE").equals("2")){
            editTextPatientName.setText(PatientUser.getOurInstance().getFirstName());
            editTextPatientNumber.setText(PatientUser.getOurInstance().getMobileNumber());
            textInputLayoutPatientName.setVisibility(View.GONE);
            textInputLayoutPatientNumber.setVisibility(View.GONE);
        }

        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run top to bottom and stop at the first failure, marking only that
                // field. For example, a logged-out user with a blank name and an invalid number
                // sees only the name error until the name is filled. When the status is "1" and
                // the type is not "2", neither branch matches and the tap does nothing.
                if(getPreferences("LOGIN_STATUS").equals("1") && getPreferences("USER_TYPE").equals("2")){
                    if(new Validations().isBlank(editTextPurpose)){
                        textInputLayoutPurpose.setError("Cannot be Blank..!");
                        return;
                    }else{
                        sendAppointmentRequest(PatientUser.getOurInstance().getId(),PatientUser.getOurInstance().getFirstName(),PatientUser.getOurInstance().getMobileNumber(),editTextPurpose.getText().toString().trim());
                    }
                }else if(getPreferences("LOGIN_STATUS").equals("0")){
                    if(new Validations().isBlank(editTextPatientName)){
                        textInputLayoutPatientName.setError("Cannot be Blank..!");
                        return;
                    }
                    if(new Validations().isBlank(editTextPatientNumber)){
                        textInputLayoutPatientNumber.setError("Cannot be Blank..!");
                        return;
                    }
                    if(!new Validations().isValidPhoneNumber(editTextPatientNumber)){
                        textInputLayoutPatientNumber.setError("Please enter a valid Mobile Number!");
                        return;
                    }
                    if(new Validations().isBlank(editTextPurpose)){
                        textInputLayoutPurpose.setError("Cannot be Blank..!");
                        return;
                    }else{
                        // Logged-out requests carry "0" as the patient id, along with the name and
                        // number as typed, trimmed.
                        sendAppointmentRequest("0",editTextPatientName.getText().toString().trim(),editTextPatientNumber.getText().toString().trim(),editTextPurpose.getText().toString().trim());
                    }
                }

            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the field, which is assigned just below before the dialog is shown, so it
                // refers to this popup by the time any tap can arrive.
                alertDialog.dismiss();
            }
        });

        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Sends the appointment request only when MainActivity reports a connection; otherwise nothing
     * is queued and nothing is shown. The popup stays open until status 1 comes back, so the user
     * can send again after a failure.
     */
    private void sendAppointmentRequest(final String patientId, final String patientName, final String patientNumber, final String purpose){
        if(((MainActivity)getActivity()).isConnected()){
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://backend.example/JDF/mobile/PatientMobile/MakeAppointment", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (getActivity() == null) {
                        return;
                    }
                    try{
                        JSONObject jsonObject=new JSONObject(response);
                        // A server MESSAGE is shown first when present, and the status branch
                        // below can show a second message after it.
                        if(jsonObject.has("MESSAGE")){
                            ((MainActivity)getActivity()).showMessage(jsonObject.getString("MESSAGE"));
                        }
                        switch(jsonObject.getInt("RESPONSE_STATUS")){
                            case 0: ((MainActivity)getActivity()).showMessage("Some error occurred");
                                break;
                            // Disabling the button blocks another request from this screen until
                            // the view is recreated. The popup is dismissed through the field.
                            case 1: ((MainActivity)getActivity()).showMessage("Your request for appointment is sent to the doctor!");
                                buttonRequestAppointment.setEnabled(false);
                                alertDialog.dismiss();
                                break;
                        }

                    }catch(JSONException e){
                        e.printStackTrace();
                        ((MainActivity)getActivity()).showMessage("Some error occurred");
                    }finally {
                        ((MainActivity)getActivity()).hideProgress();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (getActivity() == null) {
                        return;
                    }
                    ((MainActivity)getActivity()).showMessage("Some error occurred");
                    ((MainActivity)getActivity()).hideProgress();
                }
            }) {
                // The params use the final arguments captured when the request was built, plus the
                // member id read from the singleton at send time.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("DOCTOR_ID", Member.getOurInstance().getId());
                    map.put("PATIENT_ID", patientId);
                    map.put("PATIENT_NAME", patientName);
                    map.put("PATIENT_MOBILE", patientNumber);
                    map.put("PURPOSE", purpose);
                    return map;
                }
            };

            ((MainActivity) getActivity()).showProgress();
            AppController.getInstance().addToRequestQueue(stringRequest);
        }
    }

    /**
     * Sets up the host's chrome every time the fragment resumes, including on return from the
     * dialer or the chat app: the action bar is shown, the fab and toolbar hidden, the keyboard
     * closed and the title set.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).showActionBar();
        ((MainActivity)getActivity()).hideFab();
        ((MainActivity)getActivity()).hideToolBar();
        ((MainActivity)getActivity()).hideKeyBoard();
        ((MainActivity)getActivity()).setTitle(getActivity().getResources().getString(R.string.title_members));
    }

    /**
     * Returns the stored string for the key, or "0" when the key is absent. The preferences object
     * is fetched once and then cached, which needs an attached activity on the first call because
     * getActivity() is the context.
     */
    public String getPreferences(String key){
        if(sharedPreferences==null){
            sharedPreferences= PreferenceManager.getDefaultSharedPreferences(getActivity());
        }
        return sharedPreferences.getString(key,"0");
    }

    /**
     * A non-static inner class, so it can use the fragment's dataSourceMembersFamily. It holds
     * only ids; each bind opens the data source, reads one member's JSON row and closes it again.
     */
    public class DoctorFamilyMemberAdapter extends RecyclerView.Adapter<DoctorFamilyMemberAdapter.ViewHolder>{

        private Activity activity;
        private ArrayList<String> familyMemberIds;

        public DoctorFamilyMemberAdapter(Activity activity, ArrayList<String> familyMemberIds){
            this.activity=activity;
            this.familyMemberIds=familyMemberIds;
        }

        public class ViewHolder extends RecyclerView.ViewHolder{
            private TextView textViewName, textViewRelation, textViewDOB, textViewEducation, textViewOccupation;
            private ImageView imageViewEdit, imageViewDelete;

            public ViewHolder(View itemView) {
                super(itemView);
                textViewName=(TextView)itemView.findViewById(R.id.tvAdapterFamilyMemberName);
                textViewRelation=(TextView)itemView.findViewById(R.id.tvAdapterFamilyMemberRelation);
                textViewDOB=(TextView)itemView.findViewById(R.id.tvAdapterFamilyMemberDOB);
                textViewEducation=(TextView)itemView.findViewById(R.id.tvAdapterFamilyMemberEducation);
                textViewOccupation=(TextView)itemView.findViewById(R.id.tvAdapterFamilyMemberOccupation);
                imageViewEdit=(ImageView)itemView.findViewById(R.id.ivAdapterFamilyMemberEdit);
                imageViewDelete=(ImageView)itemView.findViewById(R.id.ivAdapterFamilyMemberDelete);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view= LayoutInflater.from(activity).inflate(R.layout.adapter_family_member,parent,false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Opens and closes the data source around a single lookup per row, so binding n rows
            // performs n open and close pairs.
            dataSourceMembersFamily.open();
            final JSONObject jsonObject=dataSourceMembersFamily.getFamilyMemberDataFromID(familyMemberIds.get(position));
            dataSourceMembersFamily.close();

            try{
                holder.textViewName.setText(jsonObject.getString("FAMILY_MEMBER_NAME"));
                holder.textViewRelation.setText(jsonObject.getString("FAMILY_MEMBER_RELATION"));
                holder.textViewDOB.setText(jsonObject.getString("FAMILY_MEMBER_DOB"));
                holder.textViewEducation.setText(jsonObject.getString("FAMILY_MEMBER_EDUCATION"));
                holder.textViewOccupation.setText(jsonObject.getString("FAMILY_MEMBER_OCCUPATION"));
            }catch(JSONException e){
                e.printStackTrace();
            }

            // The edit and delete icons are always hidden, so the family list is read-only on this
            // screen.
            holder.imageViewEdit.setVisibility(View.GONE);
            holder.imageViewDelete.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            return familyMemberIds.size();
        }
    }

    /**
     * A non-static inner class that shares the fragment's dataSourceClinics. Like the family
     * adapter, it keeps only ids and loads each clinic's JSON row at bind time.
     */
    public class DoctorClinicAdapter extends RecyclerView.Adapter<DoctorClinicAdapter.ViewHolder> {

        private Activity activity;
        private ArrayList<String> clinicIds;

        public DoctorClinicAdapter(Activity activity, ArrayList<String> clinicIds){
            this.activity=activity;
            this.clinicIds=clinicIds;
        }

        public class ViewHolder extends RecyclerView.ViewHolder{
            private TextView textViewName, textViewAddress, textViewCity, textViewPhone, textViewFees;
            private ImageView imageViewCall, imageViewLocateClinic;

            public ViewHolder(View itemView) {
                super(itemView);
                textViewName=(TextView)itemView.findViewById(R.id.tvAdapterDoctorProfileClinicName);
                textViewAddress=(TextView)itemView.findViewById(R.id.tvAdapterDoctorProfileClinicAddress);
                textViewCity=(TextView)itemView.findViewById(R.id.tvAdapterDoctorProfileClinicCity);
                textViewPhone=(TextView)itemView.findViewById(R.id.tvAdapterDoctorProfileClinicPhone);
                textViewFees=(TextView)itemView.findViewById(R.id.tvAdapterDoctorProfileClinicFees);
                imageViewCall=(ImageView)itemView.findViewById(R.id.ivAdapterDoctorProfileClinicCall);
                imageViewLocateClinic=(ImageView)itemView.findViewById(R.id.ivAdapterDoctorProfileClinicMap);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view= LayoutInflater.from(activity).inflate(R.layout.adapter_doctor_profile_clinic_large,parent,false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            dataSourceClinics.open();
            // The row is captured as final, so the click listeners below use the same clinic data
            // that was bound, without another database read.
            final JSONObject jsonObject=dataSourceClinics.getClinicDataFromId(clinicIds.get(position));
            dataSourceClinics.close();

            try{
                holder.textViewName.setText(jsonObject.getString("CLINIC_NAME"));
                holder.textViewAddress.setText(jsonObject.getString("CLINIC_ADDRESS"));
                holder.textViewCity.setText(jsonObject.getString("CLINIC_CITY"));
                holder.textViewPhone.setText(jsonObject.getString("CLINIC_PHONE"));
                // The "Fees : " prefix is added here; the stored value is shown unchanged.
                holder.textViewFees.setText("Fees : "+jsonObject.getString("CLINIC_FEES"));
            }catch(JSONException e){
                e.printStackTrace();
            }

            // A new listener is set on every bind and replaces the one from the holder's previous
            // position, so a recycled row always calls the clinic it currently shows.
            holder.imageViewCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        callNumber(jsonObject.getString("CLINIC_NAME"),jsonObject.getString("CLINIC_PHONE"));
                    }catch(JSONException e){
                        e.printStackTrace();
                        ((MainActivity)getActivity()).showMessage("Some error occurred");
                    }
                }
            });

            // The coordinates and name are handed over by writing extras onto the hosting
            // activity's intent before switching fragments. They therefore stay on that intent
            // afterwards, and a later put with the same key overwrites them.
            holder.imageViewLocateClinic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        activity.getIntent().putExtra("CLINIC_LATITUDE",jsonObject.getString("CLINIC_LATITUDE"));
                        activity.getIntent().putExtra("CLINIC_LONGITUDE",jsonObject.getString("CLINIC_LONGITUDE"));
                        activity.getIntent().putExtra("CLINIC_NAME",jsonObject.getString("CLINIC_NAME"));
                        ((MainActivity)getActivity()).switchFragments(IDashboard.LOCATE_CLINIC);
                    }catch(JSONException e){
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return clinicIds.size();
        }
    }

    /**
     * Returns true when the contacts provider has any contact whose phone number matches, looked
     * up through the PhoneLookup filter URI with the number URL-encoded. A null number gives
     * false. From Build.VERSION_CODES.M on, without READ_CONTACTS it requests the permission and
     * returns false at once, and the user's answer arrives later in onRequestPermissionsResult.
     */
    private boolean checkIfContactExists(String number){
        boolean hasContact;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS)==PackageManager.PERMISSION_GRANTED){
                if(number!=null){
                    Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,Uri.encode(number));
                    String[] mPhoneNumberProjection = { ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME };
                    Cursor cur = getActivity().getContentResolver().query(lookupUri,mPhoneNumberProjection, null, null, null);
                    try {
                        // Only the first row matters: a successful moveToFirst means at least one
                        // contact matched. The cursor is closed in finally whatever the result.
                        if (cur.moveToFirst()) {
                            hasContact=true;
                        } else {
                            hasContact=false;
                        }
                    } finally {
                        if (cur != null)
                            cur.close();
                    }
                }else hasContact=false;
            }else{
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},IConstants.MY_PERMISSIONS_REQUEST_READ_CONTACTS);
                hasContact=false;
            }
        }else {
            // Before Build.VERSION_CODES.M, permissions are granted at install time, so the same
            // lookup runs without a runtime check.
            if (number != null) {
                Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
                String[] mPhoneNumberProjection = {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME};
                Cursor cur = getActivity().getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null, null);
                try {
                    if (cur.moveToFirst()) {
                        hasContact = true;
                    } else {
                        hasContact = false;
                    }
                } finally {
                    if (cur != null)
                        cur.close();
                }
            } else hasContact = false;
        }
        return hasContact;
    }


    /**
     * Read-contacts and write-contacts requests share this handler. The map starts with both
     * permissions marked granted and is then overwritten by the actual results, so a reply that
     * covers only one permission is judged on that one alone. For example, a granted READ_CONTACTS
     * request leaves both entries granted and calls addToContactDialog, while a denied one shows
     * the toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode)
        {
            case IConstants.MY_PERMISSIONS_REQUEST_READ_CONTACTS:
            case IConstants.MY_PERMISSIONS_REQUEST_WRITE_CONTACTS:
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initial
                perms.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_CONTACTS, PackageManager.PERMISSION_GRANTED);

                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                if (perms.get(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED)
                {
                    // addToContactDialog checks the contact again and can itself trigger the write
                    // permission request, whose result returns through this same method. Once both
                    // permissions are granted, the contact is added.
                    addToContactDialog();
                }
                else
                {
                    Toast.makeText(getActivity(), "Some Permission is Denied !!"+"Please allow all permissions", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                // Other request codes are passed to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Adds the member's number as a contact unless a lookup already finds it; otherwise tells the
     * user the contact is already present. Here it is reached only from the permission callback.
     */
    private void addToContactDialog(){

        if(!checkIfContactExists(memberMobileNumber)){
            addToPhoneContact(Member.getOurInstance().getName(), memberMobileNumber,getActivity());
        }else{
            ((MainActivity)getActivity()).showMessage("Contact already present in phonebook!");
        }
    }

    /**
     * Inserts a new contact in one batch of three operations: a raw contact, a structured-name row
     * and a mobile phone row. From Build.VERSION_CODES.M on, it first needs WRITE_CONTACTS and
     * requests it when missing, adding nothing on that call. A batch that throws is caught, and no
     * success message is shown. The context argument supplies the content resolver, while messages
     * go through getActivity().
     */
    public void addToPhoneContact(String displayName, String number, Context context) {
        int rawContactId = 0;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CONTACTS)==PackageManager.PERMISSION_GRANTED){
                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                // rawContactId is the index the raw-contact insert will take in ops, which is 0
                // because the list is still empty. The back references below resolve to the id
                // returned by that first insert, which ties the name and phone rows to the new raw
                // contact.
                rawContactId = ops.size();

                // A null account type and name create a contact that is not attached to any sync
                // account.
                ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                        .build());
                ops.add(ContentProviderOperation.newInsert(
                        ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(
                                ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                                rawContactId)
                        .withValue(
                                ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(
                                ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                                displayName).build());

                ops.add(ContentProviderOperation.
                        newInsert(ContactsContract.Data.CONTENT_URI).
                        withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactId).
                        withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE).
                        withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number).
                        withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).
                        build());
                try {
                    context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                    ((MainActivity) getActivity()).showMessage("Contact added to your Phonebook!");
                }catch (RemoteException | OperationApplicationException e) {
                }
            }else{
                requestPermissions(new String[]{Manifest.permission.WRITE_CONTACTS},IConstants.MY_PERMISSIONS_REQUEST_WRITE_CONTACTS);
            }
        }else {
            // The same three-operation batch, built without the runtime permission check for
            // releases before Build.VERSION_CODES.M.
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            rawContactId = ops.size();

            ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                    .build());
            ops.add(ContentProviderOperation.newInsert(
                    ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                            rawContactId)
                    .withValue(
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(
                            ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                            displayName).build());

            ops.add(ContentProviderOperation.
                    newInsert(ContactsContract.Data.CONTENT_URI).
                    withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactId).
                    withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE).
                    withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number).
                    withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).
                    build());
            try {
                context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                ((MainActivity) getActivity()).showMessage("Contact added to your Phonebook!");
            }catch (RemoteException | OperationApplicationException e) {
            }
        }
    }

    /**
     * Opens a chat with the given number by sending an ACTION_SENDTO intent with an smsto URI,
     * restricted by setPackage to the messaging app's package. getPackageInfo throws
     * NameNotFoundException when that package is absent, and the not-installed message is shown
     * instead of starting anything.
     */
    private void openWhatsAppContact(String contact){
        PackageManager packageManager = getActivity().getPackageManager();
        try {
            packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            // Check if package exists or not. If not then code
            // in catch block will be called
            Uri uri = Uri.parse("smsto:" + contact );
            Intent sendIntent = new Intent( Intent.ACTION_SENDTO, uri );
            sendIntent.setPackage("com.whatsapp");
            // The chooser is given an empty title. Because the intent is limited to one package,
            // only that app can handle it.
            getActivity().startActivity(Intent.createChooser(sendIntent, ""));

        } catch (PackageManager.NameNotFoundException e) {
            ((MainActivity)getActivity()).showMessage("WhatsApp not installed!");
        }
    }

    /**
     * The same confirm-then-dial flow as the member call icon, for a clinic's number. The number
     * is final so that the dialog listener can use it.
     */
    private void callNumber(String clinicName,final String number){
        android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle("Call Clinic");
        alertDialog.setMessage("Are you sure you want to call "+clinicName);
        alertDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE,"Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
                getActivity().startActivity(Intent.createChooser(intent, "Call Clinic"));
            }
        });
        alertDialog.setButton(android.app.AlertDialog.BUTTON_NEGATIVE,"No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

}
