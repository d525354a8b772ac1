package com.quaratix.jdf.dashboard.doctor;

import android.content.Intent;
import android.database.Cursor;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.quaratix.jdf.AppTestBase;
import com.quaratix.jdf.MainActivity;
import com.quaratix.jdf.R;
import com.quaratix.jdf.beans.DoctorUser;
import com.quaratix.jdf.constants.IErrors;
import com.quaratix.jdf.dao.doctor.DataSourceDoctorUser;
import com.quaratix.jdf.dashboard.doctor.chat.helpers.PreferenceUtils;
import com.quaratix.jdf.dashboard.doctor.profile.DoctorProfileFragment;
import com.quaratix.jdf.helpers.DatabaseHelper;
import com.quaratix.jdf.services.DownloadIntentServiceGeneral;
import com.sendbird.android.SendBird;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 8: a logged-in doctor's own profile (117) from "My Profile" on the doctor's home: details,
 * clinics (118) and family (119) against the server stand-in; logging out from the doctor's home.
 * Tests that change data use a doctor of their own, registered in the server for the test.
 */
public class DoctorProfileTest extends AppTestBase {

    private static final int MY_PROFILE = 8, LOG_OUT = 9;
    private ActivityController<MainActivity> controller;

    @Test
    public void seesDetailsClinicsAndFamilyFromTheServer() {
        logIn("doc1@jdf.test", "secret1");
        openMyProfile();
        waitFor(() -> recycler(R.id.rvDoctorProfileFamilyMembers).getAdapter() != null);

        List<String> texts = texts(current().getView());
        assertTrue(texts.contains("Dr. Amit Shah"));
        assertTrue(texts.contains("JDFD0001"));
        assertTrue(texts(item(R.id.rvDoctorProfileClinics, 0)).contains("Shah Heart Clinic"));
        assertTrue(texts(item(R.id.rvDoctorProfileClinics, 1)).contains("Andheri Cardiac Centre"));
        assertTrue(texts(item(R.id.rvDoctorProfileFamilyMembers, 1)).contains("Meena Shah"));
        assertFalse(field(R.id.etDoctorProfileFirstName).isEnabled());
    }

    @Test
    public void editsTheProfileKeepingThePhoto() throws Exception {
        logIn(newDoctor(), "secret9");
        String image = DoctorUser.getOurInstance().getImage();
        openMyProfile();
        click(R.id.btDoctorProfileEdit);
        field(R.id.etDoctorProfileFirstName).setText(" ");
        click(R.id.btDoctorProfileEdit);
        assertEquals(IErrors.FIRST_NAME_BLANK, error(R.id.tilDoctorProfileFirstName));

        field(R.id.etDoctorProfileFirstName).setText("Kiran");
        field(R.id.etDoctorProfileServicesOffered).setText("Vaccination");
        click(R.id.btDoctorProfileEdit);
        waitFor(() -> !field(R.id.etDoctorProfileFirstName).isEnabled());

        String id = DoctorUser.getOurInstance().getId();
        JSONObject stored = post("DoctorMobile/DoctorDescList", "DOCTOR_ID", id);
        assertEquals("Kiran", stored.getString("DOCTOR_FIRST_NAME"));
        assertEquals("Vaccination", stored.getString("DOCTOR_SERVICES_OFFERED"));
        assertEquals(image, stored.getString("IMAGE_PATH") + stored.getString("DOCTOR_IMAGE"));
        DataSourceDoctorUser dataSource = new DataSourceDoctorUser(activity);
        dataSource.open();
        DoctorUser row = dataSource.getRecord();
        dataSource.close();
        assertEquals("Kiran", row.getFirstName());
        assertEquals(image, row.getImage());
        assertEquals("Kiran", DoctorUser.getOurInstance().getFirstName());
        assertTrue(texts(current().getView()).contains("Dr. Kiran Patel"));
    }

    @Test
    public void addsAClinicThatVisitorsFindAfterASync() throws Exception {
        logIn(newDoctor(), "secret9");
        openMyProfile();
        waitFor(() -> activity.findViewById(R.id.tvDoctorProfileNoClinics).getVisibility() == View.VISIBLE);
        click(R.id.btDoctorProfileAddClinic);
        final String name = "Clinic " + System.nanoTime();
        field(R.id.etAddClinicName).setText(name);
        field(R.id.etAddClinicAddress).setText("5 CG Road, Navrangpura");
        field(R.id.etAddClinicPincode).setText("380009");
        field(R.id.etAddClinicFees).setText("400");
        pickCity(R.id.etAddClinicNewCity, R.id.lvAddClinicCity, "Ahmed");
        field(R.id.etAddClinicPhone).setText("12345");
        click(R.id.btAddClinicSubmit);
        assertEquals("Please enter a valid contact number!", error(R.id.tilAddClinicPhone));

        field(R.id.etAddClinicPhone).setText("079-26401234");
        click(R.id.btAddClinicSubmit);
        waitFor(() -> current() instanceof DoctorProfileFragment);
        assertTrue(texts(item(R.id.rvDoctorProfileClinics, 0)).contains(name));

        runService(DownloadIntentServiceGeneral.class, new Intent());
        waitFor(() -> values("CLINIC", "CLINIC_NAME").contains(name));
        int row = values("CLINIC", "CLINIC_NAME").indexOf(name);
        assertEquals("23.0225", values("CLINIC", "CLINIC_LATITUDE").get(row));
        assertEquals("Ahmedabad", values("CLINIC", "CLINIC_CITY").get(row));
    }

