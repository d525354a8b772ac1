package com.quaratix.jdf.dao;

import com.quaratix.jdf.beans.DoctorUser;
import com.quaratix.jdf.dao.doctor.DataSourceDoctorUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        DoctorUser loaded = dataSource.getRecord();
        dataSource.updateRecord("DOCTOR_CITY", "Pune", "7");
        assertEquals("Pune", dataSource.getRecord().getCity());
        dataSource.close();
        assertEquals("7", loaded.getId());
        assertEquals("Shah", loaded.getLastName());
        assertEquals("asha@jdf.test", loaded.getEmailId());
        assertEquals("1", loaded.getIsMobileHide());
    }
}
