/*
 * Exercises the doctor's own profile screen, reached from the My Profile tile after a login
 * through the UI. The tests cover reading the details, clinic list and family list, editing the
 * profile, and adding, editing and deleting clinics and family members. After each change the test
 * checks the screen, then asks the server by post and, where a sync runs, reads the synced local
 * table with values. newDoctor registers and verifies a fresh doctor straight at the server, so
 * changes never touch the shared accounts.
 */
package com.quaratix.jdf.dashboard.doctor;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;

import com.quaratix.jdf.AppTestBase;
import com.quaratix.jdf.R;
import com.quaratix.jdf.beans.DoctorUser;
import com.quaratix.jdf.constants.IErrors;
import com.quaratix.jdf.dao.doctor.DataSourceDoctorUser;
import com.quaratix.jdf.dashboard.doctor.profile.DoctorProfileFragment;
import com.quaratix.jdf.services.DownloadIntentServiceGeneral;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A logged-in doctor's own profile from "My Profile" on the doctor's home: details,
 * clinics and family against the server stand-in (logging out, with the chat, is in AccountsTest).
 * Tests that change data use a doctor of their own, registered in the server for the test.
 */
public class DoctorProfileTest extends AppTestBase {

    /**
     * Index of the My Profile tile in the doctor's home menu, passed to openTile.
     */
    private static final int MY_PROFILE = 8;

