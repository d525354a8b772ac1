package com.quaratix.jdf.dashboard.doctor;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.quaratix.jdf.AppTestBase;
import com.quaratix.jdf.MainActivity;
import com.quaratix.jdf.R;
import com.quaratix.jdf.dao.DataSourceJob;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 7: a logged-in doctor's jobs (committee, ID card, patients, messages, matrimony, own jobs),
 * each reached from the doctor's home menu after a login through the UI and the doctor sync.
 */
public class DoctorWorkTest extends AppTestBase {

    private final String unique = String.format("%08d", System.nanoTime() % 100000000L);

    @Test
    public void committeeMembersFromTheDoctorSync() throws Exception {
        loginDoctor();
        openFromHome(0);

        assertTrue(current() instanceof CommitteeFragment);
        List<String> rows = rows(R.id.rvCommittee);
        assertTrue(rows.toString(), rows.contains("Dr. Mahavir Shah") && rows.contains("President") && rows.contains("Treasurer"));
    }

    @Test
    public void idCardShowsTheDoctorsOwnDetails() throws Exception {
        loginDoctor();
        openFromHome(3);

        List<String> card = texts(current().getView());
        assertTrue(card.toString(), card.contains("Dr. Amit Shah") && card.contains("JDFD0001")
                && card.contains("MMC-2001-1234") && card.contains("Cardiology") && card.contains("Mumbai"));
    }

