package com.zenriro.sfcti.android;

import com.zenriro.sfcti.orgserver.OrgServer;

import java.util.Map;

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
        licenseUsers();
        Host.start();
    }

    /** The org assigns no licence itself: the tests give one to each seed user, to reach the screens behind the check. */
    protected void licenseUsers() {
        for (Map<String, Object> user : org.getUsers()) {
            org.setLicensed((String) user.get("user_id"), true);
        }
    }

    @After
    public void stopHostAndOrg() {
        Host.stop();
        org.stop();
    }
}
