package com.zalrolio.darcclubemployee;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import staffportal.StaffPortal;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private StaffPortal portal;

    @Before
    public void startPortal() throws Exception {
        portal = StaffPortal.start();
    }

    @After
    public void stopPortal() {
        portal.stop();
    }

    @Test
    public void withoutStoredLoginShowsMalaysiaThenLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.imageView_malaysia).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.imageView_cambodia).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(null, shadowOf(Host.app()).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(LoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
    }
}
