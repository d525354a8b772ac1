package com.quaratix.jdf;

import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quaratix.jdf.beans.DoctorUser;
import com.quaratix.jdf.beans.PatientUser;
import com.quaratix.jdf.constants.IConstants;
import com.quaratix.jdf.dao.doctor.DataSourceDoctorUser;
import com.quaratix.jdf.dao.patient.DataSourcePatientUser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Issue 4: the start, past the splash to the home menu of a visitor, a logged-in doctor and a
 * logged-in patient.
 */
public class StartTest extends AppTestBase {

    @Test
    public void visitorSeesTheGeneralMenuAndTheLoginBar() {
        startApp();

        assertTrue(current() instanceof HomeFragment);
        assertEquals(Arrays.asList(IConstants.HOME_MENU_NAMES), menuTexts());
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
        DataSourceDoctorUser dataSource = new DataSourceDoctorUser(RuntimeEnvironment.getApplication());
        dataSource.open();
        dataSource.insertRecord(doctor);
        dataSource.close();
        saveSession("1");

        startApp();

        assertEquals("1", DoctorUser.getOurInstance().getId());
        assertEquals("Shah", DoctorUser.getOurInstance().getLastName());
        assertEquals(Arrays.asList(IConstants.DOCTOR_MENU_NAMES), menuTexts());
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
        DataSourcePatientUser dataSource = new DataSourcePatientUser(RuntimeEnvironment.getApplication());
        dataSource.open();
        dataSource.insertRecord(patient);
        dataSource.close();
        saveSession("2");

        startApp();

        assertEquals("1", PatientUser.getOurInstance().getId());
        assertEquals(Arrays.asList(IConstants.PATIENT_MENU_NAMES), menuTexts());
        assertEquals(View.GONE, activity.findViewById(R.id.llHomeLogin).getVisibility());
    }

    /** The preferences as a login leaves them. */
    private void saveSession(String userType) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("LOGIN_STATUS", "1").putString("USER_TYPE", userType).commit();
    }

    /** The name of each tile of the home menu, laid out tall enough to bind every tile. */
    private List<String> menuTexts() {
        RecyclerView menu = (RecyclerView) activity.findViewById(R.id.rvHomeMenu);
        menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 1080, 10000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            names.add(texts(menu.findViewHolderForAdapterPosition(i).itemView).get(0));
        }
        return names;
    }
}
