/*
 * Drives the home screen's general tiles under Robolectric: the about and services pages, the
 * members grid with its search and its city and speciality filters, a doctor's profile as a
 * visitor, a doctor or a patient sees it, calling and messaging the doctor, requesting an
 * appointment, and opening a clinic on the map. Each test starts the app through the inherited
 * base class and opens a tile. It then reads views, dialogs, started intents, the local database
 * or the requests the server stored. The private helpers at the bottom share the base's activity
 * and find rows by their visible text, so they only work once the grid or profile is on screen.
 */
package com.quaratix.jdf.dashboard.general;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.quaratix.jdf.AppTestBase;
import com.quaratix.jdf.R;
import com.quaratix.jdf.beans.DoctorUser;
import com.quaratix.jdf.beans.PatientUser;
import com.quaratix.jdf.constants.IConstants;
import com.quaratix.jdf.constants.IErrors;
import com.quaratix.jdf.dashboard.general.aboutus.AboutUsFragment;
import com.quaratix.jdf.dashboard.general.members.MembersFragment;
import com.quaratix.jdf.dashboard.general.members.clinicmap.ClinicMapFragment;
import com.quaratix.jdf.dashboard.general.members.description.MembersDescriptionFragment;
import com.quaratix.jdf.dashboard.general.services.ServicesByJDFFragment;
import com.quaratix.jdf.helpers.DatabaseHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * About JDF and Services, the list of members, a doctor's profile, an
 * appointment request and a clinic on the map, from the home menu against the server stand-in.
 */
public class MembersTest extends AppTestBase {

    @Test
    public void aboutAndServicesOpenWithTheirContent() {
        startApp();
        openTile(0);
        assertTrue(current() instanceof AboutUsFragment);
        // The page's first text view holds the content string; comparing it with the resource
        // keeps the check independent of the wording.
        assertEquals(activity.getString(R.string.txt_about_us_content), texts(current().getView()).get(0));

        // Back returns to the home tiles, so the next index refers to the same tile grid.
        back();
        openTile(1);
        assertTrue(current() instanceof ServicesByJDFFragment);
        assertEquals(activity.getString(R.string.txt_services_by_jdf), texts(current().getView()).get(0));
    }

    @Test
    public void membersComeFromTheServerThenFromMemberAndAreSearchedAndFiltered() {
        startApp();
        openTile(3);
        // The first load is asynchronous, so the test waits for a row to appear rather than
        // asserting right after the tile opens.
        waitFor(() -> memberNames().contains("Dr. Neha Jain"));
        assertTrue(memberNames().containsAll(Arrays.asList("Dr. Amit Shah", "Dr. Vikram Mehta")));

        // Back from a profile the list is read from MEMBER, which the test has rid of doctor 3.
        openMember("Dr. Amit Shah");
        assertTrue(current() instanceof MembersDescriptionFragment);
        DatabaseHelper helper = new DatabaseHelper(activity);
        helper.getWritableDatabase().delete("MEMBER", "DOCTOR_ID=?", new String[]{"3"});
        helper.close();
        back();
        assertTrue(current() instanceof MembersFragment);
        assertTrue(memberNames().contains("Dr. Amit Shah"));
        // Doctor 3 is the one deleted above, so its absence shows the grid was rebuilt from the
        // local MEMBER table and not fetched again.
        assertFalse(memberNames().contains("Dr. Vikram Mehta"));

        EditText name = field(R.id.etMembersSearchName);
        // Lower-case input still finds the one matching doctor, so the search ignores case.
        name.setText("neha");
        assertEquals(Collections.singletonList("Dr. Neha Jain"), memberNames());
        // A name that matches nobody leaves no rows, so the check moves to the no-doctors label's
        // visibility and its message.
        name.setText("Nobody");
        TextView noDoctors = (TextView) activity.findViewById(R.id.tvMembersNoDoctors);
        assertEquals(View.VISIBLE, noDoctors.getVisibility());
        assertEquals(IErrors.NO_DOCTORS, noDoctors.getText().toString());
        // The search text is cleared before filtering so the city filter is not combined with a
        // name filter.
        name.setText("");

        // Picking a city narrows the grid: a doctor from that city stays, and a doctor from
        // another city drops out.
        pick(R.id.llMembersCity, "Mumbai");
        assertTrue(memberNames().contains("Dr. Amit Shah"));
        assertFalse(memberNames().contains("Dr. Neha Jain"));
        // Together with the city already picked, this speciality leaves no doctor, which shows
        // that the two filters stack.
        pick(R.id.llMembersSpeciality, "Dermatology");
        assertEquals(View.VISIBLE, noDoctors.getVisibility());
        // The clear-filter icon drops the city, so picking the same speciality again yields
        // exactly one doctor.
        activity.findViewById(R.id.ivMembersClearFilter).performClick();
        pick(R.id.llMembersSpeciality, "Dermatology");
        assertEquals(Collections.singletonList("Dr. Neha Jain"), memberNames());
    }

