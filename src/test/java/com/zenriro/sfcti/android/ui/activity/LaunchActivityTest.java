/*
 * Checks where LaunchActivity sends the user: built once before and once after Host.signedIn, it
 * must start LoginActivity and then MainActivity, as read from each instance's next started
 * activity.
 */
package com.zenriro.sfcti.android.ui.activity;

import android.content.Intent;

import com.zenriro.sfcti.android.AppTest;
import com.zenriro.sfcti.android.Host;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LaunchActivityTest extends AppTest {

    @Test
    public void signedOutUserIsSentToSignInAndSignedInUserToMain() throws Exception {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        Host.signedIn(org);
        // A second instance is built because the first one has already started the sign-in screen
        // while the user was signed out.
        launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        next = shadowOf(launch).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
