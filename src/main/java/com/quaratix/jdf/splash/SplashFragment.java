/*
 * Shows the splash logo with a zoom animation and, one second later, routes the app by the saved
 * login state. For a logged-in doctor (USER_TYPE "1") or patient ("2"), the single database record
 * is loaded into the matching singleton bean before the matching download service starts. A
 * logged-out user starts the general download service instead. Login state comes from the app's
 * default SharedPreferences, where a missing key reads as "0", so a fresh install counts as logged
 * out. The host must be a MainActivity, which is cached in onCreate and used in onResume to hide
 * its bars, button and keyboard.
 */
package com.quaratix.jdf.splash;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.quaratix.jdf.MainActivity;
import com.quaratix.jdf.R;
import com.quaratix.jdf.beans.DoctorUser;
import com.quaratix.jdf.beans.PatientUser;
import com.quaratix.jdf.dao.doctor.DataSourceDoctorUser;
import com.quaratix.jdf.dao.patient.DataSourcePatientUser;
import com.quaratix.jdf.services.DownloadIntentServiceDoctor;
import com.quaratix.jdf.services.DownloadIntentServiceGeneral;
import com.quaratix.jdf.services.DownloadIntentServicePatient;

public class SplashFragment extends Fragment {
    private MainActivity mainActivity;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private ImageView imageViewLogo;

    public SplashFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageViewLogo = (ImageView) view.findViewById(R.id.ivSplashLogo);
        // Sets the logo to a third of the screen height plus 50 pixels; a screen 1920 pixels tall
        // gives 640 + 50 = 690.
        imageViewLogo.getLayoutParams().height = getResources().getDisplayMetrics().heightPixels / 3 + 50;
        Animation animationZoomin = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up_and_zoom);
        imageViewLogo.startAnimation(animationZoomin);

        // The Handler is created on the UI thread, so the routing code runs there after a 1000 ms
        // delay that gives the animation time to play.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A splash already closed or rotated away starts nothing.
                if (getActivity() == null) {
                    return;
                }
                // A LOGIN_STATUS other than "1" or "0" starts no service, and neither does a
                // USER_TYPE other than "1" or "2" for a logged-in user.
                if (getPreferences("LOGIN_STATUS").equals("1")) {
                    if (getPreferences("USER_TYPE").equals("1"))
                    {
                        // The bean is filled synchronously on the UI thread, before the service
                        // start is handed to a separate worker thread.
                        populateDoctorUserBean();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                mainActivity.startService(new Intent(mainActivity, DownloadIntentServiceDoctor.class));
                            }
                        }).start();
                    } else if (getPreferences("USER_TYPE").equals("2"))
                    {
                        populatePatientBean();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                mainActivity.startService(new Intent(mainActivity, DownloadIntentServicePatient.class));
                            }
                        }).start();

                    }
                } else if (getPreferences("LOGIN_STATUS").equals("0")) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mainActivity.startService(new Intent(mainActivity, DownloadIntentServiceGeneral.class));
                        }
                    }).start();
                }

            }
        }, 1000);

    }

    /**
     * Opens the patient table only long enough to read its record, then publishes that result as
     * the shared PatientUser instance without checking it.
     */
    private void populatePatientBean() {
        DataSourcePatientUser dataSourcePatientUser = new DataSourcePatientUser(getActivity());
        dataSourcePatientUser.open();
        PatientUser patientUser = dataSourcePatientUser.getRecord();
        dataSourcePatientUser.close();
        PatientUser.setOurInstance(patientUser);

    }

    /**
     * Follows the same pattern as populatePatientBean, for the doctor record and DoctorUser.
     */
    private void populateDoctorUserBean() {
        DataSourceDoctorUser dataSourceDoctorUser = new DataSourceDoctorUser(getActivity());
        dataSourceDoctorUser.open();
        DoctorUser doctorUser = dataSourceDoctorUser.getRecord();
        dataSourceDoctorUser.close();
        DoctorUser.setOurInstance(doctorUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to the splash hides the activity's action bar,
        // toolbar, button and keyboard again.
        mainActivity.hideActionBar();
        mainActivity.hideFab();
        mainActivity.hideToolBar();
        mainActivity.hideKeyBoard();
    }

    public String getPreferences(String key) {
        if (sharedPreferences == null) {
            // Uses the attached activity as context, so this must be called while attached. It
            // reads the same default preferences file that the messaging service opens through the
            // application context.
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        }
        return sharedPreferences.getString(key, "0");
    }
}
