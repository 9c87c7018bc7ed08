/*
 * Robolectric tests of SplashActivity, with time moved on by idling the main looper. The activity
 * shows the stored country's flag, or Malaysia's when nothing is stored. After a 3-second delay it
 * starts LoginActivity. With a stored login the portal accepts, it logs in again, refreshes the
 * stored user info and starts HomeActivity instead. A refused password or an unreachable portal
 * also ends on LoginActivity.
 */
package com.zalrolio.darcclubemployee;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends WithPortal {

    @Test
    public void withoutStoredLoginShowsMalaysiaThenLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.imageView_malaysia).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.imageView_cambodia).getVisibility());
        // Nothing is started after 2900 ms, and LoginActivity is started by 3000 ms. So the delay
        // is more than 2900 ms and at most 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(null, shadowOf(Host.app()).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(LoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void storedLoginLogsInAgainAndRefreshesUserInfo() {
        // "Trainee" is stored only to show that the fresh login replaces it with the role the
        // portal returns.
        Host.prefs().edit().putBoolean("loggedIn", true).putString("email", Host.EMAIL)
                .putString("password", Host.PASSWORD).putString("dataurl", portal.url("ca"))
                .putString("country", "cambodia").putString("role", "Trainee").apply();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.imageView_cambodia).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(HomeActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        // After the new login the role comes from the portal, and unread is set to 2.
        assertEquals("Receptionist", Host.prefs().getString("role", ""));
        assertEquals(2, Host.prefs().getInt("unread", 0));
    }

    @Test
    public void refusedOrUnreadableStoredLoginOpensLogin() {
        // A stored password the portal refuses gives login.php's "Wrong email or password" toast
        // and LoginActivity.
        Host.prefs().edit().putBoolean("loggedIn", true).putString("email", Host.EMAIL)
                .putString("password", "changed-since").putString("dataurl", portal.url("my")).apply();
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(LoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        assertEquals("Wrong email or password", ShadowToast.getTextOfLatestToast());

        // The same prefs stay stored, but with the portal stopped the login cannot connect. That
        // must also end on LoginActivity.
        portal.stop();
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(LoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
    }
}
