/*
 * Runs each download service's onHandleIntent by hand, idles the main looper until the last table
 * of that service's request chain has rows, then reads columns back from the local tables and
 * checks the seed values are present, or absent where they belong to someone else. The three tests
 * differ only in who is logged in: nobody for the general service, doctor id 1 set on DoctorUser,
 * patient id 1 set on PatientUser. server() from AppTestBase runs before each test so the requests
 * have something to answer them.
 */
package com.quaratix.jdf.services;

import android.content.Intent;

import com.quaratix.jdf.AppTestBase;
import com.quaratix.jdf.beans.DoctorUser;
import com.quaratix.jdf.beans.PatientUser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Each sync service runs its chain of requests against the backend stand-in and fills
 * the local tables with the seed rows for its user (visitor, doctor 1, patient 1).
 */
public class SyncServicesTest extends AppTestBase {

    @Before
    public void setUp() {
        server();
    }

    @Test
    public void generalServiceFillsVisitorTables() {
        Intent intent = new Intent();
        // Calling onHandleIntent directly runs it on the test thread instead of IntentService's
        // worker thread; the answers to its requests arrive later on the main looper, so the
        // asserts must wait for them.
        Robolectric.buildIntentService(DownloadIntentServiceGeneral.class, intent).create().get().onHandleIntent(intent);
        // JOB is filled by the last request of the general chain, so once it has rows every
        // earlier table has been written; waiting on an earlier table could let later asserts run
        // too soon.
        waitForRows("JOB");

        assertHas("SPECIALITY", "SPECIALITY_TITLE", "Cardiology", "Dermatology", "Orthopaedics");
        assertHas("CLINIC", "CLINIC_NAME", "Shah Heart Clinic", "Jain Skin Clinic", "Mehta Bone and Joint Clinic");
        assertHas("MATRIMONY", "MATRIMONY_NAME", "Rohan Shah", "Priya Jain");
        assertFalse(values("MATRIMONY", "MATRIMONY_NAME").contains("Meena Shah"));
        assertHas("JOB", "DOCTOR_NAME", "Dr. Amit Shah", "Dr. Neha Jain");
    }

    @Test
    public void doctorServiceFillsTablesOfTheLoggedInDoctor() {
        DoctorUser doctor = new DoctorUser();
        doctor.setId("1");
        // The service fetches for the doctor set here, so it must be in place before
        // onHandleIntent; id 1 is the doctor the seed rows below belong to.
        DoctorUser.setOurInstance(doctor);
        Intent intent = new Intent();
        Robolectric.buildIntentService(DownloadIntentServiceDoctor.class, intent).create().get().onHandleIntent(intent);
        waitForRows("JOB");

        assertHas("COMMITTEE_MEMBER", "COMMITTEE_MEMBER_DESIGNATION", "President", "Secretary", "Treasurer");
        assertHas("MY_CLINIC", "CLINIC_NAME", "Shah Heart Clinic", "Andheri Cardiac Centre");
        // Jain Skin Clinic is in the general CLINIC list (see the test above) but is not one of
        // doctor 1's clinics, so finding it here would mean the wrong rows were stored.
        assertFalse(values("MY_CLINIC", "CLINIC_NAME").contains("Jain Skin Clinic"));
        assertHas("MY_FAMILY", "FAMILY_MEMBER_NAME", "Rohan Shah", "Meena Shah");
        assertHas("SPECIALITY", "SPECIALITY_TITLE", "Cardiology", "General Physician");
        assertHas("MY_PATIENTS", "PATIENT_NAME", "Rahul Desai");
        // Sonal Kapadia must not appear, since only doctor 1's patients are to be stored.
        assertFalse(values("MY_PATIENTS", "PATIENT_NAME").contains("Sonal Kapadia"));
        assertHas("MATRIMONY", "MATRIMONY_CITY", "Mumbai", "Pune");
        assertHas("JOB", "JOB_NAME", "Resident Medical Officer", "Clinic Assistant");
    }

    @Test
    public void patientServiceFillsTablesOfTheLoggedInPatient() {
        PatientUser patient = new PatientUser();
        patient.setId("1");
        // Set before the service runs, for the same reason as the doctor above; id 1 matches the
        // appointment row checked below.
        PatientUser.setOurInstance(patient);
        Intent intent = new Intent();
        Robolectric.buildIntentService(DownloadIntentServicePatient.class, intent).create().get().onHandleIntent(intent);
        // Appointment requests end the patient chain, so this is the table to wait on.
        waitForRows("APPOINTMENT_REQUEST");

        assertHas("SPECIALITY", "SPECIALITY_TITLE", "Paediatrics");
        // Values come back as strings, so a latitude matches only if its stored text is exactly,
        // for example, 19.0596.
        assertHas("CLINIC", "CLINIC_LATITUDE", "19.0596", "18.5236");
        assertHas("EMERGENCY", "EMERGENCY_CONTACT_NAME", "Ambulance", "JDF Helpline", "Blood Bank");
        assertHas("APPOINTMENT_REQUEST", "DOCTOR_NAME", "Dr. Amit Shah");
    }

    /** Idles the main looper (Volley answers there, and each answer sends the next request) until the last table has rows. */
    private void waitForRows(final String lastTable) {
        // Every ordinary SQLite table has a ROWID, so this detects any row without knowing the
        // table's columns.
        waitFor(() -> !values(lastTable, "ROWID").isEmpty());
    }

    /**
     * containsAll ignores order and extra rows, so a table may hold more than the listed values;
     * on failure the message shows what the table actually holds.
     */
    private static void assertHas(String table, String column, String... expected) {
        List<String> values = values(table, column);
        assertTrue(table + " holds " + values, values.containsAll(Arrays.asList(expected)));
    }
}