    @Test
    public void seesDetailsClinicsAndFamilyFromTheServer() {
        logIn(R.id.ivSelectorDoctor, "doc1@jdf.test", "secret1");
        openMyProfile();
        // The family list gets its adapter once it has loaded, and texts are read only after that.
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.rvDoctorProfileFamilyMembers)).getAdapter() != null);

        List<String> texts = texts(current().getView());
        assertTrue(texts.contains("Dr. Amit Shah"));
        assertTrue(texts.contains("JDFD0001"));
        assertTrue(texts(row(R.id.rvDoctorProfileClinics, 0)).contains("Shah Heart Clinic"));
        assertTrue(texts(row(R.id.rvDoctorProfileClinics, 1)).contains("Andheri Cardiac Centre"));
        assertTrue(texts(row(R.id.rvDoctorProfileFamilyMembers, 1)).contains("Meena Shah"));
        // Profile fields stay disabled until Edit is tapped.
        assertFalse(field(R.id.etDoctorProfileFirstName).isEnabled());
    }

    @Test
    public void editsTheProfileKeepingThePhoto() throws Exception {
        logIn(R.id.ivSelectorDoctor, newDoctor(), "secret9");
        // The photo path is kept to show that editing other fields leaves the image alone.
        String image = DoctorUser.getOurInstance().getImage();
        openMyProfile();
        // The same Edit button first enables the fields and then submits them; a name of one space
        // counts as blank.
        tap(R.id.btDoctorProfileEdit);
        field(R.id.etDoctorProfileFirstName).setText(" ");
        tap(R.id.btDoctorProfileEdit);
        assertEquals(IErrors.FIRST_NAME_BLANK, error(R.id.tilDoctorProfileFirstName));

        field(R.id.etDoctorProfileFirstName).setText("Kiran");
        field(R.id.etDoctorProfileServicesOffered).setText("Vaccination");
        tap(R.id.btDoctorProfileEdit);
        // The fields turn disabled again once the save is done, which is what the wait watches
        // for.
        waitFor(() -> !field(R.id.etDoctorProfileFirstName).isEnabled());

        String id = DoctorUser.getOurInstance().getId();
        // post returns the profile the server stores for the id, read back to show that the edit
        // reached it.
        JSONObject stored = post("DoctorMobile/DoctorDescList", "DOCTOR_ID", id);
        assertEquals("Kiran", stored.getString("DOCTOR_FIRST_NAME"));
        assertEquals("Vaccination", stored.getString("DOCTOR_SERVICES_OFFERED"));
        // The server splits the picture into IMAGE_PATH and DOCTOR_IMAGE; joined, they must equal
        // the path held before the edit.
        assertEquals(image, stored.getString("IMAGE_PATH") + stored.getString("DOCTOR_IMAGE"));
        DataSourceDoctorUser dataSource = new DataSourceDoctorUser(activity);
        dataSource.open();
        DoctorUser row = dataSource.getRecord();
        dataSource.close();
        assertEquals("Kiran", row.getFirstName());
        assertEquals(image, row.getImage());
        assertEquals("Kiran", DoctorUser.getOurInstance().getFirstName());
        // The last name Patel comes from newDoctor.
        assertTrue(texts(current().getView()).contains("Dr. Kiran Patel"));
    }

    @Test
    public void addsAClinicThatVisitorsFindAfterASync() throws Exception {
        logIn(R.id.ivSelectorDoctor, newDoctor(), "secret9");
        openMyProfile();
        // A fresh doctor has no clinics, so the empty-list text shows.
        waitFor(() -> activity.findViewById(R.id.tvDoctorProfileNoClinics).getVisibility() == View.VISIBLE);
        tap(R.id.btDoctorProfileAddClinic);
        // The clock makes the name unique, so finding it after a sync proves that this clinic
        // arrived.
        final String name = "Clinic " + System.nanoTime();
        field(R.id.etAddClinicName).setText(name);
        field(R.id.etAddClinicAddress).setText("5 CG Road, Navrangpura");
        field(R.id.etAddClinicPincode).setText("380009");
        field(R.id.etAddClinicFees).setText("400");
        pickCity(R.id.etAddClinicNewCity, R.id.lvAddClinicCity, "Ahmed");
        field(R.id.etAddClinicPhone).setText("12345");
        tap(R.id.btAddClinicSubmit);
        // A five-digit number is refused as a contact number on the form.
        assertEquals("Please enter a valid contact number!", error(R.id.tilAddClinicPhone));

        field(R.id.etAddClinicPhone).setText("079-26401234");
        tap(R.id.btAddClinicSubmit);
        waitFor(() -> current() instanceof DoctorProfileFragment);
        assertTrue(texts(row(R.id.rvDoctorProfileClinics, 0)).contains(name));

        // The general download service is run by hand to copy clinics into the local CLINIC table,
        // which is polled until the new name appears; the latitude and city are then read at the
        // same row index across the column lists.
        runService(new Intent(activity, DownloadIntentServiceGeneral.class));
        waitFor(() -> values("CLINIC", "CLINIC_NAME").contains(name));
        int row = values("CLINIC", "CLINIC_NAME").indexOf(name);
        assertEquals("23.0225", values("CLINIC", "CLINIC_LATITUDE").get(row));
        assertEquals("Ahmedabad", values("CLINIC", "CLINIC_CITY").get(row));
    }

    @Test
    public void editsAndDeletesAClinic() throws Exception {
        String email = newDoctor();
        // Logging in at the server gives the id needed to add and list clinics directly.
        String id = post("DoctorMobile/login", "USER_NAME", email, "PASSWORD", "secret9", "USER_TYPE", "1").getString("DOCTOR_ID");
        post("DoctorMobile/AddClinic", "DOCTOR_ID", id, "CLINIC_NAME", "Patel Child Care", "CLINIC_ADDRESS", "9 Ashram Road",
                "CLINIC_CITY", "Ahmedabad", "CLINIC_PINCODE", "380009", "CLINIC_PHONE", "9825012345", "CLINIC_FEES", "300",
                "CLINIC_LATITUDE", "23.0225", "CLINIC_LONGITUDE", "72.5714");
        logIn(R.id.ivSelectorDoctor, email, "secret9");
        openMyProfile();
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.rvDoctorProfileClinics)).getAdapter() != null);

        // Tapping a clinic row opens the clinic form filled with its data.
        tap(row(R.id.rvDoctorProfileClinics, 0));
        assertEquals("Patel Child Care", field(R.id.etAddClinicName).getText().toString());
        field(R.id.etAddClinicFees).setText("450");
        field(R.id.etAddClinicNewCity).setText("Gandhinagar");
        // The geocoder knows no Gandhinagar: after three tries the clinic keeps the location it has.
        for (int i = 0; i < 4; i++) {
            // Each submit waits for its answers before the next one, so every lookup of the
            // unknown city finishes in turn.
            tap(R.id.btAddClinicSubmit);
            waitForAnswers();
        }
        waitFor(() -> current() instanceof DoctorProfileFragment);
        assertTrue(texts(row(R.id.rvDoctorProfileClinics, 0)).contains("Fees : 450"));
        JSONObject clinic = post("DoctorMobile/ClinicList", "DOCTOR_ID", id).getJSONArray("CLINICS").getJSONObject(0);
        assertEquals("450", clinic.getString("CLINIC_FEES"));
        // The latitude is still the one sent with the clinic, since the new city was never found.
        assertEquals("23.0225", clinic.getString("CLINIC_LATITUDE"));

        // A long click asks for a delete confirmation, which clickYes answers.
        row(R.id.rvDoctorProfileClinics, 0).performLongClick();
        clickYes();
        // The empty-clinics text coming back marks the delete as done.
        waitFor(() -> activity.findViewById(R.id.tvDoctorProfileNoClinics).getVisibility() == View.VISIBLE);
        assertEquals(0, post("DoctorMobile/ClinicList", "DOCTOR_ID", id).getJSONArray("CLINICS").length());

        // The app is closed while a new clinic's location is looked up: the answer reaches a form already gone.
        tap(R.id.btDoctorProfileAddClinic);
        field(R.id.etAddClinicName).setText("Shah Eye Care");
        field(R.id.etAddClinicAddress).setText("2 Relief Road");
        field(R.id.etAddClinicPincode).setText("380001");
        field(R.id.etAddClinicFees).setText("350");
        pickCity(R.id.etAddClinicNewCity, R.id.lvAddClinicCity, "Ahmed");
        field(R.id.etAddClinicPhone).setText("079-25501234");
        press(R.id.btAddClinicSubmit);
        answersBack();
        // The activity is destroyed while the lookup is pending; waitForAnswers then delivers it,
        // and the test passes if nothing throws.
        controller.pause().stop().destroy();
        waitForAnswers();
    }

    @Test
    public void addsEditsAndDeletesAFamilyMemberOfferedForMatrimony() throws Exception {
        logIn(R.id.ivSelectorDoctor, newDoctor(), "secret9");
        openMyProfile();
        // A fresh doctor has no family members yet.
        waitFor(() -> activity.findViewById(R.id.tvDoctorProfileNoFamilyMembers).getVisibility() == View.VISIBLE);
        tap(R.id.btDoctorProfileAddFamilyMember);
        final String name = "Riya " + System.nanoTime();
        field(R.id.etAddFamilyMemberName).setText(name);
        field(R.id.etAddFamilyMemberDOB).setText("2000-01-01");
        field(R.id.etAddFamilyMemberEducation).setText("B.Sc.");
        field(R.id.etAddFamilyMemberOccupation).setText("Chemist");
        tap(R.id.rbAddFamilyMemberFemale);
        // Matrimony is ticked so that the member appears in the MATRIMONY table after a sync.
        tap(R.id.cbAddFamilyMemberMatrimony);
        tap(R.id.btAddFamilyMemberSubmit);
        // Every other field is filled, so the missing relation is the only error.
        assertEquals(IErrors.PLEASE_SELECT_RELATION, error(R.id.tilAddFamilyMemberRelation));
        field(R.id.etAddFamilyMemberRelation).setText("Daughter");
        tap(R.id.btAddFamilyMemberSubmit);
        waitFor(() -> current() instanceof DoctorProfileFragment);
        assertTrue(texts(row(R.id.rvDoctorProfileFamilyMembers, 0)).contains(name));

        tap(row(R.id.rvDoctorProfileFamilyMembers, 0).findViewById(R.id.ivAdapterFamilyMemberEdit));
        assertEquals(name, field(R.id.etAddFamilyMemberName).getText().toString());
        // The wait covers the gender being set on the edit form some time after the name.
        waitFor(() -> ((RadioButton) activity.findViewById(R.id.rbAddFamilyMemberFemale)).isChecked());
        field(R.id.etAddFamilyMemberOccupation).setText("Pharmacist");
        tap(R.id.btAddFamilyMemberSubmit);
        waitFor(() -> current() instanceof DoctorProfileFragment);
        assertTrue(texts(row(R.id.rvDoctorProfileFamilyMembers, 0)).contains("Pharmacist"));

        // Clearing the started services first makes nextService return the one that the Sync menu
        // item starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        shadowOf(activity).clickMenuItem(R.id.menuDashboardSync);
        runService(nextService());
        waitFor(() -> values("MATRIMONY", "MATRIMONY_NAME").contains(name));
        int row = values("MATRIMONY", "MATRIMONY_NAME").indexOf(name);
        assertEquals("Pharmacist", values("MATRIMONY", "MATRIMONY_OCCUPATION").get(row));
        // The city comes from the doctor's Ahmedabad registration, and gender "2" from the Female
        // choice.
        assertEquals("Ahmedabad", values("MATRIMONY", "MATRIMONY_CITY").get(row));
        assertEquals("2", values("MATRIMONY", "MATRIMONY_GENDER").get(row));

        row(R.id.rvDoctorProfileFamilyMembers, 0).findViewById(R.id.ivAdapterFamilyMemberDelete).performClick();
        clickYes();
        waitFor(() -> activity.findViewById(R.id.tvDoctorProfileNoFamilyMembers).getVisibility() == View.VISIBLE);
        String id = DoctorUser.getOurInstance().getId();
        assertEquals(0, post("DoctorMobile/DoctorsFamilyMember", "DOCTOR_ID", id).getJSONArray("FAMILY_MEMBER_LIST").length());
    }

    // ---------------------------------------------------------------- helpers

    /** Registers and verifies a doctor in Ahmedabad with a fresh email and mobile; returns the email. */
    private static String newDoctor() throws Exception {
        // The email is built from the fresh mobile number, so one call makes both new.
        String mobile = freshMobile();
        String email = "doc" + mobile + "@jdf.test";
        String id = post("DoctorMobile/DoctorsRegister", "DOCTOR_FIRST_NAME", "Anil", "DOCTOR_MIDDLE_NAME", "",
                "DOCTOR_LAST_NAME", "Patel", "DOCTOR_GENDER", "1", "DOCTOR_BIRTH_DATE", "1980-03-04", "DOCTOR_EMAIL", email,
                "DOCTOR_MOBILE", mobile, "DOCTOR_CITY", "Ahmedabad", "DOCTOR_GRADUATION", "MBBS", "DOCTOR_POST_GRADUATION", "MD",
                "DOCTOR_SPECIALITY", "Paediatrics", "DOCTOR_MCR_NUMBER", "GMC-2010-4321", "DOCTOR_PASSWORD", "secret9",
                "DOCTOR_IMAGE", "AAAA").getString("DOCTOR_ID");
        // The account is verified at once with the server's OTP, so logging in goes straight to
        // home.
        post("DoctorMobile/VerifyUser", "USER_TYPE", "1", "USER_ID", id, "USER_OTP", server().otp("1", id));
        return email;
    }

    private void openMyProfile() {
        openTile(MY_PROFILE);
        assertTrue(current() instanceof DoctorProfileFragment);
    }
}
