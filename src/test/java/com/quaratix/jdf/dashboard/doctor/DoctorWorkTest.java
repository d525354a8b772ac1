/*
 * Drives a logged-in doctor through the app under Robolectric, screen by screen. Each test logs in
 * through the UI with loginDoctor, which also runs the doctor sync service until the local JOB
 * table has rows. It then opens a home-menu tile by its position and checks what the screen shows
 * or what the server recorded. The AppTestBase helpers (openTile, tap, press, rotate, waitFor,
 * idle, server) do the driving; the private helpers here read list rows, pick spinner items, type
 * text and send messages. The unique suffix keeps this run's names, mobiles and message texts
 * apart from server data left by earlier runs, and assertions filter by it.
 */
package com.quaratix.jdf.dashboard.doctor;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.quaratix.jdf.AppTestBase;
import com.quaratix.jdf.MainActivity;
import com.quaratix.jdf.R;
import com.quaratix.jdf.dashboard.doctor.committee.CommitteeFragment;
import com.quaratix.jdf.dashboard.doctor.jobs.addjob.AddJobFragment;
import com.quaratix.jdf.dashboard.doctor.jobs.search.JobSearchFragment;
import com.quaratix.jdf.dashboard.doctor.messages.MessagesFragment;
import com.quaratix.jdf.dashboard.doctor.messages.SendMessageFragment;
import com.quaratix.jdf.dashboard.doctor.mypatients.MyPatientsFragment;
import com.quaratix.jdf.dashboard.doctor.notifications.NotificationsFragment;
import com.quaratix.jdf.dashboard.general.members.description.MembersDescriptionFragment;
import com.quaratix.jdf.services.DownloadIntentServiceDoctor;
import com.quaratix.jdf.services.firebase.MyFirebaseMessagingService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A logged-in doctor's screens (committee, ID card, patients, messages, matrimony, own jobs),
 * each reached from the doctor's home menu after a login through the UI and the doctor sync.
 */
public class DoctorWorkTest extends AppTestBase {

    /**
     * Eight digits taken from the low end of System.nanoTime. A nanoTime of 123456789012 gives
     * 123456789012 % 100000000 = 56789012, and %08d pads a remainder such as 42 to 00000042. The
     * fixed width makes "97" + unique a ten-digit mobile. JUnit builds a new instance for each
     * test method, so each test gets its own value.
     */
    private final String unique = String.format("%08d", System.nanoTime() % 100000000L);

    @Test
    public void committeeMembersFromTheDoctorSync() throws Exception {
        loginDoctor();
        // The test asserts that tile 0 opens CommitteeFragment.
        openTile(0);

        assertTrue(current() instanceof CommitteeFragment);
        // rows collects every text of the laid-out list as a separate entry, so a name and a role
        // are matched as whole texts, not as one row string.
        List<String> rows = rows(R.id.rvCommittee);
        assertTrue(rows.toString(), rows.contains("Dr. Mahavir Shah") && rows.contains("President") && rows.contains("Treasurer"));
    }

    @Test
    public void idCardShowsTheDoctorsOwnDetails() throws Exception {
        loginDoctor();
        openTile(3);

        // Collects each text of the fragment's view separately; every detail must equal one whole
        // text exactly, not just appear inside one.
        List<String> card = texts(current().getView());
        assertTrue(card.toString(), card.contains("Dr. Amit Shah") && card.contains("JDFD0001")
                && card.contains("MMC-2001-1234") && card.contains("Cardiology") && card.contains("Mumbai"));
    }

