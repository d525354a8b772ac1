/*
 * Checks a logged-in patient's screens against data set up on the server through post: the
 * appointment-request list and its link to the doctor's profile, calling an emergency contact, the
 * patient-only disclaimer page and editing the profile. Most tests log in, run the patient
 * download service that the login queued, then open a home tile by the positions held in the
 * constants. The two helpers at the bottom read the toolbar menu and the text views inside a row.
 */
package com.quaratix.jdf.dashboard.patient;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.quaratix.jdf.AppTestBase;
import com.quaratix.jdf.R;
import com.quaratix.jdf.beans.PatientUser;
import com.quaratix.jdf.constants.IErrors;
import com.quaratix.jdf.dao.patient.DataSourcePatientUser;
import com.quaratix.jdf.dashboard.general.members.description.MembersDescriptionFragment;
import com.quaratix.jdf.dashboard.patient.profile.PatientProfileFragment;
import com.quaratix.jdf.services.DownloadIntentServicePatient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A logged-in patient's own screens from the patient's home and the options menu, against
 * the server stand-in: appointment requests, emergency contacts, disclaimer and
 * profile. The profile test uses a patient of its own, registered in the server for the test.
 */
public class PatientTest extends AppTestBase {

    /**
     * Positions of the tiles on the patient's home, as openTile takes them.
     */
    private static final int MY_APPOINTMENT_REQUESTS = 4, EMERGENCY_CONTACTS = 5, MY_PROFILE = 6;

    @Test
    public void appointmentRequestsOpenTheDoctorsProfile() throws Exception {
        // Requests to doctors 2 and 3 are posted before login so that the patient sync downloads
        // them.
        for (String doctorId : new String[]{"2", "3"}) {
            post("PatientMobile/MakeAppointment", "DOCTOR_ID", doctorId, "PATIENT_ID", "1", "PATIENT_NAME", "Rahul Desai",
                    "PATIENT_MOBILE", "9830000001", "PURPOSE", "Follow-up");
        }
        logIn(R.id.ivSelectorPatient, "pat1@jdf.test", "patient1");
        runPatientSync();
        openTile(MY_APPOINTMENT_REQUESTS);
        // Requests sent the same day each keep their row.
        int sent = post("PatientMobile/PatientAppointment", "PATIENT_ID", "1").getJSONArray("APPOINTMENTS").length();
        // The request list reuses the emergency-contact RecyclerView id, and its mobile field
        // holds the sent-on line.
        assertEquals(sent, laidOut(R.id.rvEmergencyContact).getAdapter().getItemCount());

        View row = row(R.id.rvEmergencyContact, 0);
        assertEquals("Dr. Amit Shah", text(row, R.id.tvAdapterMyPatientName));
        assertEquals("Appointment Request sent on 2026-12-01", text(row, R.id.tvAdapterMyPatientMobile));
        // Tapping the name opens the doctor's profile, whose name loads asynchronously and is
        // waited for.
        row.findViewById(R.id.tvAdapterMyPatientName).performClick();
        assertTrue(current() instanceof MembersDescriptionFragment);
        waitFor(() -> "Dr. Amit Shah".equals(text(R.id.tvMemberDescriptionName)));
    }

    @Test
    public void callingAnEmergencyContactOpensTheDialerAfterTheDialog() throws Exception {
        logIn(R.id.ivSelectorPatient, "pat1@jdf.test", "patient1");
        // The emergency contacts come from the same sync, so the sync runs before the tile opens.
        runPatientSync();
        openTile(EMERGENCY_CONTACTS);
        View row = row(R.id.rvEmergencyContact, 0);
        assertEquals("Ambulance", text(row, R.id.tvAdapterMyPatientName));
        assertEquals("102", text(row, R.id.tvAdapterMyPatientMobile));

        row.findViewById(R.id.ivAdapterMyPatientCall).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to call Ambulance", shadowOf(dialog).getMessage().toString());
        // The negative button cancels the call, so no activity is started.
        tap(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertNull(shadowOf(activity).getNextStartedActivity());

        row.findViewById(R.id.ivAdapterMyPatientCall).performClick();
        clickYes();
        // Confirming starts a chooser that wraps the dial intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent dial = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:102", dial.getDataString());
    }

    @Test
    public void disclaimerIsOfferedToPatientsOnlyAndShowsTheServersHtml() {
        startApp();
        // Without a session the disclaimer item is hidden.
        assertFalse(menuItemVisible(R.id.menuDashboardDisclaimer));

        logIn(R.id.ivSelectorPatient, "pat1@jdf.test", "patient1");
        assertTrue(menuItemVisible(R.id.menuDashboardDisclaimer));
        shadowOf(activity).clickMenuItem(R.id.menuDashboardDisclaimer);
        final WebView webView = (WebView) current().getView().findViewById(R.id.wvDisclaimer);
        // The page arrives asynchronously; the WebView shadow records the HTML loaded with a base
        // URL.
        waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("<h3>Disclaimer</h3>"));

        // A rotation while the page is on its way: it reaches a screen already left.
        back();
        shadowOf(activity).clickMenuItem(R.id.menuDashboardDisclaimer);
        activity.getFragmentManager().executePendingTransactions();
        rotate();
        // Passing means the late page reaching the rotated-away fragment raised nothing.
        waitForAnswers();
    }