    @Test
    public void visitorSeesProfileWithoutHiddenMobileAndWithClinics() {
        startApp();
        // Syncing first fills CLINIC so that the profile has a clinic row to list.
        syncClinics();
        openProfile(3, "Dr. Neha Jain");

        View profile = current().getView();
        assertEquals("Dr. Neha Jain", text(R.id.tvMemberDescriptionName));
        assertEquals("Dermatology", text(R.id.tvMemberDescriptionTagline));
        assertEquals("MMC-2004-5678", text(R.id.etMemberDescriptionMCRNo));
        assertEquals("Pune", text(R.id.etMemberDescriptionCity));
        // A visitor has no session, so the mobile block is hidden, booking is offered and the
        // family list stays hidden.
        assertEquals(View.GONE, profile.findViewById(R.id.rlMemberDescriptionMobileDetails).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.btMemberDescriptionBookAppointment).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.rvMemberDescriptionFamilyMembers).getVisibility());
        // laidOut lays the clinic list out so its row texts can be read; the fee appears as
        // formatted text, not as a bare number.
        assertTrue(texts(laidOut(R.id.rvMemberDescriptionClinics)).containsAll(Arrays.asList("Jain Skin Clinic", "Fees : 500")));

        // A rotation while the profile is on its way: it reaches a screen already left.
        back();
        // Opening the member again starts a new profile load; executing the pending transaction
        // makes that fragment current before the rotation destroys it.
        openMember("Dr. Neha Jain");
        activity.getFragmentManager().executePendingTransactions();
        rotate();
        // No assertion follows: the test passes if the late answer reaching the screen it left
        // raises nothing.
        waitForAnswers();
    }

    @Test
    public void doctorSeesHiddenMobileAndTheFamily() {
        DoctorUser doctor = new DoctorUser();
        doctor.setId("1");
        // A saved doctor session with id 1 makes the app start as a logged-in doctor.
        saveSession(doctor);
        startApp();
        // As a logged-in doctor, the members grid is reached through tile 1 instead of the
        // visitor's tile 3.
        openProfile(1, "Dr. Neha Jain");

        View profile = current().getView();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.rlMemberDescriptionMobileDetails).getVisibility());
        assertEquals("9820000002", text(R.id.etMemberDescriptionMobileNumber));
        // A doctor sees the mobile number but is not offered booking.
        assertEquals(View.GONE, profile.findViewById(R.id.btMemberDescriptionBookAppointment).getVisibility());
        // The list starts visible in the layout, so the test waits for the family's rows themselves.
        waitFor(() -> texts(laidOut(R.id.rvMemberDescriptionFamilyMembers)).containsAll(Arrays.asList("Priya Jain", "Daughter")));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.rvMemberDescriptionFamilyMembers).getVisibility());
    }

    @Test
    public void callDialsAndWhatsAppFirstAddsTheDoctorToContacts() {
        // Registering this provider under the contacts authority routes the app's contact inserts
        // and lookups to the Contacts class below, whose lists the test reads back.
        Contacts contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Installing a package under that name makes the messaging app count as present on the
        // device.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);
        startApp();
        openProfile(3, "Dr. Amit Shah");

        activity.findViewById(R.id.ivMemberDescriptionCall).performClick();
        clickYes();
        // The dial intent arrives wrapped in a chooser, so the test unwraps it from EXTRA_INTENT.
        Intent dial = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9820000001", dial.getDataString());

        // Without the contacts permissions the fragment asks for them (read, then write); once
        // granted, its own handler adds the contact.
        activity.findViewById(R.id.ivMemberDescriptionWhatsapp).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Earlier queued requests, such as the read request, are skipped until the write request's
        // code turns up; answering that one is what triggers the insert.
        while (request.requestCode != IConstants.MY_PERMISSIONS_REQUEST_WRITE_CONTACTS) {
            request = shadowOf(activity).getNextStartedActivityForResult();
        }
        // Granting both permissions on the application makes later checks pass, so the second tap
        // below needs no request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // The extras carry the platform's permission-result keys, so the activity handles the
        // result as an answer to its permission request.
        Intent granted = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.WRITE_CONTACTS})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, granted);
        // One name and one number show that the contact was inserted exactly once.
        assertEquals(Collections.singletonList("Dr. Amit Shah"), contacts.names);
        assertEquals(Collections.singletonList("9820000001"), contacts.numbers);

        // With the permissions held and the contact now present, the second tap opens the chat
        // directly.
        activity.findViewById(R.id.ivMemberDescriptionWhatsapp).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, chat.getAction());
        assertEquals("com.whatsapp", chat.getPackage());
        assertEquals("smsto:9820000001", chat.getDataString());
    }

    @Test
    public void visitorRequestsAnAppointmentAndABadMobileIsRefused() {
        startApp();
        openProfile(3, "Dr. Vikram Mehta");
        // The nanoTime suffix makes the purpose unique, so appointment() can pick this request out
        // from any others stored for the doctor.
        String purpose = "Knee pain " + System.nanoTime();

        activity.findViewById(R.id.btMemberDescriptionBookAppointment).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.etPopupEnterAppointmentDetailsName)).setText("Kiran Shah");
        ((EditText) dialog.findViewById(R.id.etPopupEnterAppointmentDetailsNumber)).setText("98765");
        ((EditText) dialog.findViewById(R.id.etPopupEnterAppointmentDetailsPurpose)).setText(purpose);
        // A five-digit number is refused with an error on the dialog's input layout, and the
        // dialog stays open.
        dialog.findViewById(R.id.btPopupEnterAppointmentDetailsSubmit).performClick();
        assertEquals("Please enter a valid Mobile Number!",
                ((TextInputLayout) dialog.findViewById(R.id.tilPopupEnterAppointmentDetailsNumber)).getError().toString());

        ((EditText) dialog.findViewById(R.id.etPopupEnterAppointmentDetailsNumber)).setText("9876543210");
        dialog.findViewById(R.id.btPopupEnterAppointmentDetailsSubmit).performClick();
        // The dialog closing marks a successful submit.
        waitFor(() -> !dialog.isShowing());
        JSONObject stored = appointment("3", purpose);
        // A visitor's request carries patient id 0 together with the typed name and mobile.
        assertEquals("0", stored.optString("PATIENT_ID"));
        assertEquals("Kiran Shah", stored.optString("PATIENT_NAME"));
        assertEquals("9876543210", stored.optString("PATIENT_MOBILE"));
        // After a request has been sent, the booking button is disabled.
        assertFalse(activity.findViewById(R.id.btMemberDescriptionBookAppointment).isEnabled());
    }

    @Test
    public void patientRequestsAnAppointmentWithTheirOwnDetails() {
        PatientUser patient = new PatientUser();
        patient.setId("1");
        patient.setFirstName("Rahul Desai");
        patient.setMobileNumber("9830000001");
        // The patient session fills in the request, so the name field is hidden and only the
        // purpose is typed.
        saveSession(patient);
        startApp();
        openProfile(3, "Dr. Neha Jain");
        String purpose = "Rash " + System.nanoTime();

        activity.findViewById(R.id.btMemberDescriptionBookAppointment).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.tilPopupEnterAppointmentDetailsName).getVisibility());
        ((EditText) dialog.findViewById(R.id.etPopupEnterAppointmentDetailsPurpose)).setText(purpose);
        dialog.findViewById(R.id.btPopupEnterAppointmentDetailsSubmit).performClick();
        waitFor(() -> !dialog.isShowing());
        // The request is looked up under doctor 2 and carries the session's id, name and mobile
        // instead of typed values.
        JSONObject stored = appointment("2", purpose);
        assertEquals("1", stored.optString("PATIENT_ID"));
        assertEquals("Rahul Desai", stored.optString("PATIENT_NAME"));
        assertEquals("9830000001", stored.optString("PATIENT_MOBILE"));
    }

    @Test
    public void clinicRowOpensTheClinicOnTheMap() {
        startApp();
        syncClinics();
        openProfile(3, "Dr. Neha Jain");

        RecyclerView clinics = laidOut(R.id.rvMemberDescriptionClinics);
        // Tapping the map icon on the first clinic row switches to the map fragment.
        clinics.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivAdapterDoctorProfileClinicMap).performClick();
        assertTrue(current() instanceof ClinicMapFragment);
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.mvClinicMap)).getMapAsync(googleMap -> map[0] = googleMap);
        // Markers only appear once the fragment's own map callback has run, so the test waits for
        // at least one.
        waitFor(() -> map[0] != null && !map[0].getMarkers().isEmpty());
        Marker marker = map[0].getMarkers().get(0);
        assertEquals("Jain Skin Clinic", marker.getTitle());
        // The coordinates are doubles, so they are compared within a tolerance of 1e-6.
        assertEquals(18.5236, marker.getPosition().latitude, 1e-6);
        assertEquals(73.8478, marker.getPosition().longitude, 1e-6);
    }

    /** Stands in for the phone's contacts provider (the host's): keeps what is inserted and answers PhoneLookup. */
    public static class Contacts extends ContentProvider {
        /**
         * Display names and numbers in insert order; a contact's name and number share an index,
         * and query relies on that.
         */
        final List<String> names = new ArrayList<>();
        final List<String> numbers = new ArrayList<>();
        /**
         * Id handed back by each insert, counting up from 1.
         */
        private long nextId = 1;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Only structured-name and phone data rows are recorded; any other insert still gets
            // an id.
            String mimeType = values.getAsString(ContactsContract.Data.MIMETYPE);
            if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                names.add(values.getAsString(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
            } else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                numbers.add(values.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));
            }
            // Every insert, whether a raw contact or a data row, gets a fresh id appended to the
            // given URI.
            return ContentUris.withAppendedId(uri, nextId++);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor takes the caller's projection, but rows are always built as id, number,
            // name, so the columns line up only when the caller asks for them in that order.
            MatrixCursor cursor = new MatrixCursor(projection);
            // A lookup URI ends with the number, so its last segment is matched against the stored
            // numbers. For example, after one contact with 9820000001 is inserted, a lookup ending
            // in that number finds index 0 and returns a row with id 1. No match gives an empty
            // cursor.
            int index = numbers.indexOf(uri.getLastPathSegment());
            if (index >= 0) {
                cursor.addRow(new Object[]{index + 1, numbers.get(index), names.get(index)});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Syncs from the options menu and runs the visitor's sync (the splash's start comes first) until CLINIC has rows. */
    private void syncClinics() {
        shadowOf(activity).clickMenuItem(R.id.menuDashboardSync);
        runService(nextService());
        // A CLINIC name being present is taken as the sign that the sync has finished.
        waitFor(() -> !values("CLINIC", "CLINIC_NAME").isEmpty());
    }

    /** From home, the members tile, then the member's row; waits for the profile's details. */
    private void openProfile(int membersTile, String name) {
        openTile(membersTile);
        // The grid fills asynchronously, so the row is waited for before it is clicked.
        waitFor(() -> memberNames().contains(name));
        openMember(name);
        // The city field is filled together with the rest of the details, so a non-empty city
        // marks the profile as loaded.
        waitFor(() -> !text(R.id.etMemberDescriptionCity).isEmpty());
    }

    private void openMember(String name) {
        // laidOut gives every position a view holder; if no row carries the name, nothing is
        // clicked and the current screen stays.
        RecyclerView members = laidOut(R.id.rvMembers);
        for (int i = 0; i < members.getAdapter().getItemCount(); i++) {
            View row = members.findViewHolderForAdapterPosition(i).itemView;
            if (texts(row).contains(name)) {
                row.performClick();
                return;
            }
        }
    }

    /** The names in the members grid, none when it is hidden. */
    private List<String> memberNames() {
        List<String> names = new ArrayList<>();
        RecyclerView members = (RecyclerView) activity.findViewById(R.id.rvMembers);
        // A hidden grid, or one with no adapter yet, yields an empty list instead of failing.
        if (members.getVisibility() == View.VISIBLE && members.getAdapter() != null) {
            // Laying the grid out first gives every position read below a view holder.
            laidOut(R.id.rvMembers);
            for (int i = 0; i < members.getAdapter().getItemCount(); i++) {
                View row = members.findViewHolderForAdapterPosition(i).itemView;
                names.add(((TextView) row.findViewById(R.id.tvAdapterMemberName)).getText().toString());
            }
        }
        return names;
    }

    /** Opens the city or speciality popup and picks the entry. */
    @SuppressWarnings("unchecked")
    private void pick(int layoutId, String entry) {
        activity.findViewById(layoutId).performClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvPopupCitySpecialitySelect);
        // The entry's position is found by equality in the adapter, and performItemClick with that
        // position acts like a tap on that row.
        int position = ((ArrayAdapter<Object>) list.getAdapter()).getPosition(entry);
        list.performItemClick(null, position, position);
    }

    /** The request the server stored for that doctor with that purpose. */
    private JSONObject appointment(String doctorId, String purpose) {
        // The first stored request for the doctor whose purpose matches is returned.
        for (JSONObject stored : server().appointmentsFor(doctorId)) {
            if (stored.optString("PURPOSE").equals(purpose)) {
                return stored;
            }
        }
        // Throwing AssertionError reports the missing request as a test failure.
        throw new AssertionError("no appointment stored for " + purpose);
    }
}
