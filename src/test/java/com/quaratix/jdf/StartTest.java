/*
 * Checks where the splash leads for each kind of saved session. With no session the visitor menu
 * and the Login bar show; with a stored doctor or patient, that user is reloaded into its
 * singleton, its own menu shows and the bar is hidden. Each test prepares its state first and only
 * then calls startApp, since the splash reads the session as it starts.
 */
package com.quaratix.jdf;

import android.os.Bundle;
import android.view.View;

import com.quaratix.jdf.beans.DoctorUser;
import com.quaratix.jdf.beans.PatientUser;
import com.quaratix.jdf.constants.IConstants;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start, past the splash to the home menu of a visitor, a logged-in doctor and a
 * logged-in patient.
 */
public class StartTest extends AppTestBase {

    @Test
    public void visitorSeesTheGeneralMenuAndTheLoginBar() {
        startApp();

        assertTrue(current() instanceof HomeFragment);
        // The row texts must equal the constant names in the same order.
        assertEquals(Arrays.asList(IConstants.HOME_MENU_NAMES), rowTexts(R.id.rvHomeMenu));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llHomeLogin).getVisibility());
    }

    @Test
    public void savedDoctorIsLoadedBySplashAndSeesTheDoctorMenu() {
        DoctorUser doctor = new DoctorUser();
        doctor.setId("1");
        doctor.setFirstName("Amit");
        doctor.setMiddleName("Ramesh");
        doctor.setLastName("Shah");
        doctor.setCity("Mumbai");
        doctor.setEmailId("doc1@jdf.test");
        doctor.setMobileNumber("9820000001");
        doctor.setPassword("secret1");
        doctor.setIsMobileHide("0");
        // saveSession has to come before startApp, because the splash reads the stored session as
        // it starts.
        saveSession(doctor);

        startApp();

        assertEquals("1", DoctorUser.getOurInstance().getId());
        assertEquals("Shah", DoctorUser.getOurInstance().getLastName());
        assertEquals(Arrays.asList(IConstants.DOCTOR_MENU_NAMES), rowTexts(R.id.rvHomeMenu));
        assertEquals(View.GONE, activity.findViewById(R.id.llHomeLogin).getVisibility());
    }

    @Test
    public void savedPatientIsLoadedBySplashAndSeesThePatientMenu() {
        PatientUser patient = new PatientUser();
        patient.setId("1");
        patient.setFirstName("Rahul Desai");
        patient.setCity("Mumbai");
        patient.setEmailId("pat1@jdf.test");
        patient.setMobileNumber("9830000001");
        patient.setPassword("patient1");
        saveSession(patient);

        startApp();

        assertEquals("1", PatientUser.getOurInstance().getId());
        assertEquals(Arrays.asList(IConstants.PATIENT_MENU_NAMES), rowTexts(R.id.rvHomeMenu));
        assertEquals(View.GONE, activity.findViewById(R.id.llHomeLogin).getVisibility());
    }

    @Test
    public void rotatingAndLeavingDuringTheSplashStillEndsAtHome() {
        // server() is called first for its effect, so the server is up before the activity is
        // built by hand; building it without startApp lets the lifecycle steps below be
        // interleaved with the splash.
        server();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        rotate();
        idleFor(1);
        // The activity is stopped with its state saved partway through the splash, and the rest of
        // the idle time passes while it is in the background before it comes back.
        controller.pause().stop().saveInstanceState(new Bundle());
        idleFor(4);
        controller.start().resume();

        assertTrue(current() instanceof HomeFragment);
    }
}
