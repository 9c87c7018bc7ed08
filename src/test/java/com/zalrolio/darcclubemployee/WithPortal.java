package com.zalrolio.darcclubemployee;

import org.junit.After;
import org.junit.Before;

import staffportal.StaffPortal;

/** Starts the stand-in web service before each test, before the test's own set-up, and stops it after. */
public abstract class WithPortal {

    StaffPortal portal;

    @Before
    public void startPortal() throws Exception {
        // Each test gets a new portal, so tokens and records never carry over between tests.
        portal = StaffPortal.start();
    }

    @After
    public void stopPortal() {
        portal.stop();
    }
}
