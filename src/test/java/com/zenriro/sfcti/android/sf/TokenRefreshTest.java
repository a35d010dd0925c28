/*
 * Tests how the app copes with an access token the org no longer accepts, using the fake org in
 * org and device registration through RestService. signedInAndSettled registers a receiver for the
 * device-registered broadcast and stores each result extra in results. Each test waits on the
 * count of those broadcasts: one from sign-in, then a second from its own registration call. token
 * reads the stored access token straight from AccountManager so tests can compare it before and
 * after a refresh. The last test skips the account and drives SalesforceClient with a
 * TokenProvider that hands out the same token on every call.
 */
package com.zenriro.sfcti.android.sf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.zenriro.sfcti.android.AppTest;
import com.zenriro.sfcti.android.Host;
import com.zenriro.sfcti.android.api.EntityHelper;
import com.zenriro.sfcti.android.service.RestService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class TokenRefreshTest extends AppTest {
    private static final String TYPE = "com.zenriro.csi.android.salesforce_account";
    /**
     * One entry per device-registered broadcast, in arrival order, so results.get(1) is the
     * outcome of the registration the test triggers itself.
     */
    private final List<Integer> results = new ArrayList<>();

    private String signedInAndSettled() throws Exception {
        // The receiver goes in before sign-in so the broadcast from sign-in's own registration is
        // not missed.
        LocalBroadcastManager.getInstance(Host.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getIntExtra("extra_result", -1));
            }
        }, new IntentFilter("com.zenriro.sfcti.android.service.RestService.ACTION_DEVICE_REGISTERED"));
        Host.signedIn(org);
        // Waiting for exactly one result means sign-in's registration has finished before the test
        // changes the org, so the returned token is the one issued at sign-in.
        Host.idleUntil(() -> results.size() == 1);
        return token();
    }

    private static String token() {
        AccountManager accounts = AccountManager.get(Host.app());
        Account[] account = accounts.getAccountsByType(TYPE);
        // Returns null when no account of this type exists, for example after a sign-out, instead
        // of failing on an empty array.
        return account.length == 0 ? null : accounts.peekAuthToken(account[0], "access_token");
    }

    @Test
    public void anExpiredTokenIsRefreshed() throws Exception {
        String first = signedInAndSettled();
        org.expireAccessTokens();
        // With the token expired on the org, this registration can only succeed by refreshing it
        // first.
        RestService.getInstance(Host.app()).registerDevice(false, false);
        Host.idleUntil(() -> results.size() == 2);

        assertEquals(Integer.valueOf(1), results.get(1));
        assertNotNull(token());
        // A different value shows a new token was stored rather than the sign-in token kept.
        assertNotEquals(first, token());
    }

    @Test
    public void aRefusedRefreshSignsOutWithANotification() throws Exception {
        signedInAndSettled();
        org.expireAccessTokens();
        // With the refresh token revoked as well, the refresh itself is refused, so the test
        // expects a sign-out.
        org.revokeRefreshTokens();
        RestService.getInstance(Host.app()).registerDevice(false, false);
        Host.idleUntil(() -> AccountManager.get(Host.app()).getAccountsByType(TYPE).length == 0);

        NotificationManager notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(100));
    }

    @Test
    public void aRefreshFailingOnTheNetworkKeepsTheAccount() throws Exception {
        signedInAndSettled();
        // Invalidating the token on the device makes the app fetch a new one, and with the org
        // stopped that fetch fails on the network.
        AccountManager.get(Host.app()).invalidateAuthToken(TYPE, token());
        org.stop();
        RestService.getInstance(Host.app()).registerDevice(false, false);
        Host.idleUntil(() -> results.size() == 2);

        // A network failure must not be handled like a refusal: the account count stays at 1.
        assertEquals(1, AccountManager.get(Host.app()).getAccountsByType(TYPE).length);
    }

    @Test
    public void aTokenRefusedAgainAfterItsRetryEndsTheRequest() throws Exception {
        // A one-element array lets the anonymous provider count calls, because a captured local
        // int cannot be changed.
        int[] refused = new int[1];
        SalesforceClient client = new SalesforceClient(new TokenProvider() {
            public String getInstanceUrl() { return org.getBaseUrl(); }
            public void invalidateAccessToken(String accessToken) { refused[0]++; }
            // The retry gets the same refused token as the first attempt, so it cannot succeed.
            public ListenableFuture<String> getAccessTokenFuture() { return Futures.immediateFuture("refused"); }
        });

        // The 401 reaches the caller and the token is invalidated exactly once, so the client
        // retries once and then stops instead of looping.
        assertEquals(401, client.sendSync(EntityHelper.createRequest("/services/apexrest/deskio/phones/", null)).getStatusCode());
        assertEquals(1, refused[0]);
    }
}
