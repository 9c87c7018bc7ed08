package com.zalrolio.darcclubemployee;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start on the host (Robolectric): launches the activity that the manifest names as the
 * launcher, as a device would, lets the splash's 3 seconds pass and prints the screen reached.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher's class is loaded by name, so changing the manifest's launcher needs no
        // edit here.
        Class<? extends Activity> first = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start and resume, as a device would.
        Robolectric.buildActivity(first, launcher).setup();
        System.out.println("Launched " + first.getSimpleName());
        // This advances the main looper's clock by 3 seconds and runs the splash's delayed start.
        // A splash delay longer than that reports "no other screen".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(app).getNextStartedActivity();
        System.out.println(first.getSimpleName() + " led to "
                + (next == null ? "no other screen" : next.getComponent().getShortClassName().substring(1)));
    }
}
