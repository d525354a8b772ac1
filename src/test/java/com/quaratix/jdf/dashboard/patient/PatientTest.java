package com.quaratix.jdf.dashboard.patient;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaratix.jdf.AppTestBase;
import com.quaratix.jdf.MainActivity;
import com.quaratix.jdf.R;
import com.quaratix.jdf.beans.PatientUser;
import com.quaratix.jdf.constants.IErrors;
import com.quaratix.jdf.dao.patient.DataSourcePatientUser;
import com.quaratix.jdf.dashboard.general.members.description.MembersDescriptionFragment;
import com.quaratix.jdf.dashboard.patient.profile.PatientProfileFragment;
import com.quaratix.jdf.helpers.DatabaseHelper;
import com.quaratix.jdf.services.DownloadIntentServicePatient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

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
 * Issue 9: a logged-in patient's own screens from the patient's home and the options menu, against
 * the server stand-in: appointment requests (136), emergency contacts (135), disclaimer (138) and
 * profile (134). The profile test uses a patient of its own, registered in the server for the test.
 */
public class PatientTest extends AppTestBase {

    private static final int MY_APPOINTMENT_REQUESTS = 4, EMERGENCY_CONTACTS = 5, MY_PROFILE = 6;
    private ActivityController<MainActivity> controller;

    @Test
    public void appointmentRequestsOpenTheDoctorsProfile() throws Exception {
        logIn("pat1@jdf.test", "patient1");
        runPatientSync();
        clickHomeMenu(MY_APPOINTMENT_REQUESTS);

        View row = item(R.id.rvEmergencyContact, 0);
        assertEquals("Dr. Amit Shah", text(row, R.id.tvAdapterMyPatientName));
        assertEquals("Appointment Request sent on 2026-12-01", text(row, R.id.tvAdapterMyPatientMobile));
        row.findViewById(R.id.tvAdapterMyPatientName).performClick();
        assertTrue(current() instanceof MembersDescriptionFragment);
        waitFor(() -> "Dr. Amit Shah".equals(((TextView) activity.findViewById(R.id.tvMemberDescriptionName)).getText().toString()));
    }

    @Test
    public void callingAnEmergencyContactOpensTheDialerAfterTheDialog() throws Exception {
        logIn("pat1@jdf.test", "patient1");
        runPatientSync();
        clickHomeMenu(EMERGENCY_CONTACTS);
        View row = item(R.id.rvEmergencyContact, 0);
        assertEquals("Ambulance", text(row, R.id.tvAdapterMyPatientName));
        assertEquals("102", text(row, R.id.tvAdapterMyPatientMobile));

        row.findViewById(R.id.ivAdapterMyPatientCall).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to call Ambulance", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        current();
        assertNull(shadowOf(activity).getNextStartedActivity());

        row.findViewById(R.id.ivAdapterMyPatientCall).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        current();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent dial = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:102", dial.getDataString());
    }

    @Test
    public void disclaimerIsOfferedToPatientsOnlyAndShowsTheServersHtml() {
        server();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idleFor(5);
        assertFalse(menuItemVisible(R.id.menuDashboardDisclaimer));

        logIn("pat1@jdf.test", "patient1");
        assertTrue(menuItemVisible(R.id.menuDashboardDisclaimer));
        shadowOf(activity).clickMenuItem(R.id.menuDashboardDisclaimer);
        final WebView webView = (WebView) current().getView().findViewById(R.id.wvDisclaimer);
        waitFor(() -> shadowOf(webView).getLastLoadData() != null);
        assertTrue(shadowOf(webView).getLastLoadData().data.contains("<h3>Disclaimer</h3>"));
    }

