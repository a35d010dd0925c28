/*
 * Stands in for the device's account manager in Robolectric tests. Add-account and token requests
 * go to the app's authenticator service, which is built fresh and reached through its binder. Its
 * answer comes back through a HostFuture, which is both the authenticator's response object and
 * the future the caller holds. The future completes on a result without a sign-in intent or on an
 * error. It then posts the caller's callback to its handler, and getResult blocks until then.
 * Adding or removing an account broadcasts the accounts-changed action.
 */
package com.zenriro.sfcti.android;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.zenriro.sfcti.android.sf.SalesforceAuthenticatorService;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's account manager service, which Robolectric's shadow leaves out: it binds the app's
 * authenticator for add-account and token requests, starts the sign-in screen the authenticator
 * returns, and announces account changes.
 */
@Implements(AccountManager.class)
public class HostAccountManager extends ShadowAccountManager {

    /**
     * The authenticator is called on the calling thread, so an immediate answer is already stored
     * in the future when startIntent runs. A null options is sent as an empty bundle.
     */
    @Implementation
    protected AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType, String[] requiredFeatures,
            Bundle options, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        HostFuture future = new HostFuture(callback, handler);
        try {
            authenticator().addAccount(future, accountType, authTokenType, requiredFeatures, options == null ? new Bundle() : options);
        } catch (RemoteException e) {
            future.onError(AccountManager.ERROR_CODE_REMOTE_EXCEPTION, e.toString());
        }
        // If the answer holds a sign-in intent and an activity was given, that screen starts and
        // the future stays pending for the authenticator's later answer.
        return future.startIntent(activity);
    }

    @Implementation
    protected AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
            boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback, Handler handler) {
        // A token already cached in the shadow is served by Robolectric without reaching the
        // authenticator.
        if (peekAuthToken(account, authTokenType) != null) {
            return super.getAuthToken(account, authTokenType, options, notifyAuthFailure, callback, handler);
        }
        HostFuture future = new HostFuture(callback, handler);
        // The service is bound from the main thread, whichever thread asks.
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                authenticator().getAuthToken(future, account, authTokenType, options == null ? new Bundle() : options);
            } catch (RemoteException e) {
                future.onError(AccountManager.ERROR_CODE_REMOTE_EXCEPTION, e.toString());
            }
        });
        return future;
    }

    @Implementation
    protected boolean addAccountExplicitly(Account account, String password, Bundle userdata) {
        // The change broadcast goes out whether or not the account was added.
        boolean added = super.addAccountExplicitly(account, password, userdata);
        accountsChanged();
        return added;
    }

    @Implementation
    protected AccountManagerFuture<Boolean> removeAccount(Account account, AccountManagerCallback<Boolean> callback, Handler handler) {
        // The broadcast is sent at once, before the removal future completes.
        AccountManagerFuture<Boolean> future = super.removeAccount(account, callback, handler);
        accountsChanged();
        return future;
    }

    private static void accountsChanged() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
    }

    private static IAccountAuthenticator authenticator() {
        // Each request builds and creates a new authenticator service instance. None is kept
        // between requests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        return IAccountAuthenticator.Stub.asInterface(Robolectric.buildService(SalesforceAuthenticatorService.class)
                .create().get().onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
    }

    /** The answer of the authenticator, handed to the caller's callback on its handler. */
    static class HostFuture extends IAccountAuthenticatorResponse.Stub implements AccountManagerFuture<Bundle> {
        /**
         * Counted down by finish, and read by isDone and getResult.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        private final AccountManagerCallback<Bundle> callback;
        private final Handler handler;
        /**
         * Result and error are volatile because the authenticator's thread writes them and a
         * waiting thread reads them after the latch.
         */
        private volatile Bundle result;
        private volatile String error;

        HostFuture(AccountManagerCallback<Bundle> callback, Handler handler) {
            this.callback = callback;
            // With no handler given, callbacks run on the main thread.
            this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
        }

        AccountManagerFuture<Bundle> startIntent(Activity activity) {
            Intent intent = result == null ? null : (Intent) result.getParcelable(AccountManager.KEY_INTENT);
            if (intent != null && activity != null) {
                // Dropping the intent bundle means the caller sees only the authenticator's later
                // final answer, not the intent.
                result = null;
                activity.startActivity(intent);
            }
            return this;
        }

        @Override
        public void onResult(Bundle value) {
            // An error code inside a result counts as an error. For example, code 7 with message
            // "bad" stores "7 bad", and getResult then throws AuthenticatorException.
            if (value != null && value.containsKey(AccountManager.KEY_ERROR_CODE)) {
                onError(value.getInt(AccountManager.KEY_ERROR_CODE), value.getString(AccountManager.KEY_ERROR_MESSAGE));
                return;
            }
            result = value;
            // A result carrying KEY_INTENT leaves the future pending, so a sign-in screen can
            // supply the final answer later.
            if (value == null || !value.containsKey(AccountManager.KEY_INTENT)) {
                finish();
            }
        }

        @Override
        public void onRequestContinued() {
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            error = errorCode + " " + errorMessage;
            finish();
        }

        private void finish() {
            done.countDown();
            if (callback != null) {
                handler.post(() -> callback.run(this));
            }
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // Cancelling is not supported, and isCancelled is always false.
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return done.getCount() == 0;
        }

        @Override
        public Bundle getResult() throws OperationCanceledException, AuthenticatorException {
            // Waits at most 60 seconds.
            return getResult(60, TimeUnit.SECONDS);
        }

        @Override
        public Bundle getResult(long timeout, TimeUnit unit) throws OperationCanceledException, AuthenticatorException {
            try {
                // Both a timeout and an interruption surface as OperationCanceledException.
                if (!done.await(timeout, unit)) {
                    throw new OperationCanceledException("timed out");
                }
            } catch (InterruptedException e) {
                throw new OperationCanceledException(e);
            }
            // A recorded error takes precedence over any stored result.
            if (error != null) {
                throw new AuthenticatorException(error);
            }
            return result;
        }
    }
}