    @Test
    public void myPatientsSearchAndDetails() throws Exception {
        loginDoctor();
        openFromHome(5);
        assertTrue(rows(R.id.rvMyPatients).contains("Rahul Desai"));

        setText(R.id.etMyPatientsSearch, "Sonal");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvMyPatientsNoData).getVisibility());
        setText(R.id.etMyPatientsSearch, "rah");
        row(R.id.rvMyPatients, 0).performClick();
        idle();

        assertEquals("9830000001", text(R.id.etPatientDescriptionMobileNumber));
        assertEquals("pat1@jdf.test", text(R.id.etPatientDescriptionEmailID));
        assertTrue(((RadioButton) activity.findViewById(R.id.rbPatientDescriptionMale)).isChecked());
    }

    @Test
    public void addPatientKnownToTheServerAndNew() throws Exception {
        // A patient who registered on their own phone, not yet anyone's patient.
        String knownMobile = "97" + unique;
        post("/JDF/mobile/PatientMobile/PatientRegistration", "PATIENT_NAME", "Known " + unique,
                "PATIENT_MOBILE", knownMobile, "PATIENT_EMAIL", "known" + unique + "@jdf.test", "PATIENT_CITY", "Pune");
        loginDoctor();
        openFromHome(5);

        click(R.id.btMyPatientsAddPatient);
        setText(R.id.etAddPatientMobile, "12345");
        click(R.id.btAddPatientSearch);
        assertEquals("Please enter a valid Mobile Number!", error(R.id.tilAddPatientMobile));
        setText(R.id.etAddPatientMobile, knownMobile);
        click(R.id.btAddPatientSearch);
        waitFor(() -> activity.findViewById(R.id.llAddPatientFound).getVisibility() == View.VISIBLE);
        assertEquals("Known " + unique, text(R.id.tvAddPatientFoundName));
        click(R.id.btAddPatientAssign);
        waitFor(() -> current() instanceof MyPatientsFragment);
        assertTrue(rows(R.id.rvMyPatients).contains("Known " + unique));

        click(R.id.btMyPatientsAddPatient);
        setText(R.id.etAddPatientMobile, "96" + unique);
        click(R.id.btAddPatientSearch);
        waitFor(() -> activity.findViewById(R.id.llAddPatientNew).getVisibility() == View.VISIBLE);
        setText(R.id.etAddPatientName, "New " + unique);
        setText(R.id.etAddPatientEmail, "new" + unique + "@jdf.test");
        setText(R.id.etAddPatientDOB, "1995-03-04");
        setText(R.id.etAddPatientCity, "Mumbai");
        click(R.id.btAddPatientAddNew);
        waitFor(() -> current() instanceof MyPatientsFragment);
        assertTrue(rows(R.id.rvMyPatients).contains("New " + unique));
    }

    @Test
    public void sendMessageToAllToARegionAndToASpeciality() throws Exception {
        // Doctor 2 (Pune, Dermatology) and doctor 3 (Delhi, Orthopaedics) log in on their own phones.
        post("/JDF/mobile/DoctorMobile/login", "USER_NAME", "doc2@jdf.test", "PASSWORD", "secret2", "USER_TYPE", "1", "GCM_ID", "doc2-" + unique);
        post("/JDF/mobile/DoctorMobile/login", "USER_NAME", "doc3@jdf.test", "PASSWORD", "secret3", "USER_TYPE", "1", "GCM_ID", "doc3-" + unique);
        loginDoctor();
        openFromHome(1); // Members fills MEMBER, whose cities are the regions to choose from.
        waitFor(() -> rows(R.id.rvMembers).size() > 0);
        openMessagesFromNotification();
        click(R.id.Mainfab);
        assertTrue(current() instanceof SendMessageFragment);

        click(R.id.btSendMessageSend);
        assertTrue(shown().contains("Notification Message Cannot be Blank..!"));
        send(R.id.rbSendMessageAllUsers, 0, "All " + unique);
        send(R.id.rbSendMessageToRegion, R.id.spSendMessageRegion, "Pune " + unique);
        send(R.id.rbSendMessageToSpeciality, R.id.spSendMessageSpeciality, "Orthopaedics " + unique);

        assertEquals("[All, Pune]", pushTexts("doc2-" + unique, unique).toString());
        assertEquals("[All, Orthopaedics]", pushTexts("doc3-" + unique, unique).toString());
    }

    @Test
    public void receivedMessagesShowInMessagesAndNotifications() throws Exception {
        loginDoctor(); // gives the server this device's token as doctor 1's GCM_ID
        post("/JDF/mobile/DoctorMobile/notification", "DOCTOR_ID", "3", "DOCTOR_NAME", "Vikram Mehta",
                "DOCTOR_IMAGE", server().url() + "/images/doctor3.jpg", "NOTIFICATION_FOR", "1", "DOCTOR_CITY", "0", "DOCTOR_SPECIALITY", "0",
                "NOTIFICATION_MESSAGE", "Meeting " + unique);
        Map<String, String> push = server().pushesFor(FirebaseInstanceId.getInstance().getToken()).stream()
                .filter(p -> p.get("message").contains("Meeting " + unique)).findFirst().get();
        Map<String, String> general = new HashMap<>(); // general notifications come from the federation
        general.put("message", new JSONObject().put("NOTIFICATION_ID", "g" + unique)
                .put("NOTIFICATION_DESCRIPTION", "Camp " + unique).put("NOTIFICATION_TYPE", "2").toString());
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(push));
        service.onMessageReceived(new RemoteMessage(general));

        List<Notification> notified = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertTrue(notified.stream().anyMatch(n -> "JDF".equals(n.extras.getString(Notification.EXTRA_TITLE))));
        Notification fromDoctor = notified.stream()
                .filter(n -> "Vikram Mehta".equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();

        // A tap on the notification starts MainActivity with its intent: Messages (121) opens.
        activity = Robolectric.buildActivity(MainActivity.class, shadowOf(fromDoctor.contentIntent).getSavedIntent()).setup().get();
        idleFor(5);
        assertTrue(current() instanceof MessagesFragment);
        List<String> messages = rows(R.id.rvMessages);
        assertTrue(messages.toString(), messages.contains("Meeting " + unique) && messages.contains("Vikram Mehta"));
        assertFalse(messages.contains("Camp " + unique));

        shadowOf(activity).clickMenuItem(R.id.menuDashboardNotification);
        assertTrue(current() instanceof NotificationsFragment);
        List<String> notifications = rows(R.id.rvNotifications);
        assertTrue(notifications.contains("Camp " + unique));
        assertFalse(notifications.contains("Meeting " + unique));
    }

    @Test
    public void matrimonySearchListDetailsAndDoctorProfile() throws Exception {
        loginDoctor();
        openFromHome(6);

        click(R.id.btMatrimonySearchSubmit);
        assertTrue(shown().contains("Please select what you are looking for!"));
        select(R.id.spMatrimonySearchGender, "Bride");
        select(R.id.spMatrimonySearchAgeFrom, "40");
        select(R.id.spMatrimonySearchAgeTo, "20");
        click(R.id.btMatrimonySearchSubmit);
        assertTrue(shown().contains("Please select proper age slot!"));
        select(R.id.spMatrimonySearchAgeFrom, "20");
        select(R.id.spMatrimonySearchAgeTo, "40");
        select(R.id.spMatrimonySearchCity, "Pune");
        click(R.id.btMatrimonySearchSubmit);

        List<String> list = rows(R.id.rvMatrimonyList);
        assertTrue(list.toString(), list.contains("Priya Jain") && list.contains("MBA") && !list.contains("Rohan Shah"));
        row(R.id.rvMatrimonyList, 0).performClick();
        idle();
        List<String> details = texts(current().getView());
        assertTrue(details.toString(), details.contains("Female") && details.contains("Pune")
                && details.contains("Daughter of") && details.contains("Dr. Neha Jain"));

        click(R.id.tvPersonalDetailsDoctorName);
        assertTrue(current() instanceof MembersDescriptionFragment);
        waitFor(() -> texts(current().getView()).contains("MMC-2004-5678"));
    }

    @Test
    public void postJobFindItAndDeleteItFromMyJobs() throws Exception {
        loginDoctor();
        openFromHome(7);
        click(R.id.tvJobSearchPostJob);
        waitFor(() -> ((Spinner) activity.findViewById(R.id.spAddJobQualification)).getAdapter() != null);

        click(R.id.btAddJobAdd);
        assertEquals("Please enter a job title!", error(R.id.tilAddJobTitle));
        String title = "Locum " + unique;
        setText(R.id.etAddJobTitle, title);
        setText(R.id.etAddJobDescription, "Weekend cover");
        setText(R.id.etAddJobSalary, "40000");
        setText(R.id.etAddJobNewCity, "ahm");
        ((ListView) activity.findViewById(R.id.lvAddJobCity)).performItemClick(null, 0, 0);
        assertEquals("Ahmedabad", text(R.id.etAddJobNewCity));
        select(R.id.spAddJobQualification, "MD");
        click(R.id.btAddJobAdd);
        waitFor(() -> current() instanceof JobSearchFragment);

        click(R.id.tvJobSearchSearchJob);
        waitFor(() -> ((Spinner) activity.findViewById(R.id.spJobSearchQualification)).getAdapter() != null);
        setText(R.id.etJobSearchSkills, "locum");
        setText(R.id.etSearchJobNewCity, "Ahmedabad");
        select(R.id.spJobSearchQualification, "MD");
        click(R.id.btJobSearchSubmit);
        List<String> found = rows(R.id.rvJobListing);
        assertTrue(found.toString(), found.contains(title) && found.contains("Ahmedabad"));

        activity.getFragmentManager().popBackStack();
        idle();
        click(R.id.tvJobSearchViewMyJobs);
        assertTrue(rows(R.id.rvJobListing).contains("Resident Medical Officer"));
        int mine = 0;
        while (!texts(row(R.id.rvJobListing, mine)).contains(title)) mine++;
        row(R.id.rvJobListing, mine).findViewById(R.id.ivAdapterJobDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !rows(R.id.rvJobListing).contains(title));
        assertTrue(rows(R.id.rvJobListing).contains("Resident Medical Officer"));
    }

    @Test
    public void postJobOpenedOfflineRefusesTheMissingQualification() throws Exception {
        loginDoctor();
        openFromHome(7);
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        network.setDefaultNetworkActive(false);
        click(R.id.tvJobSearchPostJob);
        assertTrue(current() instanceof AddJobFragment);

        // No city list was fetched: typing a city finds no suggestion (it used to throw).
        setText(R.id.etAddJobNewCity, "Mumbai");
        assertEquals(View.GONE, activity.findViewById(R.id.lvAddJobCity).getVisibility());
        network.setDefaultNetworkActive(true);
        setText(R.id.etAddJobTitle, "Offline " + unique);
        setText(R.id.etAddJobDescription, "Day shifts");
        setText(R.id.etAddJobSalary, "30000");
        // The qualification spinner has no list (position -1): refused (it used to pass and throw), list fetched again.
        click(R.id.btAddJobAdd);
        assertTrue(shown().contains("Please enter required qualification!"));
        waitFor(() -> ((Spinner) activity.findViewById(R.id.spAddJobQualification)).getAdapter() != null);
        assertTrue(current() instanceof AddJobFragment);
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Logs in as doctor 1 through home, selector and login, then runs the doctor sync the login
     * starts (Robolectric runs no IntentService by itself). The login calls activity.recreate(),
     * which Robolectric 4.18.1 posts to the main looper and runs through the ActivityController:
     * controller.get() then returns the new MainActivity.
     */
    private void loginDoctor() throws Exception {
        server();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idleFor(5);
        click(R.id.llHomeLogin);
        click(R.id.ivSelectorDoctor);
        setText(R.id.etLoginEmail, "doc1@jdf.test");
        setText(R.id.etLoginPassword, "secret1");
        click(R.id.btLoginLogin);
        final MainActivity loggedOut = activity;
        waitFor(() -> controller.get() != loggedOut);
        activity = controller.get();

        final Intent[] sync = new Intent[1];
        waitFor(() -> { // the login starts it from another thread; the splash started the general one
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (started != null && started.getComponent().getClassName().equals(DownloadIntentServiceDoctor.class.getName())) {
                sync[0] = started;
            }
            return sync[0] != null;
        });
        Method onHandleIntent = DownloadIntentServiceDoctor.class.getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        onHandleIntent.invoke(Robolectric.buildIntentService(DownloadIntentServiceDoctor.class, sync[0]).create().get(), sync[0]);
        DataSourceJob jobs = new DataSourceJob(activity);
        waitFor(() -> { // JOB is the last table of the sync
            jobs.open();
            boolean filled = !jobs.getAllJobIds().isEmpty();
            jobs.close();
            return filled;
        });
    }

    /** A tap on a push notification: MainActivity started with the extra "message". */
    private void openMessagesFromNotification() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("message", "JDF");
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idleFor(5);
        assertTrue(current() instanceof MessagesFragment);
    }

    private void send(int radioId, int spinnerId, String message) {
        activity.findViewById(radioId).performClick();
        if (spinnerId != 0) select(spinnerId, message.substring(0, message.indexOf(' ')));
        setText(R.id.etSendMessageText, message);
        click(R.id.btSendMessageSend);
        waitFor(() -> text(R.id.etSendMessageText).isEmpty()); // the form resets once the server took it
    }

    /** The first words of the pushes kept for a GCM_ID whose text ends with the suffix. */
    private static List<String> pushTexts(String gcmId, String suffix) throws Exception {
        List<String> list = new ArrayList<>();
        for (Map<String, String> push : server().pushesFor(gcmId)) {
            String text = new JSONObject(push.get("message")).getString("NOTIFICATION_DESCRIPTION");
            if (text.endsWith(" " + suffix)) list.add(text.substring(0, text.indexOf(' ')));
        }
        return list;
    }

    /** Posts a form to the server stand-in, as another user's app would. */
    private static void post(String path, String... pairs) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server().url() + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        String answer = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        assertEquals(answer, 1, new JSONObject(answer).getInt("RESPONSE_STATUS"));
    }

    private void openFromHome(int position) {
        row(R.id.rvHomeMenu, position).performClick();
        idle();
    }

    /** A RecyclerView row, after laying the list out tall enough for every row. */
    private View row(int recyclerViewId, int position) {
        RecyclerView recyclerView = (RecyclerView) activity.findViewById(recyclerViewId);
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 20000);
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private List<String> rows(int recyclerViewId) {
        RecyclerView recyclerView = (RecyclerView) activity.findViewById(recyclerViewId);
        if (recyclerView.getAdapter() == null || recyclerView.getVisibility() != View.VISIBLE) return new ArrayList<>();
        row(recyclerViewId, 0);
        return texts(recyclerView);
    }

    private void select(int spinnerId, String item) {
        Spinner spinner = (Spinner) activity.findViewById(spinnerId);
        Adapter adapter = spinner.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).toString().equals(item)) spinner.setSelection(i);
        }
        assertEquals(item, spinner.getSelectedItem().toString());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void setText(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String error(int textInputLayoutId) {
        CharSequence error = ((android.support.design.widget.TextInputLayout) activity.findViewById(textInputLayoutId)).getError();
        return error == null ? null : error.toString();
    }

    /** The texts under the activity's layout, snackbars included. */
    private List<String> shown() {
        idle();
        return texts(activity.findViewById(R.id.clMain));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
