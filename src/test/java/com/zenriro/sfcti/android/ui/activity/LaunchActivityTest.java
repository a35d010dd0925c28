package com.zenriro.sfcti.android.ui.activity;

import android.content.Intent;

import com.zenriro.sfcti.android.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @After
    public void tearDown() {
        Host.app().onTerminate();
    }

    @Test
    public void signedOutUserIsSentToSignIn() throws Exception {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Host.serveAddAccount(activity);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