    @Test
    public void editsAndDeletesAClinic() throws Exception {
        String email = newDoctor();
        String id = post("DoctorMobile/login", "USER_NAME", email, "PASSWORD", "secret9", "USER_TYPE", "1").getString("DOCTOR_ID");
        post("DoctorMobile/AddClinic", "DOCTOR_ID", id, "CLINIC_NAME", "Patel Child Care", "CLINIC_ADDRESS", "9 Ashram Road",
                "CLINIC_CITY", "Ahmedabad", "CLINIC_PINCODE", "380009", "CLINIC_PHONE", "9825012345", "CLINIC_FEES", "300",
                "CLINIC_LATITUDE", "23.0225", "CLINIC_LONGITUDE", "72.5714");
        logIn(email, "secret9");
        openMyProfile();
        waitFor(() -> recycler(R.id.rvDoctorProfileClinics).getAdapter() != null);

        item(R.id.rvDoctorProfileClinics, 0).performClick();
        current();
        assertEquals("Patel Child Care", field(R.id.etAddClinicName).getText().toString());
        field(R.id.etAddClinicFees).setText("450");
        pickCity(R.id.etAddClinicNewCity, R.id.lvAddClinicCity, "Ahmed");
        click(R.id.btAddClinicSubmit);
        waitFor(() -> current() instanceof DoctorProfileFragment);
        assertTrue(texts(item(R.id.rvDoctorProfileClinics, 0)).contains("Fees : 450"));
        assertEquals("450", post("DoctorMobile/ClinicList", "DOCTOR_ID", id).getJSONArray("CLINICS").getJSONObject(0).getString("CLINIC_FEES"));

        item(R.id.rvDoctorProfileClinics, 0).performLongClick();
        clickYes();
        waitFor(() -> activity.findViewById(R.id.tvDoctorProfileNoClinics).getVisibility() == View.VISIBLE);
        assertEquals(0, post("DoctorMobile/ClinicList", "DOCTOR_ID", id).getJSONArray("CLINICS").length());
    }

    @Test
    public void addsEditsAndDeletesAFamilyMemberOfferedForMatrimony() throws Exception {
        logIn(newDoctor(), "secret9");
        openMyProfile();
        waitFor(() -> activity.findViewById(R.id.tvDoctorProfileNoFamilyMembers).getVisibility() == View.VISIBLE);
        click(R.id.btDoctorProfileAddFamilyMember);
        final String name = "Riya " + System.nanoTime();
        field(R.id.etAddFamilyMemberName).setText(name);
        field(R.id.etAddFamilyMemberDOB).setText("2000-01-01");
        field(R.id.etAddFamilyMemberEducation).setText("B.Sc.");
        field(R.id.etAddFamilyMemberOccupation).setText("Chemist");
        click(R.id.rbAddFamilyMemberFemale);
        click(R.id.cbAddFamilyMemberMatrimony);
        click(R.id.btAddFamilyMemberSubmit);
        assertEquals(IErrors.PLEASE_SELECT_RELATION, error(R.id.tilAddFamilyMemberRelation));
        field(R.id.etAddFamilyMemberRelation).setText("Daughter");
        click(R.id.btAddFamilyMemberSubmit);
        waitFor(() -> current() instanceof DoctorProfileFragment);
        assertTrue(texts(item(R.id.rvDoctorProfileFamilyMembers, 0)).contains(name));

        item(R.id.rvDoctorProfileFamilyMembers, 0).findViewById(R.id.ivAdapterFamilyMemberEdit).performClick();
        current();
        assertEquals(name, field(R.id.etAddFamilyMemberName).getText().toString());
        field(R.id.etAddFamilyMemberOccupation).setText("Pharmacist");
        click(R.id.btAddFamilyMemberSubmit);
        waitFor(() -> current() instanceof DoctorProfileFragment);
        assertTrue(texts(item(R.id.rvDoctorProfileFamilyMembers, 0)).contains("Pharmacist"));

        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        shadowOf(activity).clickMenuItem(R.id.menuDashboardSync);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        runService(Class.forName(sync.getComponent().getClassName()), sync);
        waitFor(() -> values("MATRIMONY", "MATRIMONY_NAME").contains(name));
        int row = values("MATRIMONY", "MATRIMONY_NAME").indexOf(name);
        assertEquals("Pharmacist", values("MATRIMONY", "MATRIMONY_OCCUPATION").get(row));
        assertEquals("Ahmedabad", values("MATRIMONY", "MATRIMONY_CITY").get(row));

        item(R.id.rvDoctorProfileFamilyMembers, 0).findViewById(R.id.ivAdapterFamilyMemberDelete).performClick();
        clickYes();
        waitFor(() -> activity.findViewById(R.id.tvDoctorProfileNoFamilyMembers).getVisibility() == View.VISIBLE);
        String id = DoctorUser.getOurInstance().getId();
        assertEquals(0, post("DoctorMobile/DoctorsFamilyMember", "DOCTOR_ID", id).getJSONArray("FAMILY_MEMBER_LIST").length());
    }

