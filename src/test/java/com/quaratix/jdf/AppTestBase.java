package com.quaratix.jdf;

import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import com.quaratix.jdf.splash.SplashFragment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jdfserver.JdfServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs MainActivity under Robolectric against the backend stand-in, reached through the jdf.server
 * setting. The server is started once per test JVM.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static JdfServer server;
    /** The app's singletons, which outlive a test in Robolectric's class loader. */
    private static final Class<?>[] SINGLETONS = {DatabaseHelper.class, DataSourceDoctorUser.class,
            DataSourceMyPatients.class, DataSourceEvent.class, DataSourcePatientUser.class, DoctorUser.class,
            PatientUser.class, Member.class, Patient.class, Event.class};
    protected MainActivity activity;

    /** Each test starts as a fresh install: no singleton holds an earlier test's data or database. */
    @Before
    public void resetSingletons() throws Exception {
        for (Class<?> type : SINGLETONS) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    protected static synchronized JdfServer server() {
        if (server == null) {
            server = JdfServer.start();
            System.setProperty("jdf.server", server.url());
        }
        return server;
    }

    /** Starts the app as a fresh launch and lets the splash pass to the home screen. */
    protected MainActivity startApp() {
        server();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (current() instanceof SplashFragment) {
            idleFor(1);
            // The splash starts its sync service from a thread of its own while it is on screen.
            waitFor(() -> shadowOf(activity.getApplication()).peekNextStartedService() != null);
            idleFor(3);
        }
        return activity;
    }

    protected void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Idles the main looper, where Volley delivers its answers, until the condition holds. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    protected Fragment current() {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getFragmentManager().findFragmentById(R.id.flMainContainer);
    }

    /** The texts of the TextViews under a view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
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
