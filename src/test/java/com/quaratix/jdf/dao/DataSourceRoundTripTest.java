/*
 * Round-trips data through the local database helpers on the Robolectric application context. Each
 * test opens a data source, writes or looks up rows, reads them back and closes it. The tests
 * cover the saved doctor session, lookups of ids never stored, and emergency contacts that share a
 * name.
 */
package com.quaratix.jdf.dao;

import com.quaratix.jdf.beans.DoctorUser;
import com.quaratix.jdf.beans.PatientUser;
import com.quaratix.jdf.dao.doctor.DataSourceDoctorUser;
import com.quaratix.jdf.dao.doctor.DataSourceMyFamily;
import com.quaratix.jdf.dao.patient.DataSourceEmergencyContact;
import com.quaratix.jdf.dao.patient.DataSourcePatientUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The Robolectric runner supplies the application context that the data sources open their
 * database with.
 */
@RunWith(RobolectricTestRunner.class)
public class DataSourceRoundTripTest {

    /** The saved session the splash reloads: a doctor written to DOCTOR_USER comes back whole. */
    @Test
    public void doctorUserRoundTrip() {
        DoctorUser doctor = new DoctorUser();
        doctor.setId("7");
        doctor.setFirstName("Asha");
        doctor.setLastName("Shah");
        doctor.setEmailId("asha@jdf.test");
        doctor.setIsMobileHide("1");
        DataSourceDoctorUser dataSource = new DataSourceDoctorUser(RuntimeEnvironment.getApplication());
        dataSource.open();
        assertTrue(dataSource.insertRecord(doctor));
        // This object is read before the update and checked last, so it shows the inserted values,
        // while the re-read after updateRecord shows the changed city.
        DoctorUser loaded = dataSource.getRecord();
        // updateRecord sets one column of the row with the given id, here DOCTOR_CITY of row 7.
        dataSource.updateRecord("DOCTOR_CITY", "Pune", "7");
        assertEquals("Pune", dataSource.getRecord().getCity());
        dataSource.close();
        assertEquals("7", loaded.getId());
        assertEquals("Shah", loaded.getLastName());
        assertEquals("asha@jdf.test", loaded.getEmailId());
        assertEquals("1", loaded.getIsMobileHide());
    }

    /** A job, family member or patient session that is not (or no longer) stored reads as empty. */
    @Test
    public void lookupsOfRowsNotStoredComeBackEmpty() {
        DataSourceJob jobs = new DataSourceJob(RuntimeEnvironment.getApplication());
        jobs.open();
        // A missing id gives an empty result of length zero rather than null.
        assertEquals(0, jobs.getJobDataFromID("404").length());
        jobs.close();
        DataSourceMyFamily family = new DataSourceMyFamily(RuntimeEnvironment.getApplication());
        family.open();
        assertEquals(0, family.getFamilyMemberDataFromID("404").length());
        family.close();
        DataSourcePatientUser patients = new DataSourcePatientUser(RuntimeEnvironment.getApplication());
        patients.open();
        // With no patient stored, getRecord returns the singleton itself rather than a new object.
        assertSame(PatientUser.getOurInstance(), patients.getRecord());
        patients.close();
    }

    /** A patient's emergency contacts: two of the same name are both listed. */
    @Test
    public void emergencyContactsOfOneNameAreAllListed() {
        DataSourceEmergencyContact contacts = new DataSourceEmergencyContact(RuntimeEnvironment.getApplication());
        contacts.open();
        // Different ids with the same name are kept as two rows.
        contacts.insertRecord("1", "Ambulance", "102");
        contacts.insertRecord("2", "Ambulance", "108");
        assertEquals(2, contacts.getAllData().size());
        contacts.close();
    }
}