    @Test
    public void myPatientsSearchAndDetails() throws Exception {
        loginDoctor();
        openTile(5);
        assertTrue(rows(R.id.rvMyPatients).contains("Rahul Desai"));

        // A query that matches no patient must show the empty-data label.
        setText(R.id.etMyPatientsSearch, "Sonal");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvMyPatientsNoData).getVisibility());
        // A lower-case prefix is expected to match again. Row 0 then opens the details whose
        // mobile, email and gender radio are checked below.
        setText(R.id.etMyPatientsSearch, "rah");
        row(R.id.rvMyPatients, 0).performClick();
        // Runs the fragment transaction started by the click before its fields are read.
        idle();

        assertEquals("9830000001", text(R.id.etPatientDescriptionMobileNumber));
        assertEquals("pat1@jdf.test", text(R.id.etPatientDescriptionEmailID));
        assertTrue(((RadioButton) activity.findViewById(R.id.rbPatientDescriptionMale)).isChecked());
    }

    @Test
    public void addPatientKnownToTheServerAndNew() throws Exception {
        // A patient who registered on their own phone, not yet anyone's patient.
        String knownMobile = "97" + unique;
        // Registers the patient with the server beforehand, so the later search by this mobile
        // finds an existing record instead of offering the new-patient form.
        post("PatientMobile/PatientRegistration", "PATIENT_NAME", "Known " + unique,
                "PATIENT_MOBILE", knownMobile, "PATIENT_EMAIL", "known" + unique + "@jdf.test", "PATIENT_CITY", "Pune");
        loginDoctor();
        openTile(5);

        tap(R.id.btMyPatientsAddPatient);
        // Five digits is not a valid mobile, so the search is refused with an error on the input
        // layout.
        setText(R.id.etAddPatientMobile, "12345");
        tap(R.id.btAddPatientSearch);
        assertEquals("Please enter a valid Mobile Number!", error(R.id.tilAddPatientMobile));
        setText(R.id.etAddPatientMobile, knownMobile);
        tap(R.id.btAddPatientSearch);
        // The found panel appears only after the server answers, so this waits on a condition
        // rather than a single idle.
        waitFor(() -> activity.findViewById(R.id.llAddPatientFound).getVisibility() == View.VISIBLE);
        assertEquals("Known " + unique, text(R.id.tvAddPatientFoundName));
        tap(R.id.btAddPatientAssign);
        // Assigning returns to the patient list, which must now include the known patient.
        waitFor(() -> current() instanceof MyPatientsFragment);
        assertTrue(rows(R.id.rvMyPatients).contains("Known " + unique));

        tap(R.id.btMyPatientsAddPatient);
        // A 96-prefixed number with this run's suffix has not been registered, so the search is
        // expected to show the new-patient form instead.
        setText(R.id.etAddPatientMobile, "96" + unique);
        tap(R.id.btAddPatientSearch);
        waitFor(() -> activity.findViewById(R.id.llAddPatientNew).getVisibility() == View.VISIBLE);
        setText(R.id.etAddPatientName, "New " + unique);
        setText(R.id.etAddPatientEmail, "new" + unique + "@jdf.test");
        setText(R.id.etAddPatientDOB, "1995-03-04");
        setText(R.id.etAddPatientCity, "Mumbai");
        tap(R.id.btAddPatientAddNew);
        // Adding creates the patient and returns to the list, where the new name must appear.
        waitFor(() -> current() instanceof MyPatientsFragment);
        assertTrue(rows(R.id.rvMyPatients).contains("New " + unique));
    }

    @Test
    public void sendMessageToAllToARegionAndToASpeciality() throws Exception {
        // Doctor 2 (Pune, Dermatology) and doctor 3 (Delhi, Orthopaedics) log in on their own phones.
        post("DoctorMobile/login", "USER_NAME", "doc2@jdf.test", "PASSWORD", "secret2", "USER_TYPE", "1", "GCM_ID", "doc2-" + unique);
        post("DoctorMobile/login", "USER_NAME", "doc3@jdf.test", "PASSWORD", "secret3", "USER_TYPE", "1", "GCM_ID", "doc3-" + unique);
        loginDoctor();
        openTile(1); // Members fills MEMBER, whose cities are the regions to choose from.
        // Waits until the Members list has loaded, so MEMBER is filled before the activity is
        // replaced.
        waitFor(() -> rows(R.id.rvMembers).size() > 0);
        // Rebuilds MainActivity with the "message" extra, which opens Messages; its floating
        // button then leads to the send form.
        openMessages(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("message", "JDF"));
        tap(R.id.Mainfab);
        assertTrue(current() instanceof SendMessageFragment);

        tap(R.id.btSendMessageSend);
        // Sending an empty text is refused with a message and nothing is sent.
        assertTrue(shown().contains("Notification Message Cannot be Blank..!"));
        // All-users has no spinner, so 0 is passed and send skips the selection.
        send(R.id.rbSendMessageAllUsers, 0, "All " + unique);
        send(R.id.rbSendMessageToRegion, R.id.spSendMessageRegion, "Pune " + unique);
        send(R.id.rbSendMessageToSpeciality, R.id.spSendMessageSpeciality, "Orthopaedics " + unique);

        // Only this run's pushes count, each reduced to its first word. Doctor 2 gets the
        // all-users and Pune messages but not the Orthopaedics one; doctor 3 gets the all-users
        // and Orthopaedics messages but not the Pune one.
        assertEquals("[All, Pune]", pushTexts("doc2-" + unique, unique).toString());
        assertEquals("[All, Orthopaedics]", pushTexts("doc3-" + unique, unique).toString());

        // A rotation while the message is on its way: the answer reaches a form already left.
        setText(R.id.etSendMessageText, "Rotated " + unique);
        press(R.id.btSendMessageSend);
        rotate();
        waitForAnswers();
        // Despite the rotation the message reached the server, so doctor 3 gets a third push whose
        // first word is Rotated.
        assertEquals("[All, Orthopaedics, Rotated]", pushTexts("doc3-" + unique, unique).toString());
    }

    @Test
    public void receivedMessagesShowInMessagesAndNotifications() throws Exception {
        loginDoctor(); // gives the server this device's token as doctor 1's GCM_ID
        // Posts a notification as doctor 3 straight to the server. The push the server queues for
        // this device's token is then fetched and handed to the messaging service directly.
        post("DoctorMobile/notification", "DOCTOR_ID", "3", "DOCTOR_NAME", "Vikram Mehta",
                "DOCTOR_IMAGE", server().url() + "/images/doctor3.jpg", "NOTIFICATION_FOR", "1", "DOCTOR_CITY", "0", "DOCTOR_SPECIALITY", "0",
                "NOTIFICATION_MESSAGE", "Meeting " + unique);
        // findFirst().get() throws NoSuchElementException, failing the test, when no push carries
        // this run's text.
        Map<String, String> push = server().pushesFor(FirebaseInstanceId.getInstance().getToken()).stream()
                .filter(p -> p.get("message").contains("Meeting " + unique)).findFirst().get();
        Map<String, String> general = new HashMap<>(); // general notifications come from the federation
        // The general push carries its JSON payload under the "message" key with NOTIFICATION_TYPE
        // 2. It must appear under Notifications, not Messages.
        general.put("message", new JSONObject().put("NOTIFICATION_ID", "g" + unique)
                .put("NOTIFICATION_DESCRIPTION", "Camp " + unique).put("NOTIFICATION_TYPE", "2").toString());
        // Builds and creates the service, so onMessageReceived runs with a service context.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(push));
        service.onMessageReceived(new RemoteMessage(general));

        // Both pushes must post system notifications: the general one titled JDF, the doctor's one
        // titled with the sender's name.
        List<Notification> notified = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertTrue(notified.stream().anyMatch(n -> "JDF".equals(n.extras.getString(Notification.EXTRA_TITLE))));
        Notification fromDoctor = notified.stream()
                .filter(n -> "Vikram Mehta".equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();

        // A tap on the notification starts MainActivity with its intent: Messages opens.
        openMessages(shadowOf(fromDoctor.contentIntent).getSavedIntent());
        // Messages lists the doctor's push with its sender, but not the general notification.
        List<String> messages = rows(R.id.rvMessages);
        assertTrue(messages.toString(), messages.contains("Meeting " + unique) && messages.contains("Vikram Mehta"));
        assertFalse(messages.contains("Camp " + unique));

        // The dashboard's notification menu item lists only the general notification, not the
        // doctor's message.
        shadowOf(activity).clickMenuItem(R.id.menuDashboardNotification);
        assertTrue(current() instanceof NotificationsFragment);
        List<String> notifications = rows(R.id.rvNotifications);
        assertTrue(notifications.contains("Camp " + unique));
        assertFalse(notifications.contains("Meeting " + unique));
    }

    @Test
    public void matrimonySearchListDetailsAndDoctorProfile() throws Exception {
        loginDoctor();
        openTile(6);

        tap(R.id.btMatrimonySearchSubmit);
        // Submitting without choosing what is looked for is refused.
        assertTrue(shown().contains("Please select what you are looking for!"));
        select(R.id.spMatrimonySearchGender, "Bride");
        select(R.id.spMatrimonySearchAgeFrom, "40");
        // A range from 40 down to 20 is inverted, so the submit is refused.
        select(R.id.spMatrimonySearchAgeTo, "20");
        tap(R.id.btMatrimonySearchSubmit);
        assertTrue(shown().contains("Please select proper age slot!"));
        select(R.id.spMatrimonySearchAgeFrom, "20");
        select(R.id.spMatrimonySearchAgeTo, "40");
        select(R.id.spMatrimonySearchCity, "Pune");
        // With 20 to 40 and Pune, the list must show the matching profile and its qualification
        // and leave out a profile outside the filter.
        tap(R.id.btMatrimonySearchSubmit);

        List<String> list = rows(R.id.rvMatrimonyList);
        assertTrue(list.toString(), list.contains("Priya Jain") && list.contains("MBA") && !list.contains("Rohan Shah"));
        row(R.id.rvMatrimonyList, 0).performClick();
        idle();
        // The first row's details must show gender, city and the parent doctor line.
        List<String> details = texts(current().getView());
        assertTrue(details.toString(), details.contains("Female") && details.contains("Pune")
                && details.contains("Daughter of") && details.contains("Dr. Neha Jain"));

        // The parent doctor's name opens that doctor's member profile.
        tap(R.id.tvPersonalDetailsDoctorName);
        assertTrue(current() instanceof MembersDescriptionFragment);
        // The profile's registration number appears only once it has loaded, so this waits for it.
        waitFor(() -> texts(current().getView()).contains("MMC-2004-5678"));
    }

    @Test
    public void postJobFindItAndDeleteItFromMyJobs() throws Exception {
        loginDoctor();
        openTile(7);
        tap(R.id.tvJobSearchPostJob);
        // Post Job fetches the qualification list. The spinner has no adapter until the list
        // arrives, so select would fail if called earlier.
        waitFor(() -> ((Spinner) activity.findViewById(R.id.spAddJobQualification)).getAdapter() != null);

        tap(R.id.btAddJobAdd);
        // An empty title is refused with an error on its input layout.
        assertEquals("Please enter a job title!", error(R.id.tilAddJobTitle));
        String title = "Locum " + unique;
        setText(R.id.etAddJobTitle, title);
        setText(R.id.etAddJobDescription, "Weekend cover");
        setText(R.id.etAddJobSalary, "40000");
        // A three-letter fragment of a city shows suggestions; clicking position 0 fills in the
        // full city name.
        setText(R.id.etAddJobNewCity, "ahm");
        ((ListView) activity.findViewById(R.id.lvAddJobCity)).performItemClick(null, 0, 0);
        assertEquals("Ahmedabad", text(R.id.etAddJobNewCity));
        select(R.id.spAddJobQualification, "MD");
        tap(R.id.btAddJobAdd);
        // A successful post returns to the job menu.
        waitFor(() -> current() instanceof JobSearchFragment);

        tap(R.id.tvJobSearchSearchJob);
        // Search Job fetches qualifications again, so this waits for the spinner's adapter before
        // selecting.
        waitFor(() -> ((Spinner) activity.findViewById(R.id.spJobSearchQualification)).getAdapter() != null);
        setText(R.id.etJobSearchSkills, "locum");
        setText(R.id.etSearchJobNewCity, "Ahmedabad");
        select(R.id.spJobSearchQualification, "MD");
        tap(R.id.btJobSearchSubmit);
        List<String> found = rows(R.id.rvJobListing);
        // The search must find the job just posted, with its city.
        assertTrue(found.toString(), found.contains(title) && found.contains("Ahmedabad"));

        // Returns to the job menu through the fragment back stack; idle lets the pop run.
        activity.getFragmentManager().popBackStack();
        idle();
        tap(R.id.tvJobSearchViewMyJobs);
        // View My Jobs lists the doctor's synced job as well as the new one.
        assertTrue(rows(R.id.rvJobListing).contains("Resident Medical Officer"));
        int mine = 0;
        while (!texts(row(R.id.rvJobListing, mine)).contains(title)) mine++;
        row(R.id.rvJobListing, mine).findViewById(R.id.ivAdapterJobDelete).performClick();
        clickYes();
        waitFor(() -> !rows(R.id.rvJobListing).contains(title));
        // Only the deleted job disappears; the synced one stays.
        assertTrue(rows(R.id.rvJobListing).contains("Resident Medical Officer"));
    }

    @Test
    public void postJobOpenedOfflineRefusesTheMissingQualification() throws Exception {
        loginDoctor();
        openTile(7);
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        // With the network marked down, opening Post Job fetches neither the city list nor the
        // qualifications.
        network.setDefaultNetworkActive(false);
        tap(R.id.tvJobSearchPostJob);
        assertTrue(current() instanceof AddJobFragment);

        // No city list was fetched: typing a city finds no suggestion (it used to throw).
        setText(R.id.etAddJobNewCity, "Mumbai");
        assertEquals(View.GONE, activity.findViewById(R.id.lvAddJobCity).getVisibility());
        // The network is back before submitting, so the refetch triggered by the refusal can
        // succeed.
        network.setDefaultNetworkActive(true);
        setText(R.id.etAddJobTitle, "Offline " + unique);
        setText(R.id.etAddJobDescription, "Day shifts");
        setText(R.id.etAddJobSalary, "30000");
        // The qualification spinner has no list (position -1): refused (it used to pass and throw), list fetched again.
        tap(R.id.btAddJobAdd);
        assertTrue(shown().contains("Please enter required qualification!"));
        // The refusal fetched the qualification list again, and the screen stays on the form.
        waitFor(() -> ((Spinner) activity.findViewById(R.id.spAddJobQualification)).getAdapter() != null);
        assertTrue(current() instanceof AddJobFragment);
    }

    /** Rotations while the job screens wait for the server; the job posted so is stored and can be deleted. */
    @Test
    public void jobScreensLeftByARotationLetTheirAnswersGo() throws Exception {
        // Logs in as doctor 3 through the UI without running the doctor sync.
        logIn(R.id.ivSelectorDoctor, "doc3@jdf.test", "secret3");
        openTile(7);
        press(R.id.tvJobSearchSearchJob);
        rotate();
        waitForAnswers();
        idleFor(5);

        // Opens the job tile again on the activity the rotation recreated.
        openTile(7);
        tap(R.id.tvJobSearchPostJob);
        waitFor(() -> ((Spinner) activity.findViewById(R.id.spAddJobQualification)).getAdapter() != null);
        String title = "Rotated " + unique;
        setText(R.id.etAddJobTitle, title);
        setText(R.id.etAddJobDescription, "Evening cover");
        setText(R.id.etAddJobSalary, "35000");
        setText(R.id.etAddJobNewCity, "Delhi");
        select(R.id.spAddJobQualification, "MD");
        press(R.id.btAddJobAdd);
        rotate();
        waitForAnswers();
        idleFor(5);

        openTile(7);
        tap(R.id.tvJobSearchViewMyJobs);
        // The job posted across a rotation was stored by the server and is listed as doctor 3's.
        assertTrue(rows(R.id.rvJobListing).contains(title));
        // Row 0 is the new job: doctor 3 has no other, as the empty list after the deletion shows.
        row(R.id.rvJobListing, 0).findViewById(R.id.ivAdapterJobDelete).performClick();
        clickYes();
        waitFor(() -> activity.findViewById(R.id.tvJobListingNoData).getVisibility() == View.VISIBLE);
        assertEquals("[]", rows(R.id.rvJobListing).toString());
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in as doctor 1 through the UI, then runs the doctor sync the login starts, until JOB, its last table, has rows. */
    private void loginDoctor() {
        logIn(R.id.ivSelectorDoctor, "doc1@jdf.test", "secret1");
        // The login queues DownloadIntentServiceDoctor; Robolectric only records started services,
        // so it is fetched and run here.
        runService(nextService(DownloadIntentServiceDoctor.class));
        // JOB is the last table the sync fills, so rows there mean the whole sync has finished.
        waitFor(() -> !values("JOB", "JOB_ID").isEmpty());
    }

    /** A tap on a push notification: MainActivity started with the extra "message" opens Messages. */
    private void openMessages(Intent intent) {
        // Replaces the test's activity with a new MainActivity built from the intent; setup takes
        // it through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idleFor(5);
        // The "message" extra must land on MessagesFragment once startup work has run.
        assertTrue(current() instanceof MessagesFragment);
    }

    private void send(int radioId, int spinnerId, String message) {
        activity.findViewById(radioId).performClick();
        // The spinner entry is the message's first word: "Orthopaedics 00000042" selects
        // Orthopaedics. A spinnerId of 0 skips the spinner.
        if (spinnerId != 0) select(spinnerId, message.substring(0, message.indexOf(' ')));
        setText(R.id.etSendMessageText, message);
        tap(R.id.btSendMessageSend);
        waitFor(() -> text(R.id.etSendMessageText).isEmpty()); // the form resets once the server took it
    }

    /** The first words of the pushes kept for a GCM_ID whose text ends with the suffix. */
    private static List<String> pushTexts(String gcmId, String suffix) throws Exception {
        List<String> list = new ArrayList<>();
        for (Map<String, String> push : server().pushesFor(gcmId)) {
            // Each push's "message" is JSON, and its NOTIFICATION_DESCRIPTION holds the sent text.
            String text = new JSONObject(push.get("message")).getString("NOTIFICATION_DESCRIPTION");
            // Keeps only texts ending in a space plus the suffix, that is this run's, and records
            // their first word: "Pune 00000042" with suffix 00000042 gives Pune. The order follows
            // the server's list.
            if (text.endsWith(" " + suffix)) list.add(text.substring(0, text.indexOf(' ')));
        }
        return list;
    }

    /** Every text of a list, none while it is hidden or has no adapter. */
    private List<String> rows(int recyclerViewId) {
        RecyclerView recyclerView = (RecyclerView) activity.findViewById(recyclerViewId);
        // A hidden list reads as empty, so a list replaced by an empty-data label yields [].
        if (recyclerView.getAdapter() == null || recyclerView.getVisibility() != View.VISIBLE) return new ArrayList<>();
        // laidOut forces a layout first, so the row views exist before their texts are read.
        return texts(laidOut(recyclerView));
    }

    private void select(int spinnerId, String item) {
        Spinner spinner = (Spinner) activity.findViewById(spinnerId);
        Adapter adapter = spinner.getAdapter();
        // Matches each item's toString exactly; when several match, the last one stays selected.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).toString().equals(item)) spinner.setSelection(i);
        }
        // Fails, naming the expected item, when nothing matched and the old selection remains.
        assertEquals(item, spinner.getSelectedItem().toString());
    }

    private void setText(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        // Runs whatever the text change posted to the main looper, such as filtering or
        // suggestions, before the next step reads the screen.
        idle();
    }
}
