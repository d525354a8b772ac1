/*
 * Base class for UI tests that drive MainActivity on Robolectric's main looper and talk to a
 * JdfServer that is started once and shared. Before each test, the app's singletons are cleared
 * and a listener starts counting the test's Volley requests; after it, every queued URL is checked
 * for https. Helpers start the app, log in, tap, read texts and dialogs, run recorded services,
 * and read the database or post to the server directly. Waiting idles the main looper in a polling
 * loop, because Volley's network threads answer in real time and deliver on that looper.
 */
package com.quaratix.jdf;

import android.app.Fragment;
import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.quaratix.jdf.authentication.login.LoginFragment;
import com.quaratix.jdf.beans.DoctorUser;
import com.quaratix.jdf.beans.Event;
import com.quaratix.jdf.beans.Member;
import com.quaratix.jdf.beans.Patient;
import com.quaratix.jdf.beans.PatientUser;
import com.quaratix.jdf.dao.DataSourceEvent;
import com.quaratix.jdf.dao.doctor.DataSourceDoctorUser;
import com.quaratix.jdf.dao.doctor.DataSourceMyPatients;
import com.quaratix.jdf.dao.patient.DataSourcePatientUser;
import com.quaratix.jdf.helpers.DatabaseHelper;
import com.quaratix.jdf.helpers.volley.AppController;
import com.quaratix.jdf.splash.SplashFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import jdfserver.JdfServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs MainActivity under Robolectric against the backend stand-in, reached through the jdf.server
 * setting. The server is started once per test JVM and shared by every test: tests use fresh values.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static JdfServer server;
    /**
     * Seeded from the clock so the mobile numbers differ between runs of the JVM; freshMobile
     * increments it.
     */
    private static long serial = System.nanoTime() % 100000000L;
    /** The app's singletons, which outlive a test in Robolectric's class loader. */
    private static final Class<?>[] SINGLETONS = {DatabaseHelper.class, DataSourceDoctorUser.class,
            DataSourceMyPatients.class, DataSourceEvent.class, DataSourcePatientUser.class, DoctorUser.class,
            PatientUser.class, Member.class, Patient.class, Event.class};
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    /** The requests the app has queued and whose answers have not yet reached their screen. */
    private final AtomicInteger requestsOpen = new AtomicInteger();
    /** The requests queued whose answer has not yet come back from the server. */
    private final Set<Request<?>> requestsOut = ConcurrentHashMap.newKeySet();
    private final List<String> requestUrls = new CopyOnWriteArrayList<>();

    /** Each test starts as a fresh install: no singleton holds an earlier test's data or database. */
    @Before
    public void resetSingletons() throws Exception {
        for (Class<?> type : SINGLETONS) {
            for (Field field : type.getDeclaredFields()) {
                // Only static fields whose type is the class itself are cleared, that is, the
                // singleton's instance. Other statics, such as constants, stay.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    @Before
    public void watchRequests() {
        // Registered on the app's queue before the test starts the app, so every request the app
        // queues is seen.
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                requestsOpen.incrementAndGet();
                requestsOut.add(request);
                requestUrls.add(request.getUrl());
            } else if (event == RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_FINISHED) {
                requestsOut.remove(request);
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                requestsOut.remove(request);
                requestsOpen.decrementAndGet();
            }
        });
    }

    /** What the app sends to its backend (names, phones, passwords, appointments) goes encrypted. */
    @After
    public void everyRequestWasHttps() {
        // The URLs are recorded as queued, before the jdf.server rewrite. This checks the scheme
        // the app itself writes, whatever scheme jdf.server has.
        for (String url : requestUrls) {
            assertTrue(url, url.startsWith("https://"));
        }
    }

    protected static synchronized JdfServer server() {
        // Started once per JVM under the lock. jdf.server is set here, before any app request, so
        // all the app's requests go to this server.
        if (server == null) {
            server = JdfServer.start();
            System.setProperty("jdf.server", server.url());
        }
        return server;
    }

    /**
     * Starts the app as a fresh launch and lets the splash pass to the home screen. The controller is
     * kept for recreated().
     */
    protected MainActivity startApp() {
        server();
        // setup() runs create, start and resume, so the first fragment is attached.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // A launch that does not open on the splash skips these waits.
        if (current() instanceof SplashFragment) {
            // Gives the looper one second of its clock, then waits in real time for the service
            // start, then gives three more seconds for the switch to home.
            idleFor(1);
            // The splash starts its sync service from a thread of its own while it is on screen.
            waitFor(() -> shadowOf(activity.getApplication()).peekNextStartedService() != null);
            idleFor(3);
        }
        return activity;
    }

    /**
     * Waits out the activity.recreate() of a login or log out: Robolectric 4.18.1's ShadowActivity posts
     * controller.recreate() to the main looper, after which controller.get() is the new MainActivity, at home.
     */
    protected void recreated() {
        MainActivity old = activity;
        // waitFor idles the looper, which runs the posted recreate.
        waitFor(() -> controller.get() != old);
        activity = controller.get();
        assertTrue(current() instanceof HomeFragment);
    }

    /** Logs in through the UI, starting the app if the test has not; a patient agrees to the terms. */
    protected void logIn(int selector, String email, String password) {
        if (controller == null) {
            startApp();
        }
        openLogin(selector);
        submitLogin(email, password);
        // A doctor's login recreates the activity straight away. A patient's login first shows the
        // terms, and agreeToTerms waits for the recreate itself.
        if (selector == R.id.ivSelectorPatient) {
            agreeToTerms();
        } else {
            recreated();
        }
    }

    /** Home's Login bar, then the selector's doctor or patient (R.id.ivSelectorDoctor, ivSelectorPatient). */
    protected void openLogin(int selector) {
        tap(R.id.llHomeLogin);
        tap(selector);
        assertTrue(current() instanceof LoginFragment);
    }

    protected void submitLogin(String email, String password) {
        field(R.id.etLoginEmail).setText(email);
        field(R.id.etLoginPassword).setText(password);
        tap(R.id.btLoginLogin);
    }

    /**
     * Reads the patient's terms, then agrees. As a person does, it waits for the server's HTML in the
     * dialog: tapped earlier, Agree recreates the activity and the terms arrive to a detached fragment.
     */
    protected void agreeToTerms() {
        waitFor(() -> termsView() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(termsView()).getLastLoadDataWithBaseURL() != null);
        // Counted before the tap so the loop below can see the one service the tap adds.
        int started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().size();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btPopupTermsAndConditionsAgree).performClick();
        // Agree starts the patient's sync from a thread of its own, which on a device runs before the
        // main looper gets to the activity's recreate; here the looper waits for it.
        long end = System.currentTimeMillis() + 5000;
        // Polls with real sleeps and no idling, so the recreate stays queued until the service has
        // started. After 5 seconds it goes on anyway and recreated() decides.
        while (shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().size() == started
                && System.currentTimeMillis() < end) {
            sleep(10);
        }
        idle();
        recreated();
    }

    /** The terms dialog's page, or null while the latest dialog is another (the progress is one too). */
    protected static WebView termsView() {
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The page is found by id, so a latest dialog without that id gives null.
        return dialog == null ? null : (WebView) dialog.findViewById(R.id.wvPopupTermsAndConditions);
    }

    /** A login kept from an earlier launch: the doctor's row and the preferences a login leaves. */
    protected static void saveSession(DoctorUser doctor) {
        DataSourceDoctorUser dataSource = new DataSourceDoctorUser(RuntimeEnvironment.getApplication());
        dataSource.open();
        dataSource.insertRecord(doctor);
        dataSource.close();
        saveLogin("1");
    }

    /** A login kept from an earlier launch: the patient's row and the preferences a login leaves. */
    protected static void saveSession(PatientUser patient) {
        DataSourcePatientUser dataSource = new DataSourcePatientUser(RuntimeEnvironment.getApplication());
        dataSource.open();
        dataSource.insertRecord(patient);
        dataSource.close();
        saveLogin("2");
    }

    /**
     * USER_TYPE "1" marks a doctor and "2" a patient; LOGIN_STATUS "1" marks a kept login.
     */
    private static void saveLogin(String userType) {
        // commit() writes synchronously, so the session is stored before startApp reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("LOGIN_STATUS", "1").putString("USER_TYPE", userType).commit();
    }

    /** The next service started; MainActivity, LoginFragment and SplashFragment start them on a thread. */
    protected Intent nextService() {
        // A one-element array is used because the lambda may not assign a local.
        // getNextStartedService removes the intent it returns, so each call yields a new one.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        return started[0];
    }

    /** The next service of that class started, passing over others started before it (the splash's). */
    protected Intent nextService(Class<? extends IntentService> type) {
        Intent intent = nextService();
        // Loops until one matches. If none is started, nextService fails its waitFor after 15
        // seconds.
        while (!intent.getComponent().getClassName().equals(type.getName())) {
            intent = nextService();
        }
        return intent;
    }

    /** Runs a sync service as Android would (Robolectric only records it); onHandleIntent is protected. */
    protected static void runService(Intent intent) {
        try {
            // The class is loaded by name from the intent's component, so the intent must name its
            // component.
            Class<? extends IntentService> type = Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class);
            Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            onHandleIntent.setAccessible(true);
            // create() runs onCreate; onHandleIntent is then called on this thread, so the sync
            // finishes before runService returns.
            onHandleIntent.invoke(Robolectric.buildIntentService(type, intent).create().get(), intent);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A column of a table of the app's database, row by row. */
    protected static List<String> values(String table, String column) {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        List<String> values = new ArrayList<>();
        // The cursor closes with the try block and the helper in finally, even when the query
        // fails.
        try (Cursor cursor = helper.getReadableDatabase().query(table, new String[]{column}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        } finally {
            helper.close();
        }
        return values;
    }

    /** Posts a form straight to the server stand-in (another phone, or a look at what it stores); it must take it. */
    protected static JSONObject post(String path, String... keysAndValues) {
        try {
            StringBuilder form = new StringBuilder();
            // Keys and values alternate. Keys go unencoded and values are URL-encoded, so ("a", "x
            // y") gives a=x+y. An odd count fails on the missing value.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
            }
            // Goes to the server directly, not through the app's queue, so neither the https check
            // nor the request counts see it.
            HttpURLConnection connection = (HttpURLConnection) new URL(server().url() + "/JDF/mobile/" + path).openConnection();
            // setDoOutput makes HttpURLConnection send a POST.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
                // With \A as the delimiter, next() returns the whole body in one token.
                JSONObject answer = new JSONObject(scanner.useDelimiter("\\A").next());
                // The answer text is the assertion message, so a rejection shows why.
                assertEquals(answer.toString(), 1, answer.getInt("RESPONSE_STATUS"));
                return answer;
            }
        } catch (Exception e) {
            // I/O, URL and JSON failures become test failures.
            throw new AssertionError(e);
        }
    }

    /** A mobile number no earlier test has used. */
    protected static synchronized String freshMobile() {
        // "95" plus eight digits makes ten, which isValidPhoneNumber accepts. A serial of 12345677
        // gives 9512345678, and past 99999999 the digits wrap to 9500000000.
        return String.format("95%08d", ++serial % 100000000L);
    }

    protected static void idle() {
        // Runs everything due now on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void idleFor(int seconds) {
        // Moves the looper's clock, running delayed work that comes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Idles the main looper, where Volley delivers its answers, until the condition holds. */
    protected void waitFor(BooleanSupplier condition) {
        // A real 15-second limit is used because Volley answers come from its own threads, which
        // the looper's clock cannot hurry.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The sleep lets those threads work between idles.
            sleep(20);
        }
        // Checked once more, so a condition met right at the deadline still passes.
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Idles the main looper until the answer to every request queued so far has reached the screen that sent it. */
    protected void waitForAnswers() {
        // Counts every request since the test began, not only the latest one.
        waitFor(() -> requestsOpen.get() == 0);
    }

    /** Waits until the answers to the requests out have come back; they wait on the main looper for their screens. */
    protected void answersBack() {
        long end = System.currentTimeMillis() + 15000;
        // Sleeps without idling, so the answers stay posted on the main looper. It gives up after
        // 15 seconds without failing.
        while (!requestsOut.isEmpty() && System.currentTimeMillis() < end) {
            sleep(10);
        }
    }

    /** Recreates the activity, as a rotation does, once the answers have come back, and goes on with the new one. */
    protected void rotate() {
        answersBack();
        // Answers still posted reach the screens after the recreate.
        controller.recreate();
        activity = controller.get();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    protected Fragment current() {
        // Idles first so pending fragment transactions have been applied.
        idle();
        return activity.getFragmentManager().findFragmentById(R.id.flMainContainer);
    }

    /** Taps a view and lets the main looper run what the tap posted (fragment transactions). */
    protected void tap(View view) {
        view.performClick();
        idle();
    }

    protected void tap(int id) {
        tap(activity.findViewById(id));
    }

    /** Taps and opens what the tap opens, letting nothing else run on the main looper: no answer reaches the screen yet. */
    protected void press(View view) {
        view.performClick();
        // Only fragment transactions are run, not the looper, so a screen can be checked before
        // any answer arrives.
        activity.getFragmentManager().executePendingTransactions();
    }

    protected void press(int id) {
        press(activity.findViewById(id));
    }

    protected void back() {
        activity.onBackPressed();
        idle();
    }

    /** Taps the tile at that position of the home menu. */
    protected void openTile(int position) {
        tap(row(R.id.rvHomeMenu, position));
    }

    /** Taps the positive button (android.R.id.button1) of the latest dialog, framework or support AlertDialog. */
    protected void clickYes() {
        tap(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
    }

    protected EditText field(int id) {
        return (EditText) activity.findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The error a TextInputLayout shows. */
    protected String error(int textInputLayoutId) {
        // String.valueOf turns a missing error into "null".
        return String.valueOf(((TextInputLayout) activity.findViewById(textInputLayoutId)).getError());
    }

    /** The texts under the activity's layout, snackbars included. */
    protected List<String> shown() {
        idle();
        // Walks the view tree depth-first through texts().
        return texts(activity.findViewById(R.id.clMain));
    }

    /** Types into a city field until the server's cities are in and a suggestion shows, then picks the first. */
    protected void pickCity(int fieldId, int listId, String typed) {
        ListView list = (ListView) activity.findViewById(listId);
        // The text is set again on every pass, because suggestions show only for a change made
        // after the cities have arrived.
        waitFor(() -> {
            field(fieldId).setText(typed);
            return list.getVisibility() == View.VISIBLE;
        });
        // Position 0 is the first match in alphabetical order. The click listener ignores the null
        // view and the id.
        list.performItemClick(null, 0, 0);
    }

    /** A RecyclerView laid out tall enough to bind every row. */
    protected static RecyclerView laidOut(RecyclerView list) {
        // Lays the list out at exactly 1080 by 20000 pixels so every row is bound;
        // findViewHolderForAdapterPosition gives null for rows that are not.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    protected RecyclerView laidOut(int id) {
        return laidOut((RecyclerView) activity.findViewById(id));
    }

    /** The view of the row at a position of a RecyclerView, laid out. */
    protected View row(int recyclerId, int position) {
        return laidOut(recyclerId).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The first text of each row of a RecyclerView: the names of the tiles or items. */
    protected List<String> rowTexts(int recyclerId) {
        RecyclerView list = laidOut(recyclerId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Takes each row's first TextView in layout order; a row with no text fails on get(0).
            rows.add(texts(list.findViewHolderForAdapterPosition(i).itemView).get(0));
        }
        return rows;
    }

    /** The texts of the TextViews under a view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // TextView subclasses such as EditText and Button count as texts too, and their children
        // are not searched.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
