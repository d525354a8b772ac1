/*
 * Hosts the app's screens as fragments swapped into one container, keyed by integer screen codes
 * from IDashboard, and gives other classes public helpers for shared chrome: toolbar, action bar,
 * floating button, snackbar messages, progress dialog, keyboard and a date picker. Login status,
 * user type and a recreation flag are strings in the default shared preferences, read through
 * getPreferences, which treats a missing key as "0". Those values decide which menu items show,
 * which download service a sync starts, and whether a notification tap opens Messages. onCreate
 * runs initialization before anything else touches the views, the dialog or the two reused
 * fragments. Network calls go through Volley's shared queue, and their results come back through
 * showMessage and the progress dialog.
 */
package com.quaratix.jdf;

import android.app.DatePickerDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quaratix.jdf.authentication.forgotpassword.ForgotPasswordFragment;
import com.quaratix.jdf.authentication.login.LoginFragment;
import com.quaratix.jdf.authentication.registrationdoctor.RegistrationDoctorFragment;
import com.quaratix.jdf.authentication.registrationpatient.RegistrationPatientFragment;
import com.quaratix.jdf.authentication.selector.SelectorFragment;
import com.quaratix.jdf.authentication.verifyotp.VerificationFragment;
import com.quaratix.jdf.beans.DoctorUser;
import com.quaratix.jdf.constants.IConstants;
import com.quaratix.jdf.constants.IDashboard;
import com.quaratix.jdf.dashboard.doctor.certificate.CertificateFragment;
import com.quaratix.jdf.dashboard.doctor.chat.helpers.PreferenceUtils;
import com.quaratix.jdf.dashboard.doctor.committee.CommitteeFragment;
import com.quaratix.jdf.dashboard.doctor.jobs.addjob.AddJobFragment;
import com.quaratix.jdf.dashboard.doctor.jobs.description.JobDescriptionFragment;
import com.quaratix.jdf.dashboard.doctor.jobs.joblist.JobListingFragment;
import com.quaratix.jdf.dashboard.doctor.jobs.search.JobSearchFragment;
import com.quaratix.jdf.dashboard.doctor.matrimony.description.PersonalDetailsFragment;
import com.quaratix.jdf.dashboard.doctor.matrimony.list.MatrimonyListingFragment;
import com.quaratix.jdf.dashboard.doctor.matrimony.search.MatrimonySearchFragment;
import com.quaratix.jdf.dashboard.doctor.messages.MessagesFragment;
import com.quaratix.jdf.dashboard.doctor.messages.SendMessageFragment;
import com.quaratix.jdf.dashboard.doctor.mypatients.MyPatientsFragment;
import com.quaratix.jdf.dashboard.doctor.mypatients.addpatient.AddPatientFragment;
import com.quaratix.jdf.dashboard.doctor.mypatients.patientdescription.MyPatientDescriptionFragment;
import com.quaratix.jdf.dashboard.doctor.notifications.NotificationsFragment;
import com.quaratix.jdf.dashboard.doctor.profile.DoctorProfileFragment;
import com.quaratix.jdf.dashboard.doctor.profile.addclinic.AddClinicFragment;
import com.quaratix.jdf.dashboard.doctor.profile.addfamily.AddFamilyMemberFragment;
import com.quaratix.jdf.dashboard.general.aboutus.AboutUsFragment;
import com.quaratix.jdf.dashboard.general.events.EventsDescriptionFragment;
import com.quaratix.jdf.dashboard.general.events.EventsFragment;
import com.quaratix.jdf.dashboard.general.locatedoctors.LocateDoctorsFragment;
import com.quaratix.jdf.dashboard.general.members.MembersFragment;
import com.quaratix.jdf.dashboard.general.members.clinicmap.ClinicMapFragment;
import com.quaratix.jdf.dashboard.general.members.description.MembersDescriptionFragment;
import com.quaratix.jdf.dashboard.general.services.ServicesByJDFFragment;
import com.quaratix.jdf.dashboard.patient.disclaimer.DisclaimerFragment;
import com.quaratix.jdf.dashboard.patient.emergency.EmergencyContactFragment;
import com.quaratix.jdf.dashboard.patient.myappointments.MyAppointmentRequestsFragment;
import com.quaratix.jdf.dashboard.patient.profile.PatientProfileFragment;
import com.quaratix.jdf.helpers.CheckConnection;
import com.quaratix.jdf.helpers.volley.AppController;
import com.quaratix.jdf.services.DownloadIntentServiceDoctor;
import com.quaratix.jdf.services.DownloadIntentServiceGeneral;
import com.quaratix.jdf.services.DownloadIntentServicePatient;
import com.quaratix.jdf.splash.SplashFragment;
import com.sendbird.android.SendBird;
import com.sendbird.android.SendBirdException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    private Toolbar toolbar;
    /**
     * Static, so one value is shared by every instance and can be set from any class. The button's
     * listener reads it at click time, so the value current when the user taps decides the action.
     */
    public static int floatingActionButtonFunction;
    private FloatingActionButton floatingActionButton;
    private CoordinatorLayout coordinatorLayout;
    private ProgressDialog progressDialog;
    private Calendar calendar;
    /**
     * Created once in initialization and reused on every NOTIFICATIONS switch, so
     * onOptionsItemSelected can ask this same object whether it is already visible.
     * disclaimerFragment works the same way for DISCLAIMER.
     */
    private NotificationsFragment notificationsFragment;
    private DisclaimerFragment disclaimerFragment;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * Set only when back is pressed with an empty back stack, and cleared one second later. A
     * second press inside that window exits.
     */
    private boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SendBird is initialised with the application context before the layout is set, so it is
        // ready before any fragment is shown.
        SendBird.init("YOUR_SENDBIRD_APP_ID", getApplicationContext());
        setContentView(R.layout.activity_main);
        // Must run before setSupportActionBar and the listener below, because both use fields that
        // initialization assigns. Without it, toolbar and floatingActionButton would still be
        // null.
        initialization();
        setSupportActionBar(toolbar);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action depends on this static code, which other classes set. Only MESSAGES
                // does anything: it opens SEND_MESSAGES. Any other value ignores the click.
                switch (floatingActionButtonFunction) {
                    case IDashboard.MESSAGES:
                        switchFragments(IDashboard.SEND_MESSAGES);
                        break;
                }
            }
        });
        // getPreferences returns "0" for a missing key, so a first launch shows the splash and
        // then home after SPLASH_TIME. A stored "1" is reset to "0" and goes straight to home without
        // the splash. Any other value shows no fragment here.
        if (getPreferences("ACTIVITY_RECREATED").equals("0")) {
            switchFragments(IDashboard.SPLASH);
            // A Handler created here on the main thread posts back to it, so the switch runs on
            // the UI thread. MAIN_MENU commits with commitAllowingStateLoss, so this delayed
            // switch does not throw if the activity has already saved its state.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    switchFragments(IDashboard.MAIN_MENU);
                    openMessagesFromNotification();
                }
            }, IConstants.SPLASH_TIME);
        } else if (getPreferences("ACTIVITY_RECREATED").equals("1")) {
            // Resetting the flag means a later onCreate reads "0" and shows the splash again. Only
            // one pass skips it.
            setPreferences("ACTIVITY_RECREATED", "0");
            switchFragments(IDashboard.MAIN_MENU);
            openMessagesFromNotification();
        }
    }

    /**
     * A tap on a push notification starts this activity with the extra "message"; a logged-in
     * doctor then lands on Messages above home.
     */
    private void openMessagesFromNotification() {
        // All three checks must hold. With USER_TYPE "2", with LOGIN_STATUS "0", or with no
        // "message" extra, home stays on screen.
        if (getIntent().hasExtra("message") && getPreferences("LOGIN_STATUS").equals("1") && getPreferences("USER_TYPE").equals("1")) {
            switchFragments(IDashboard.MESSAGES);
        }
    }

    @Override
    public void onBackPressed() {
        // Reached only on the second press within one second on an empty back stack, so this
        // branch leaves the activity.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            finish();
        } else if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            doubleBackToExitPressedOnce = true;
            // After 1000 ms the flag clears. A press at 0 ms shows the toast, one at 600 ms exits,
            // and one at 1200 ms instead shows the toast again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 1000);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The disclaimer item shows only for a logged-in user of type "2". LOGIN_STATUS "1" with
        // USER_TYPE "1" hides it.
        if (getPreferences("LOGIN_STATUS").equals("1") && getPreferences("USER_TYPE").equals("2")) {
            menu.findItem(R.id.menuDashboardDisclaimer).setVisible(true);
        } else {
            menu.findItem(R.id.menuDashboardDisclaimer).setVisible(false);
        }
        // The notification item is hidden only when LOGIN_STATUS reads "0", which includes a
        // missing key. Any other status leaves its visibility as it already is.
        if (getPreferences("LOGIN_STATUS").equals("0")) {
            menu.findItem(R.id.menuDashboardNotification).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menuDashboardDisclaimer:
                // The null check covers the fields being unset. The visibility check keeps a
                // second tap from committing another transaction with the same instance while it
                // is already on screen.
                if (disclaimerFragment != null && !disclaimerFragment.isVisible()) {
                    switchFragments(IDashboard.DISCLAIMER);
                }
                break;
            case R.id.menuDashboardNotification:
                if (notificationsFragment != null && !notificationsFragment.isVisible()) {
                    switchFragments(IDashboard.NOTIFICATIONS);
                }
                break;
            case R.id.menuDashboardShareApp:
                shareApp();
                break;
            case R.id.menuDashboardSync:
                // The message is shown before the branch is chosen. LOGIN_STATUS "1" with a
                // USER_TYPE other than "1" or "2", or any LOGIN_STATUS other than "0" or "1",
                // starts no service.
                showMessage("Synchronizing data in background..");
                if (getPreferences("LOGIN_STATUS").equals("1") && getPreferences("USER_TYPE").equals("1")) {
                    // The branches are exclusive: type "1" starts the doctor service, type "2" the
                    // patient service, and a logged-out state the general one. Each start is
                    // issued from its own new thread.
                    new Thread(new Runnable() {
                        public void run() {
                            startService(new Intent(MainActivity.this, DownloadIntentServiceDoctor.class));
                        }
                    }).start();
                } else if (getPreferences("LOGIN_STATUS").equals("1") && getPreferences("USER_TYPE").equals("2")) {
                    new Thread(new Runnable() {
                        public void run() {
                            startService(new Intent(MainActivity.this, DownloadIntentServicePatient.class));
                        }
                    }).start();
                } else if (getPreferences("LOGIN_STATUS").equals("0")) {
                    new Thread(new Runnable() {
                        public void run() {
                            startService(new Intent(MainActivity.this, DownloadIntentServiceGeneral.class));
                        }
                    }).start();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts DOCTOR_ID to the server. On RESPONSE_STATUS 1 it opens a share chooser titled with the
     * doctor's name. Any other status only shows the server's MESSAGE, if one is sent. When
     * offline, isConnected shows its own message and nothing is queued.
     */
    private void shareProfileWebpageLink() {
        if (isConnected()) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app.example/mobile/", new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // MESSAGE is shown whenever present, whatever the status, so a success can
                        // show text and also open the chooser.
                        if (jsonObject.has("MESSAGE")) {
                            showMessage(jsonObject.getString("MESSAGE"));
                        }
                        // getInt throws JSONException when RESPONSE_STATUS is missing or not a
                        // number, which lands in the catch with a generic message.
                        switch (jsonObject.getInt("RESPONSE_STATUS")) {
                            case 1:
                                String url = "";
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                // The DoctorUser singleton is read when the response arrives, not
                                // when the request is built.
                                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Dr. " + DoctorUser.getOurInstance().getFirstName() + " " + DoctorUser.getOurInstance().getLastName());
                                sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey, check out my profile on the Jain Doctors Federation platform! Click on link below \n\n" + url);
                                sendIntent.setType("text/plain");
                                startActivity(Intent.createChooser(sendIntent, "Share App via"));
                                break;
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showMessage("Some error occurred");
                    } finally {
                        // The finally block hides the dialog on status 1, on any other status and
                        // on a parse failure alike.
                        hideProgress();
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The Volley error path also hides the dialog, so the progress shown before
                    // queueing is hidden on every outcome.
                    hideProgress();
                    showMessage("Some error occurred");
                }
            }
            ) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // For this POST request, Volley sends the map as form parameters. It is read
                    // when the request is sent, so the current doctor id is used.
                    Map<String, String> params = new HashMap<>();
                    params.put("DOCTOR_ID", DoctorUser.getOurInstance().getId());
                    return params;
                }
            };
            // The progress dialog is shown just before queueing. Both listeners above hide it.
            showProgress();
            AppController.getInstance().addToRequestQueue(stringRequest);
        }
    }

    /**
     * Builds a plain-text ACTION_SEND with the store link and always opens a chooser, so the user
     * picks the target app. No network check is needed.
     */
    private void shareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "JDF");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey, let me recommend you this Android Application for Jain Doctors Federation available on play store! Click on link below \n\n" + "https://play.google.com/store/apps/details?id=com.quaratix.jdf");
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share App via"));
    }

    private void rateApp() {
        // Tries the market: scheme first. If no installed app handles it, startActivity throws
        // ActivityNotFoundException and the web store page opens instead.
        try {
            Uri uri = Uri.parse("market://details?id=" + "com.quaratix.jdf");
            Intent intentMarket = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intentMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "com.quaratix.jdf")));
        }
    }

    private void disconnectSendBird() {
        // Push tokens are unregistered first, and the disconnect happens only when that succeeds.
        // On an error, the stack trace is printed and the connection and the stored flag are left
        // as they were.
        SendBird.unregisterPushTokenAllForCurrentUser(new SendBird.UnregisterPushTokenHandler() {
            @Override
            public void onUnregistered(SendBirdException e) {
                if (e != null) {
                    e.printStackTrace();
                } else {
                    SendBird.disconnect(new SendBird.DisconnectHandler() {
                        @Override
                        public void onDisconnected() {
                            // The stored connected flag turns false only after SendBird reports
                            // the disconnect, not when the request is made.
                            PreferenceUtils.setConnected(MainActivity.this, false);
                        }
                    });
                }
            }
        });
    }

    /**
     * @param editText ---
     *                 <p>
     *                 Select date
     */
    public void showDatePicker(final EditText editText) {
        // A fresh calendar holding the current moment. It seeds the dialog's initial date and its
        // maximum, and is then overwritten by the picked date.
        calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, android.R.style.Theme_Holo_Dialog, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, like Calendar.MONTH, so it is stored unchanged. Index
                // 0 is formatted as month "01".
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Locale.US keeps ASCII digits in the yyyy-MM-dd text whatever the device locale
                // is.
                editText.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The maximum is the time taken when the calendar was created, so no day after today can
        // be picked.
        datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        // A transparent window background keeps the Holo dialog theme from drawing its own frame
        // around the picker.
        datePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        datePickerDialog.show();
        // An empty field is set to today as soon as the dialog opens; one holding a date keeps it
        // when the dialog is cancelled.
        if (editText.getText().toString().isEmpty()) {
            editText.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        }
    }

    /**
     * Maps a screen code (IDashboard) to a fragment in flMainContainer. SPLASH and MAIN_MENU (home)
     * replace without a back-stack entry, so back cannot return to them. Every other code is added
     * to the back stack. Unknown codes do nothing.
     */
    public void switchFragments(int position) {
        switch (position) {
            case IDashboard.SPLASH:
                // The splash replaces the container without addToBackStack, so back cannot return
                // to it once home replaces it.
                getFragmentManager().beginTransaction().replace(R.id.flMainContainer, new SplashFragment()).commit();
                break;
            case IDashboard.LOGIN:
                // Each stacked case builds a new fragment instance and calls addToBackStack(null),
                // so back pops to whatever was shown before.
                getFragmentManager().beginTransaction().replace(R.id.flMainContainer, new LoginFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
                break;
            case IDashboard.DOCTOR_REGISTRATION:
                getFragmentManager().beginTransaction().replace(R.id.flMainContainer, new RegistrationDoctorFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
                break;
            case IDashboard.PATIENT_REGISTRATION:
                getFragmentManager().beginTransaction().replace(R.id.flMainContainer, new RegistrationPatientFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
                break;
            case IDashboard.VERIFICATION:
                getFragmentManager().beginTransaction().replace(R.id.flMainContainer, new VerificationFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
                break;
            case IDashboard.FORGOT_PASSWORD:
                getFragmentManager().beginTransaction().replace(R.id.flMainContainer, new ForgotPasswordFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
                break;
            case IDashboard.MAIN_MENU:
                // This is the only case using commitAllowingStateLoss. It can run from the delayed
                // splash runnable after onSaveInstanceState, when a plain commit() would throw
                // IllegalStateException.
                getFragmentManager().beginTransaction().replace(R.id.flMainContainer, new HomeFragment()).commitAllowingStateLoss();
                break;
            case IDashboard.ABOUT_US:
                getFragmentManager().beginTransaction().replace(R.id.flMainContainer, new AboutUsFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
                break;
            case IDashboard.SERVICES:
                getFragmentManager().beginTransaction().replace(R.id.flMainContainer, new ServicesByJDFFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
                break;
            case IDashboard.COMMITTEE_LIST:
                getFragmentManager().beginTransaction().replace(R.id.flMainContainer, new CommitteeFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
                break;
            case IDashboard.MEMBERS_LIST:
                // The static flag is set before the fragment is created, so every entry through
                // this code starts with isFirstTime true. EVENT and DOCTOR_PROFILE do the same.
                MembersFragment.isFirstTime = true;
                getFragmentManager().beginTransaction().replace(R.id.flMainContainer, new MembersFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
                break;
            case IDashboard.MEMBER_DESCRIPTION:
                getFragmentManager().beginTransaction().replace(R.id.flMainContainer, new MembersDescriptionFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
                break;
            case IDashboard.EVENT:
                EventsFragment.isFirstTime = true;
                getFragmentManager().beginTransaction().replace(R.id.flMainContainer, new EventsFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
                break;
            case IDashboard.EVENT_DESCRIPTION:
                getFragmentManager().beginTransaction().replace(R.id.flMainContainer, new EventsDescriptionFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
                break;
            case IDashboard.LOCATE_DOCTORS:
                getFragmentManager().beginTransaction().replace(R.id.flMainContainer, new LocateDoctorsFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
                break;
            case IDashboard.SELECTOR:
                getFragmentManager().beginTransaction().replace(R.id.flMainContainer, new SelectorFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
                break;
            case IDashboard.DOCTOR_PROFILE:
                DoctorProfileFragment.isFirstTime = true;
                getFragmentManager().beginTransaction().replace(R.id.flMainContainer, new DoctorProfileFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
                break;
            case IDashboard.ADD_CLINIC:
                getFragmentManager().beginTransaction().replace(R.id.flMainContainer, new AddClinicFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
                break;
            case IDashboard.ADD_FAMILY_MEMBER:
                getFragmentManager().beginTransaction().replace(R.id.flMainContainer, new AddFamilyMemberFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
                break;
            case IDashboard.ID_CARD_CERTIFICATE:
                getFragmentManager().beginTransaction().replace(R.id.flMainContainer, new CertificateFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
                break;
            case IDashboard.MESSAGES:
                // Reached from the notification-tap path in onCreate. The floating button's
                // MESSAGES mode moves on from here to SEND_MESSAGES.
                getFragmentManager().beginTransaction().replace(R.id.flMainContainer, new MessagesFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
                break;
            case IDashboard.SEND_MESSAGES:
                getFragmentManager().beginTransaction().replace(R.id.flMainContainer, new SendMessageFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
                break;
            case IDashboard.NOTIFICATIONS:
                // Reuses the single instance made in initialization rather than a new one, which
                // the visibility check in onOptionsItemSelected relies on. DISCLAIMER does the
                // same with its field.
                getFragmentManager().beginTransaction().replace(R.id.flMainContainer, notificationsFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
                break;
            case IDashboard.MY_PATIENTS:
                getFragmentManager().beginTransaction().replace(R.id.flMainContainer, new MyPatientsFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
                break;
            case IDashboard.MY_PATIENT_DESCRIPTION:
                getFragmentManager().beginTransaction().replace(R.id.flMainContainer, new MyPatientDescriptionFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
                break;
            case IDashboard.ADD_PATIENT:
                getFragmentManager().beginTransaction().replace(R.id.flMainContainer, new AddPatientFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
                break;
            case IDashboard.SEARCH_MATRIMONY:
                getFragmentManager().beginTransaction().replace(R.id.flMainContainer, new MatrimonySearchFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
                break;
            case IDashboard.MATRIMONY_LIST:
                getFragmentManager().beginTransaction().replace(R.id.flMainContainer, new MatrimonyListingFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
                break;
            case IDashboard.MATRIMONY_PERSONAL_DETAILS:
                getFragmentManager().beginTransaction().replace(R.id.flMainContainer, new PersonalDetailsFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
                break;
            case IDashboard.SEARCH_JOB:
                getFragmentManager().beginTransaction().replace(R.id.flMainContainer, new JobSearchFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
                break;
            case IDashboard.JOB_LISTING:
                getFragmentManager().beginTransaction().replace(R.id.flMainContainer, new JobListingFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
                break;
            case IDashboard.JOB_DESCRIPTION:
                getFragmentManager().beginTransaction().replace(R.id.flMainContainer, new JobDescriptionFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
                break;
            case IDashboard.ADD_JOB:
                getFragmentManager().beginTransaction().replace(R.id.flMainContainer, new AddJobFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
                break;
            case IDashboard.PATIENT_PROFILE:

                getFragmentManager().beginTransaction().replace(R.id.flMainContainer, new PatientProfileFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
                break;
            case IDashboard.EMERGENCY_CONTACTS:
                getFragmentManager().beginTransaction().replace(R.id.flMainContainer, new EmergencyContactFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
                break;
            case IDashboard.MY_APPOINTMENT_REQUESTS:
                getFragmentManager().beginTransaction().replace(R.id.flMainContainer, new MyAppointmentRequestsFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
                break;
            case IDashboard.LOCATE_CLINIC:
                getFragmentManager().beginTransaction().replace(R.id.flMainContainer, new ClinicMapFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
                break;
            case IDashboard.DISCLAIMER:
                getFragmentManager().beginTransaction().replace(R.id.flMainContainer, disclaimerFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
                break;
        }
    }

    public void showFab() {
        // The null check covers calls made before initialization has found the button. setFabIcon
        // and hideFab guard the same way.
        if (floatingActionButton != null)
            floatingActionButton.setVisibility(View.VISIBLE);
    }

    public void hideFab() {
        if (floatingActionButton != null)
            floatingActionButton.setVisibility(View.GONE);
    }

    public void setFabIcon(int fabIcon) {
        if (floatingActionButton != null)
            floatingActionButton.setImageResource(fabIcon);
    }

    /**
     * Show the action bar
     */
    public void showActionBar() {
        try {
            // getSupportActionBar returns null when no support action bar is set. The resulting
            // NullPointerException is caught, and the framework action bar is used instead.
            getSupportActionBar().show();
        } catch (Exception e) {
            getActionBar().show();
        }
    }

    /**
     * Hide the action bar
     */
    public void hideActionBar() {
        try {
            getSupportActionBar().hide();
        } catch (Exception e) {
            getActionBar().hide();
        }
    }

    /**
     * @param title --
     *              <p>
     *              Set the title in the action bar
     */
    public void setTitle(String title) {
        // This overloads Activity.setTitle, and a String argument picks this version. It also
        // makes the action bar visible as a side effect.
        try {
            showActionBar();
            getSupportActionBar().setTitle(title);
        } catch (Exception e) {
            getActionBar().setTitle(title);
        }
    }

    /**
     * @param icon --
     *             <p>
     *             Set the logo
     */
    public void setIcon(int icon) {
        // Shows the bar and enables the home area first, so the icon has somewhere to appear.
        try {
            showActionBar();
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setIcon(icon);
        } catch (Exception e) {
            getActionBar().setDisplayShowHomeEnabled(true);
            getActionBar().setIcon(icon);
        }
    }

    /**
     * Remove the logo from the Action Bar
     */
    public void removeIcon() {
        try {
            // Shows the bar and then turns off the home area, which hides the icon set by setIcon.
            showActionBar();
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        } catch (Exception e) {
            getActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    /**
     * Return whether the device is connected to internet or not
     */
    public boolean isConnected() {
        // Shows the offline message itself, so callers only need to stop when this returns false,
        // as shareProfileWebpageLink does.
        boolean isConnected = new CheckConnection().isConnectionAvailable((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
        if (!isConnected) {
            showMessage("Check Internet Connection");
        }
        return (isConnected);
    }

    /**
     * @param message ---
     *                <p>
     *                Shows the result of an action has been performed to the user
     */
    public void showMessage(String message) {
        // message must not be null, or trim throws. Empty or all-space text shows nothing.
        if (!message.trim().equals("")) {
            Snackbar snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_SHORT);
            // The snackbar's text view is found by the design library's snackbar_text id so its
            // colour can be replaced.
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(getResources().getColor(R.color.dashboard_bg));
            snackbar.show();
        }
    }

    /**
     * Show the Tool Bar
     */
    public void showToolBar() {
        // The toolbar is made visible and then looked up again from the layout by its id.
        toolbar.setVisibility(View.VISIBLE);
        toolbar = (Toolbar) findViewById(R.id.tbMainToolbar);
    }

    /**
     * Hide the Tool Bar
     */
    public void hideToolBar() {
        toolbar.setVisibility(View.GONE);
    }

    /**
     * Shows the progress spinner while an async task is running
     */
    public void showProgress() {
        if (progressDialog != null)
            progressDialog.show();
    }

    /**
     * Hides the progress spinner
     */
    public void hideProgress() {
        if (progressDialog != null)
            progressDialog.hide();
    }

    /**
     * Hides the on screen keyboard
     */
    public void hideKeyBoard() {
        if (coordinatorLayout != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_IMPLICIT_ONLY hides the keyboard only if it was not opened explicitly. The
            // soft-input mode below also asks the window to keep it hidden.
            inputMethodManager.hideSoftInputFromWindow(coordinatorLayout.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    }

    /**
     * Shows the on screen keyboard
     */
    public void showKeyBoard() {
        if (coordinatorLayout != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT marks this as an implicit request, which hideKeyBoard's
            // HIDE_IMPLICIT_ONLY can then close.
            inputMethodManager.showSoftInput(coordinatorLayout, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Initializes the instance variables
     */
    private void initialization() {
        toolbar = (Toolbar) findViewById(R.id.tbMainToolbar);
        floatingActionButton = (FloatingActionButton) findViewById(R.id.Mainfab);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.clMain);
        // Built once and reused by showProgress and hideProgress. Because it is not cancelable,
        // back cannot dismiss it while a request is running.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(this, R.drawable.custom_progress_bar));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        // Both fragments exist from the start, so the menu handlers can check them before either
        // screen has ever been opened.
        notificationsFragment = new NotificationsFragment();
        disclaimerFragment = new DisclaimerFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the dialog on destroy keeps it from staying attached to the window of a
        // destroyed activity.
        progressDialog.cancel();
    }

    public String getPreferences(String key) {
        // The preferences are loaded lazily on first use, so this works even before setPreferences
        // has run.
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        }
        // Every flag check in this class compares strings. A missing key reads as "0", so a fresh
        // install counts as logged out and as not recreated.
        return sharedPreferences.getString(key, "0");
    }

    public void setPreferences(String key, String value) {
        // The editor is created together with the preferences. If either is missing, both are
        // re-fetched.
        if (sharedPreferences == null || editor == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            editor = sharedPreferences.edit();
        }
        editor.putString(key, value);
        // apply writes to disk in the background, but the new value is visible at once to the next
        // getPreferences call.
        editor.apply();
    }
}
