package com.zalrolio.darcclubemployee;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import staffportal.StaffPortal;

/** What the tests share: the app's preferences, the activities it starts, a log-in, waiting. */
final class Host {

    /**
     * These credentials must match an account the portal knows; the account's id is 7.
     */
    static final String EMAIL = "aina@darc.example";
    static final String PASSWORD = "aina-pass";

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences("AppPrefs", 0);
    }

    /** Runs the main looper until done holds, while background requests go on. */
    static void await(BooleanSupplier done) {
        // The 10-second limit turns a request that never reports into a failure instead of a hang.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idle runs posted main-thread work, such as onPostExecute. The short sleep lets
            // background requests move on between runs.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for a second, so that background requests end and report. */
    static void settle() {
        long end = System.currentTimeMillis() + 1000;
        // The condition is only time, so this always ends after about a second and never times
        // out.
        await(() -> System.currentTimeMillis() > end);
    }

    /** The next of the app's screens that was started, or null; the system's permission screen aside. */
    static Intent started() {
        Intent next;
        do {
            next = shadowOf(app()).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    /** Waits for the next of the app's screens to be started. */
    static Intent nextStarted() {
        Intent[] next = new Intent[1];
        // started() consumes the intent, so it is kept from inside the lambda.
        await(() -> (next[0] = started()) != null);
        return next[0];
    }

    /** Logs in through LoginActivity against the stand-in's Malaysian folder, as a user would. */
    static void logIn(StaffPortal portal, String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The URL must be set before the click, so the log-in request goes to the portal's "my"
        // folder.
        login.url = portal.url("my");
        ((EditText) login.findViewById(R.id.editTextEmail)).setText(email);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
        login.findViewById(R.id.buttonLogin).performClick();
        // Any log-in result other than HomeActivity fails the caller's test here.
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
