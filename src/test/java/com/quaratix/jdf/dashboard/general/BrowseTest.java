/*
 * Exercises home-screen features: the doctor map, events with calendar insertion, job search with
 * sending interest, the sync menu item and sharing. Tests start the app through AppTestBase, open
 * tiles by position and wait on conditions for screens that answer asynchronously. In the tests
 * that add events, CalendarProvider is registered under the calendar authority, so the app's
 * inserts and instance queries land in its two lists, which the test then counts. Several tests
 * end with press, rotate and waitForAnswers, so an answer arriving after the activity is recreated
 * must not break the run.
 */
package com.quaratix.jdf.dashboard.general;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.quaratix.jdf.AppTestBase;
import com.quaratix.jdf.R;
import com.quaratix.jdf.beans.DoctorUser;
import com.quaratix.jdf.beans.Member;
import com.quaratix.jdf.constants.IConstants;
import com.quaratix.jdf.dashboard.general.members.description.MembersDescriptionFragment;
import com.quaratix.jdf.services.DownloadIntentServiceDoctor;
import com.quaratix.jdf.services.DownloadIntentServiceGeneral;
import com.quaratix.jdf.services.DownloadIntentServicePatient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_CALENDAR;
import static android.Manifest.permission.WRITE_CALENDAR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Locate doctors, JDF events, jobs, sync and share, from the home screen
 * against the backend stand-in.
 */
public class BrowseTest extends AppTestBase {
    /**
     * Clinic positions the synced data is expected to give three doctors. They are compared with
     * marker positions by LatLng equals, so they must match exactly.
     */
    private static final LatLng SHAH_HEART = new LatLng(19.0596, 72.8295);
    private static final LatLng JAIN_SKIN = new LatLng(18.5236, 73.8478);
    private static final LatLng MEHTA_BONE = new LatLng(28.6315, 77.2167);

    @Test
    public void locateDoctorsShowsClinicsFiltersByPlaceAndSpecialityAndOpensAProfile() {
        syncedVisitor();
        // Location permission is granted before the tile opens, so the map is expected to enable
        // its my-location layer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        openTile(2);
        GoogleMap map = map();
        // Waits until the latest dialog, shown while the map loads, has closed.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(positions(map).containsAll(Arrays.asList(SHAH_HEART, JAIN_SKIN, MEHTA_BONE)));
        assertEquals(new LatLng(19.076, 72.8777), map.getCameraTarget());
        assertTrue(map.isMyLocationEnabled());

        tap(R.id.llLocateDoctorsSpeciality);
        ListView specialities = ShadowDialog.getLatestDialog().findViewById(R.id.lvPopupCitySpecialitySelect);
        // Picks Dermatology by its position in the popup list; afterwards only that speciality's
        // marker remains.
        specialities.performItemClick(null, indexOf(specialities, "Dermatology"), 0);
        assertTrue(positions(map).contains(JAIN_SKIN));
        assertFalse(positions(map).contains(SHAH_HEART));
        assertEquals("Dermatology", text(R.id.tvLocateDoctorsSpeciality));

        // The Places picker is Play services' activity: hand its result to the fragment as it would.
        tap(R.id.llLocateDoctorsCurrentCity);
        // The city row starts the Places autocomplete activity, whose result is then delivered to
        // the fragment by hand.
        assertEquals(PlaceAutocomplete.ACTION, shadowOf(activity).getNextStartedActivity().getAction());
        current().onActivityResult(IConstants.REQUEST_CODE_PLACES, Activity.RESULT_OK, new Intent().putExtra(PlaceAutocomplete.EXTRA_NAME, "Delhi")
                .putExtra(PlaceAutocomplete.EXTRA_LATITUDE, 28.6139).putExtra(PlaceAutocomplete.EXTRA_LONGITUDE, 77.209));
        assertEquals(new LatLng(28.6139, 77.209), map.getCameraTarget());
        assertEquals("Delhi", text(R.id.tvLocateDoctorsCurrentCity));
        // Choosing a city moves the camera but keeps every marker.
        assertTrue(positions(map).containsAll(Arrays.asList(SHAH_HEART, JAIN_SKIN, MEHTA_BONE)));

        // Markers and positions share order, so this index picks the JAIN_SKIN marker. The
        // listener must return true, meaning it handled the click itself.
        assertTrue(map.getOnMarkerClickListener().onMarkerClick(map.getMarkers().get(positions(map).indexOf(JAIN_SKIN))));
        assertTrue(current() instanceof MembersDescriptionFragment);
        // The marker click sets the shared Member to doctor 2 before the profile opens.
        assertEquals("2", Member.getOurInstance().getId());

        // Back on the map, the saved city is geocoded by the server.
        back();
        // map() is called again for the map view shown after going back.
        GoogleMap again = map();
        waitFor(() -> new LatLng(28.7041, 77.1025).equals(again.getCameraTarget()));

        // A rotation while the city is geocoded: the answer reaches a map already left.
        back();
        // press opens the tile without waiting, so the geocoding request is still pending when the
        // activity rotates.
        press(row(R.id.rvHomeMenu, 2));
        rotate();
        waitForAnswers();
    }

