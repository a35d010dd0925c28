package com.zenriro.sfcti.android;

import com.zenriro.sfcti.orgserver.OrgServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A test of the app on the device that Host plays, against the org replacement. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected OrgServer org;

    @Before
    public void startHostAndOrg() throws Exception {
        org = new OrgServer();
        org.start();
        Host.start();
    }

    @After
    public void stopHostAndOrg() {
        Host.stop();
        org.stop();
    }
}