    @Test
    public void editsTheProfileKeepingThePhoto() throws Exception {
        String mobile = String.valueOf(7000000000L + System.nanoTime() % 1000000000L);
        String id = post("PatientMobile/PatientRegistration", "PATIENT_NAME", "Nisha Mehta", "PATIENT_GENDER", "2",
                "PATIENT_DOB", "1992-07-19", "PATIENT_EMAIL", "pat" + mobile + "@jdf.test", "PATIENT_MOBILE", mobile,
                "PATIENT_CITY", "Mumbai", "PATIENT_PASSWORD", "patient9", "PATIENT_IMAGE", "AAAA").getString("PATIENT_ID");
        post("DoctorMobile/VerifyUser", "USER_TYPE", "2", "USER_ID", id, "USER_OTP", server().otp("2", id));
        logIn(mobile, "patient9");
        String image = PatientUser.getOurInstance().getImage();
        clickHomeMenu(MY_PROFILE);
        assertTrue(current() instanceof PatientProfileFragment);
        assertTrue(texts(current().getView()).contains("Nisha Mehta"));
        assertTrue(texts(current().getView()).contains(PatientUser.getOurInstance().getUniqueId()));

        click(R.id.btPatientProfileEdit);
        field(R.id.etPatientProfileEmail).setText("nisha.mehta");
        click(R.id.btPatientProfileEdit);
        assertEquals(IErrors.EMAIL_INVLAID, String.valueOf(((TextInputLayout) activity.findViewById(R.id.tilPatientProfileEmail)).getError()));

        final String email = "nisha" + mobile + "@jdf.test";
        field(R.id.etPatientProfileEmail).setText(email);
        field(R.id.etPatientProfileName).setText("Nisha Shah");
        pickCity(R.id.etPatientProfileCity, R.id.lvPatientProfileCity, "Pun");
        click(R.id.btPatientProfileEdit);
        waitFor(() -> !field(R.id.etPatientProfileName).isEnabled());

        JSONObject stored = post("DoctorMobile/PatientCheck", "PATIENT_MOBILE", mobile).getJSONObject("PATIENT");
        assertEquals("Nisha Shah", stored.getString("PATIENT_NAME"));
        assertEquals("Pune", stored.getString("PATIENT_CITY"));
        assertEquals(email, stored.getString("PATIENT_EMAIL"));
        DataSourcePatientUser dataSource = new DataSourcePatientUser(activity);
        dataSource.open();
        PatientUser row = dataSource.getRecord();
        dataSource.close();
        assertEquals("Nisha Shah", row.getFirstName());
        assertEquals("Pune", row.getCity());
        assertEquals(image, row.getImage());
        assertEquals("Nisha Shah", PatientUser.getOurInstance().getFirstName());
        assertEquals("Nisha Shah", ((TextView) activity.findViewById(R.id.tvPatientProfileName)).getText().toString());
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Logs in as a patient through home, the selector, the login form and the terms dialog. Agreeing
     * recreates the activity: in Robolectric 4.18.1 ShadowActivity.recreate() posts
     * controller.recreate() to the main looper, after which the controller's get() is the new MainActivity.
     */
    private void logIn(String userName, String password) {
        if (controller == null) {
            server();
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            activity = controller.get();
            idleFor(5);
        }
        click(R.id.llHomeLogin);
        click(R.id.ivSelectorPatient);
        field(R.id.etLoginEmail).setText(userName);
        field(R.id.etLoginPassword).setText(password);
        click(R.id.btLoginLogin);
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btPopupTermsAndConditionsAgree) != null);
        final MainActivity before = activity;
        ShadowDialog.getLatestDialog().findViewById(R.id.btPopupTermsAndConditionsAgree).performClick();
        waitFor(() -> controller.get() != before);
        activity = controller.get();
        current();
    }

    /** Runs the patient sync that login started (Robolectric does not run an IntentService by itself). */
    private void runPatientSync() throws Exception {
        final Application application = RuntimeEnvironment.getApplication();
        Intent intent;
        do {
            waitFor(() -> shadowOf(application).peekNextStartedService() != null);
            intent = shadowOf(application).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(DownloadIntentServicePatient.class.getName()));
        DownloadIntentServicePatient service = Robolectric.buildIntentService(DownloadIntentServicePatient.class, intent).create().get();
        Method onHandleIntent = DownloadIntentServicePatient.class.getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        onHandleIntent.invoke(service, intent);
        waitFor(() -> !values("APPOINTMENT_REQUEST", "DOCTOR_ID").isEmpty());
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

    private boolean menuItemVisible(int id) {
        current();
        return ((Toolbar) activity.findViewById(R.id.tbMainToolbar)).getMenu().findItem(id).isVisible();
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

    /** The item view at a position, after laying the list out tall enough to hold every item. */
    private View item(int recyclerId, int position) {
        RecyclerView recyclerView = (RecyclerView) activity.findViewById(recyclerId);
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 5000);
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private EditText field(int id) {
        return (EditText) activity.findViewById(id);
    }

    /** Taps a view and lets the main looper run what the tap posted (fragment transactions). */
    private void click(int id) {
        activity.findViewById(id).performClick();
        current();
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