    @Test
    public void doctorSeesDoctorsEventsAndAddsAnAfternoonEventToTheCalendarOnce() {
        DoctorUser doctor = new DoctorUser();
        doctor.setId("1");
        saveSession(doctor);
        // With a doctor session, tile 2 shows the events list, whereas for a visitor tile 2 opens
        // the map.
        startApp();
        // The provider is registered before the tile opens, so the app's calendar calls reach it.
        CalendarProvider calendar = Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_CALENDAR, WRITE_CALENDAR);
        openTile(2);
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.rvEvents)).getAdapter() != null);
        // Both doctors' events are listed, in this order.
        assertEquals(Arrays.asList("CME: Advances in Cardiology", "Annual General Meeting"), rowTexts(R.id.rvEvents));

        tap(row(R.id.rvEvents, 0));
        assertEquals("Paid", text(R.id.tvEventDescriptionRegistrationType));
        assertEquals("1500", text(R.id.tvEventDescriptionRegistrationFees));
        // A paid event shows its fee and the pay button.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btEventDescriptionPay).getVisibility());

        back();
        tap(row(R.id.rvEvents, 1));
        assertEquals("Free", text(R.id.tvEventDescriptionRegistrationType));
        // A free event hides both the fee row and the pay button.
        assertEquals(View.GONE, activity.findViewById(R.id.llEventDescriptionFees).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btEventDescriptionPay).getVisibility());

        // The host's calendar has another entry at that hour; the user goes back before the reminder's 800 ms.
        Calendar meeting = Calendar.getInstance();
        meeting.set(2027, Calendar.MARCH, 7, 18, 0, 0);
        // Milliseconds are cleared, so the existing entry starts exactly on the hour that the
        // added event is later asserted to have.
        meeting.set(Calendar.MILLISECOND, 0);
        ContentValues rounds = new ContentValues();
        rounds.put(CalendarContract.Events.TITLE, "Ward rounds");
        rounds.put(CalendarContract.Events.DTSTART, meeting.getTimeInMillis());
        // Stored straight into the provider's list, as if the calendar already held it.
        calendar.events.add(rounds);
        tap(R.id.ivEventDescriptionAddToCalendar);
        clickYes();
        back();
        // Back is pressed right after Yes; idleFor(1) then lets the delayed reminder insert run
        // even though the screen was left.
        idleFor(1);
        // The existing entry plus the new event: an entry at the same hour did not stop the
        // insert, and exactly one reminder followed.
        assertEquals(2, calendar.events.size());
        assertEquals(1, calendar.reminders.size());
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(calendar.events.get(1).getAsLong(CalendarContract.Events.DTSTART));
        assertEquals(18, start.get(Calendar.HOUR_OF_DAY));
        assertEquals(7, start.get(Calendar.DAY_OF_MONTH));
        assertEquals("Annual General Meeting", calendar.events.get(1).getAsString(CalendarContract.Events.TITLE));
        // The confirmation text is searched for among every text under the main layout.
        assertTrue(texts(activity.findViewById(R.id.clMain)).contains("Event Added to Calendar"));

        tap(row(R.id.rvEvents, 1));
        addToCalendar();
        // The second add inserts nothing. The app's instance query finds the stored event in its
        // window, and the app reports the event as already added.
        assertEquals(2, calendar.events.size());
        assertTrue(texts(activity.findViewById(R.id.clMain)).contains("Event already added to calendar"));

        // A rotation while the events are on their way: they reach a screen already left.
        back();
        back();
        press(row(R.id.rvHomeMenu, 2));
        rotate();
        waitForAnswers();
    }

    /** A start the server gives without minutes ("7 AM") cannot be put in the calendar: a message, nothing added. */
    @Test
    public void visitorIsToldAnEventWhoseTimeDoesNotReadCannotBeAdded() {
        startApp();
        CalendarProvider calendar = Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_CALENDAR, WRITE_CALENDAR);
        // For a visitor, tile 5 opens the events list.
        openTile(5);
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.rvEvents)).getAdapter() != null);
        tap(row(R.id.rvEvents, rowTexts(R.id.rvEvents).indexOf("Yoga for a Healthy Heart")));

        addToCalendar();
        // Nothing was inserted and a generic error is shown instead.
        assertEquals(0, calendar.events.size());
        assertTrue(texts(activity.findViewById(R.id.clMain)).contains("Some error occurred"));
    }

    @Test
    public void visitorSearchesJobsViewsAllAndSendsInterestToThePoster() {
        syncedVisitor();
        openTile(4);
        tap(R.id.tvJobSearchViewAllJobs);
        // View All lists every job, including both synced ones.
        assertTrue(rowTexts(R.id.rvJobListing).containsAll(Arrays.asList("Resident Medical Officer", "Clinic Assistant")));

        back();
        tap(R.id.tvJobSearchSearchJob);
        Spinner qualification = activity.findViewById(R.id.spJobSearchQualification);
        waitFor(() -> qualification.getAdapter() != null);
        tap(R.id.btJobSearchSubmit);
        // Submitting without skills is refused with an error on the skills field.
        assertEquals("Cannot be Blank..!", field(R.id.etJobSearchSkills).getError().toString());

        field(R.id.etJobSearchSkills).setText("assistant");
        // Two letters already bring up city suggestions; clicking Pune fills in the field.
        field(R.id.etSearchJobNewCity).setText("pu");
        ListView cities = activity.findViewById(R.id.lvSearchJobCity);
        cities.performItemClick(null, indexOf(cities, "Pune"), 0);
        assertEquals("Pune", text(R.id.etSearchJobNewCity));
        qualification.setSelection(indexOf(qualification, "Nursing Diploma"));
        tap(R.id.btJobSearchSubmit);
        // Skills, city and qualification together match exactly one job.
        assertEquals(Arrays.asList("Clinic Assistant"), rowTexts(R.id.rvJobListing));

        tap(row(R.id.rvJobListing, 0));
        assertTrue(texts(current().getView()).containsAll(Arrays.asList("Clinic Assistant", "25000", "Dr. Neha Jain")));
        tap(R.id.btJobDescriptionSendInterest);
        Dialog popup = ShadowDialog.getLatestDialog();
        String mobile = freshMobile();
        ((EditText) popup.findViewById(R.id.etPopupEnterAppointmentDetailsName)).setText("Kiran Doshi");
        ((EditText) popup.findViewById(R.id.etPopupEnterAppointmentDetailsNumber)).setText("12345");
        popup.findViewById(R.id.btPopupEnterAppointmentDetailsSubmit).performClick();
        // A five-digit number is refused with an error on the popup's number layout.
        assertEquals("Please enter a valid Mobile Number!", ((TextInputLayout) popup.findViewById(R.id.tilPopupEnterAppointmentDetailsNumber)).getError().toString());
        ((EditText) popup.findViewById(R.id.etPopupEnterAppointmentDetailsNumber)).setText(mobile);
        popup.findViewById(R.id.btPopupEnterAppointmentDetailsSubmit).performClick();
        // The popup closes once the server has accepted the interest.
        waitFor(() -> !popup.isShowing());
        // The send button is disabled after a successful send.
        assertFalse(activity.findViewById(R.id.btJobDescriptionSendInterest).isEnabled());
        // The server's interests for doctor 2 must include this mobile as a JSON field.
        assertTrue(server().interestsFor("2").toString().contains("\"PATIENT_MOBILE\":\"" + mobile + "\""));

        // The poster's name opens doctor 2's member profile.
        tap(R.id.tvJobDescriptionDoctorName);
        assertTrue(current() instanceof MembersDescriptionFragment);
        assertEquals("2", Member.getOurInstance().getId());
    }

    @Test
    public void syncStartsTheServiceOfTheUserType() {
        // With the splash's service cleared, nextService returns the one the menu starts.
        startAppWithoutSplashSync();
        shadowOf(activity).clickMenuItem(R.id.menuDashboardSync);
        // Without a login, Sync starts the general service.
        assertEquals(DownloadIntentServiceGeneral.class.getName(), nextServiceName());

        activity.setPreferences("LOGIN_STATUS", "1");
        activity.setPreferences("USER_TYPE", "2");
        shadowOf(activity).clickMenuItem(R.id.menuDashboardSync);
        // LOGIN_STATUS 1 with USER_TYPE 2 selects the patient service.
        assertEquals(DownloadIntentServicePatient.class.getName(), nextServiceName());

        // As the doctor's login leaves it: USER_TYPE 1 and the doctor in DoctorUser.
        activity.setPreferences("USER_TYPE", "1");
        DoctorUser doctor = new DoctorUser();
        doctor.setId("1");
        DoctorUser.setOurInstance(doctor);
        shadowOf(activity).clickMenuItem(R.id.menuDashboardSync);
        Intent intent = nextService();
        assertEquals(DownloadIntentServiceDoctor.class.getName(), intent.getComponent().getClassName());
        runService(intent);
        // Running the doctor service fills MY_CLINIC with doctor 1's clinics.
        waitFor(() -> values("MY_CLINIC", "CLINIC_NAME").contains("Andheri Cardiac Centre"));
    }

    @Test
    public void shareAppOpensTheChooserWithTheAppsText() {
        startApp();
        shadowOf(activity).clickMenuItem(R.id.menuDashboardShareApp);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share App via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The send intent is wrapped inside the chooser as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text must end with the app's store listing address.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.quaratix.jdf"));
    }

    /** Stands in for the host's calendar provider: keeps the events and reminders inserted, answers Instances by start. */
    public static class CalendarProvider extends ContentProvider {
        /**
         * Kept in insertion order; an event's id is its index plus one, matching the ids that
         * insert returns and query reports.
         */
        final List<ContentValues> events = new ArrayList<>();
        final List<ContentValues> reminders = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // content://com.android.calendar/instances/when/<begin>/<end>
            long begin = Long.parseLong(uri.getPathSegments().get(2)), end = Long.parseLong(uri.getPathSegments().get(3));
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < events.size(); i++) {
                long start = events.get(i).getAsLong(CalendarContract.Events.DTSTART);
                // Both bounds are inclusive; an event starting exactly at begin or end is
                // reported.
                if (start >= begin && start <= end) {
                    // Each instance is given a fixed 600000 ms (ten-minute) length; _ID and
                    // EVENT_ID are the list index plus one.
                    cursor.newRow().add(CalendarContract.Instances._ID, i + 1).add(CalendarContract.Instances.BEGIN, start)
                            .add(CalendarContract.Instances.END, start + 600000).add(CalendarContract.Instances.EVENT_ID, i + 1)
                            .add(CalendarContract.Instances.TITLE, events.get(i).getAsString(CalendarContract.Events.TITLE));
                }
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Any table other than events, such as reminders, goes into the reminders list.
            List<ContentValues> table = uri.getPathSegments().get(0).equals("events") ? events : reminders;
            table.add(values);
            // The returned id is the list's new size, so the first event gets 1, the same id query
            // reports for it.
            return ContentUris.withAppendedId(uri, table.size());
        }

        /**
         * Returning true makes the provider usable once Robolectric sets it up; the remaining
         * operations change nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    /** The calendar icon, then Yes on the confirmation; the reminder follows 800 ms later. */
    private void addToCalendar() {
        tap(R.id.ivEventDescriptionAddToCalendar);
        // Checks that the confirmation dialog is the calendar one before pressing Yes.
        assertEquals("Confirm Adding Event to Calendar", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        clickYes();
        // idleFor(1) lets the delayed reminder insert run before the caller counts events and
        // reminders.
        idleFor(1);
    }

    /** Starts the app and drops the sync service the splash started, so the next one is the test's own. */
    private void startAppWithoutSplashSync() {
        startApp();
        // Clears the sync service recorded at startup, which would otherwise be returned first by
        // nextService.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
    }

    /** A visitor who synced from the menu: CLINIC, SPECIALITY and JOB filled. */
    private void syncedVisitor() {
        startAppWithoutSplashSync();
        shadowOf(activity).clickMenuItem(R.id.menuDashboardSync);
        runService(nextService());
        // Waits until JOB, the table the checks rely on, has rows.
        waitFor(() -> !values("JOB", "JOB_ID").isEmpty());
    }

    private String nextServiceName() {
        return nextService().getComponent().getClassName();
    }

    private static int indexOf(android.widget.AdapterView<?> view, String item) {
        // Matches each item's toString exactly and returns the first match.
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            if (view.getAdapter().getItem(i).toString().equals(item)) return i;
        }
        // A missing item fails the test with its name, instead of passing -1 on to
        // performItemClick or setSelection.
        throw new AssertionError(item + " not listed");
    }

    /** The map handed to the current screen's MapView. */
    private GoogleMap map() {
        // getMapAsync hands the map to a callback; a one-slot array holds it because a lambda can
        // only capture effectively final locals.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.mvHomeMapView)).getMapAsync(googleMap -> map[0] = googleMap);
        // Also waits for a marker click listener, which the map test calls directly.
        waitFor(() -> map[0] != null && map[0].getOnMarkerClickListener() != null);
        return map[0];
    }

    private static List<LatLng> positions(GoogleMap map) {
        List<LatLng> positions = new ArrayList<>();
        // Positions follow getMarkers order, so an indexOf on this list picks the same marker in
        // getMarkers.
        map.getMarkers().forEach(marker -> positions.add(marker.getPosition()));
        return positions;
    }
}
