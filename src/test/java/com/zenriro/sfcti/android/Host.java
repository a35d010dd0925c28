package com.zenriro.sfcti.android;

import android.Manifest;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.zenriro.sfcti.android.sf.SalesforceAuthenticatorService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the device's part that Robolectric leaves out: the account manager service binding the
 * app's authenticator and acting on its answer.
 */
public final class Host {

    private Host() {
    }

    public static SfCTIApplication app() {
        return (SfCTIApplication) RuntimeEnvironment.getApplication();
    }

    /** Binds the authenticator service as the account manager does and asks it to add an account. */
    public static Bundle addAccount(String authTokenType) throws Exception {
        Application app = app();
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        IBinder binder = Robolectric.buildService(SalesforceAuthenticatorService.class).create().get()
                .onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT));
        final Bundle[] result = new Bundle[1];
        IAccountAuthenticator.Stub.asInterface(binder).addAccount(new IAccountAuthenticatorResponse.Stub() {
            @Override public void onResult(Bundle value) { result[0] = value; }
            @Override public void onRequestContinued() { }
            @Override public void onError(int errorCode, String errorMessage) { result[0] = null; }
        }, "com.zenriro.csi.android.salesforce_account", authTokenType, null, new Bundle());
        return result[0];
    }

    /** What the account manager does for an activity's add-account request: starts the authenticator's screen. */
    public static void serveAddAccount(Activity activity) throws Exception {
        Intent intent = addAccount("access_token").getParcelable(AccountManager.KEY_INTENT);
        activity.startActivity(intent);
    }
}