    @Test
    public void logOutDisconnectsTheChatAndShowsTheVisitorsHome() {
        logIn("doc1@jdf.test", "secret1");
        SendBird.connect(DoctorUser.getOurInstance().getId(), (user, e) -> PreferenceUtils.setConnected(activity, true));
        waitFor(() -> PreferenceUtils.isConnected(activity));

        clickHomeMenu(LOG_OUT);
        recreated();
        assertEquals("You are successfully Logged out!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llHomeLogin).getVisibility());
        assertFalse(PreferenceUtils.isConnected(activity));
        assertNull(SendBird.getCurrentUser());
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Logs in through home, the selector and the login form. Login recreates the activity: in
     * Robolectric 4.18.1 ShadowActivity.recreate() posts controller.recreate() to the main looper,
     * after which the controller's get() is the new MainActivity.
     */
    private void logIn(String email, String password) {
        server();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idleFor(5);
        click(R.id.llHomeLogin);
        click(R.id.ivSelectorDoctor);
        field(R.id.etLoginEmail).setText(email);
        field(R.id.etLoginPassword).setText(password);
        click(R.id.btLoginLogin);
        recreated();
    }

    private void recreated() {
        final MainActivity before = activity;
        waitFor(() -> controller.get() != before);
        activity = controller.get();
        current();
    }

    /** Registers and verifies a doctor in Ahmedabad with a fresh email and mobile; returns the email. */
    private String newDoctor() throws Exception {
        String mobile = String.valueOf(7000000000L + System.nanoTime() % 1000000000L);
        String email = "doc" + mobile + "@jdf.test";
        String id = post("DoctorMobile/DoctorsRegister", "DOCTOR_FIRST_NAME", "Anil", "DOCTOR_MIDDLE_NAME", "",
                "DOCTOR_LAST_NAME", "Patel", "DOCTOR_GENDER", "1", "DOCTOR_BIRTH_DATE", "1980-03-04", "DOCTOR_EMAIL", email,
                "DOCTOR_MOBILE", mobile, "DOCTOR_CITY", "Ahmedabad", "DOCTOR_GRADUATION", "MBBS", "DOCTOR_POST_GRADUATION", "MD",
                "DOCTOR_SPECIALITY", "Paediatrics", "DOCTOR_MCR_NUMBER", "GMC-2010-4321", "DOCTOR_PASSWORD", "secret9",
                "DOCTOR_IMAGE", "AAAA").getString("DOCTOR_ID");
        post("DoctorMobile/VerifyUser", "USER_TYPE", "1", "USER_ID", id, "USER_OTP", server().otp("1", id));
        return email;
    }

    /** Posts a form to the server stand-in, as test set-up or to read what it stores. */
    private static JSONObject post(String path, String... keysAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server().url() + "/JDF/mobile/" + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return new JSONObject(scanner.useDelimiter("\\A").next());
        }
    }

    private void openMyProfile() {
        clickHomeMenu(MY_PROFILE);
        assertTrue(current() instanceof DoctorProfileFragment);
    }

    private void clickHomeMenu(int position) {
        item(R.id.rvHomeMenu, position).performClick();
        current();
    }

    /** Types into the city field until the server's cities are in and a suggestion shows, then picks the first. */
    private void pickCity(final int fieldId, int listId, final String typed) {
        final ListView list = (ListView) activity.findViewById(listId);
        waitFor(() -> {
            field(fieldId).setText(typed);
            return list.getVisibility() == View.VISIBLE;
        });
        list.performItemClick(null, 0, 0);
    }

    private void clickYes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private String error(int textInputLayoutId) {
        return String.valueOf(((TextInputLayout) activity.findViewById(textInputLayoutId)).getError());
    }

    private RecyclerView recycler(int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    /** The item view at a position, after laying the list out tall enough to hold every item. */
    private View item(int recyclerId, int position) {
        RecyclerView recyclerView = recycler(recyclerId);
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 5000);
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private EditText field(int id) {
        return (EditText) activity.findViewById(id);
    }

    /** Taps a view and lets the main looper run what the tap posted (fragment transactions). */
    private void click(int id) {
        activity.findViewById(id).performClick();
        current();
    }

    /** Runs a sync IntentService as Android would (Robolectric does not run it by itself). */
    private static void runService(Class<?> type, Intent intent) throws Exception {
        Object service = Robolectric.buildIntentService(type.asSubclass(android.app.IntentService.class), intent).create().get();
        Method onHandleIntent = type.getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        onHandleIntent.invoke(service, intent);
    }

    private static List<String> values(String table, String column) {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        List<String> values = new ArrayList<>();
        try (Cursor cursor = helper.getReadableDatabase().query(table, new String[]{column}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        } finally {
            helper.close();
        }
        return values;
    }
}