    @Test
    public void editsTheProfileKeepingThePhoto() throws Exception {
        String mobile = freshMobile();
        // A fresh mobile keeps the registration unique, and the emails built from it are unique
        // too.
        String id = post("PatientMobile/PatientRegistration", "PATIENT_NAME", "Nisha Mehta", "PATIENT_GENDER", "2",
                "PATIENT_DOB", "1992-07-19", "PATIENT_EMAIL", "pat" + mobile + "@jdf.test", "PATIENT_MOBILE", mobile,
                "PATIENT_CITY", "Mumbai", "PATIENT_PASSWORD", "patient9", "PATIENT_IMAGE", "AAAA").getString("PATIENT_ID");
        // Verifying with the OTP the server issued for this id lets the new patient log in.
        post("DoctorMobile/VerifyUser", "USER_TYPE", "2", "USER_ID", id, "USER_OTP", server().otp("2", id));
        logIn(R.id.ivSelectorPatient, mobile, "patient9");
        // The image held after login is kept so the saved record can be compared with it, proving
        // the edit left the photo unchanged.
        String image = PatientUser.getOurInstance().getImage();
        openTile(MY_PROFILE);
        assertTrue(current() instanceof PatientProfileFragment);
        assertTrue(texts(current().getView()).contains("Nisha Mehta"));
        assertTrue(texts(current().getView()).contains(PatientUser.getOurInstance().getUniqueId()));

        // The first tap turns editing on, and the second tap submits.
        tap(R.id.btPatientProfileEdit);
        field(R.id.etPatientProfileEmail).setText("nisha.mehta");
        tap(R.id.btPatientProfileEdit);
        // An address without a domain is refused with an error on its input layout.
        assertEquals(IErrors.EMAIL_INVLAID, error(R.id.tilPatientProfileEmail));

        final String email = "nisha" + mobile + "@jdf.test";
        field(R.id.etPatientProfileEmail).setText(email);
        field(R.id.etPatientProfileName).setText("Nisha Shah");
        // A city prefix is typed and the full city is picked from the suggestion list; the server
        // check below expects the full name.
        pickCity(R.id.etPatientProfileCity, R.id.lvPatientProfileCity, "Pun");
        tap(R.id.btPatientProfileEdit);
        // The fields turning read-only again marks the save as finished.
        waitFor(() -> !field(R.id.etPatientProfileName).isEnabled());

        // The server record, the local table, the in-memory patient and the screen must all hold
        // the new values.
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
        assertEquals("Nisha Shah", text(R.id.tvPatientProfileName));
    }

    // ---------------------------------------------------------------- helpers

    /** Runs the patient sync the login started, until its last table has rows. */
    private void runPatientSync() {
        runService(nextService(DownloadIntentServicePatient.class));
        waitFor(() -> !values("APPOINTMENT_REQUEST", "DOCTOR_ID").isEmpty());
    }

    private boolean menuItemVisible(int id) {
        // Pending work runs first so that the menu reflects the current session.
        idle();
        return ((Toolbar) activity.findViewById(R.id.tbMainToolbar)).getMenu().findItem(id).isVisible();
    }

    private static String text(View parent, int id) {
        // Looks the view up inside the given row rather than in the whole activity.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
