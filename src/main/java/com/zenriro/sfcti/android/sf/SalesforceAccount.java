/*
 * Wraps one Android account of this app's account type and exposes its server details, phone id
 * and access token through the system AccountManager. User data fields are read from
 * AccountManager on every call, except the database user id, which is parsed once in the
 * constructor. Small callback classes bridge the asynchronous AccountManager calls to Guava
 * futures by setting, failing or cancelling a SettableFuture. Two instances are equal when they
 * wrap the same Account.
 */
package com.zenriro.sfcti.android.sf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.common.base.Objects;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.io.IOException;
import java.security.InvalidParameterException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SalesforceAccount {
    static final Logger log = LoggerFactory.getLogger(SalesforceAccount.class.getSimpleName());

    private final Context appContext;
    private final Account account;
    private final long dbUserId;

    public SalesforceAccount(Context appContext, Account account) {
        // Any other account type is rejected, so every instance wraps an account of this one type.
        if (!"com.zenriro.csi.android.salesforce_account".equals(account.type)) {
            throw new InvalidParameterException("Invalid Account type: " + account.type);
        }

        // Keeping the application context means an Activity passed in by the caller is not held.
        this.appContext = appContext.getApplicationContext();
        this.account = account;
        // Long.valueOf throws NumberFormatException when db_user_id is absent or not a number, so
        // construction fails for an account without a valid value.
        this.dbUserId = Long.valueOf(getAccountManager().getUserData(account, "db_user_id"));
    }

    /**
     * Returns the first account of the type in the order AccountManager lists them, or null when
     * there is none; any further accounts are ignored.
     */
    protected static SalesforceAccount findAccount(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] sfAccounts = accountManager.getAccountsByType("com.zenriro.csi.android.salesforce_account");

        if (sfAccounts.length > 0) {
            return new SalesforceAccount(context, sfAccounts[0]);
        }

        return null;
    }

    /**
     * The activity lets the authenticator open its sign-in screen. The outcome is handled in
     * AddAccountCallback.
     */
    public static void createAccount(Activity activity) {
        log.debug("createAccount");
        // No handler is passed, so AccountManager runs the callback on the main thread; the
        // authenticator is asked for authTokenType access_token with no features or options.
        AccountManager.get(activity).addAccount(
                "com.zenriro.csi.android.salesforce_account", "access_token",
                null, null, activity, new AddAccountCallback(), null);
    }

    public ListenableFuture<Boolean> removeAccount() {
        log.debug("remove");
        AccountManager mgr = getAccountManager();
        SettableFuture<Boolean> future = SettableFuture.create();
        // The callback sets the future to the removal result, cancels it if the operation was
        // cancelled, or fails it with the I/O or authenticator error.
        mgr.removeAccount(account, new RemoveAccountCallback(this, future), null);
        return future;
    }

    public String getInstanceUrl() {
        return getAccountManager().getUserData(account, "instance_url");
    }

    public String getDisplayName() {
        return getAccountManager().getUserData(account, "display_name");
    }

    public String getEmail() {
        return getAccountManager().getUserData(account, "email");
    }

    public String getUserId() {
        return getAccountManager().getUserData(account, "user_id");
    }

    public long getDbUserId() {
        return dbUserId;
    }

    public String getUsername() {
        return getAccountManager().getUserData(account, "username");
    }

    public String getPhoneId() {
        return getAccountManager().getUserData(account, "phone_id");
    }

    public void setPhoneId(String phoneId) {
        getAccountManager().setUserData(account, "phone_id", phoneId);
    }

    public ListenableFuture<String> getAccessToken() {
        log.debug("getAccessToken");
        SettableFuture<String> future = SettableFuture.create();
        try {
            // notifyAuthFailure is false, so when the authenticator needs user input no
            // notification is shown; the result bundle then holds an intent instead of a token,
            // and the future is set to null.
            getAccountManager().getAuthToken(account, "access_token", null, false, new AccessTokenCallback(this, future), null);
        } catch (RuntimeException exception) {
            future.setException(exception);
        }
        return future;
    }

    public void invalidateAccessToken(String token) {
        log.debug("invalidateAccessToken");
        // Removes the token from AccountManager's cache so that the next getAccessToken asks the
        // authenticator again.
        getAccountManager().invalidateAuthToken("com.zenriro.csi.android.salesforce_account", token);
    }

    private AccountManager getAccountManager() {
        return AccountManager.get(appContext);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SalesforceAccount)) return false;
        SalesforceAccount that = (SalesforceAccount) o;
        // Equality and hashCode use only the wrapped Account, that is its name and type, so
        // instances built with different contexts still compare equal.
        return Objects.equal(account, that.account);
    }

    @Override
    public int hashCode() {
        return account != null ? account.hashCode() : 0;
    }

    private static final class AddAccountCallback implements AccountManagerCallback<Bundle> {
        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            try {
                SalesforceAccount.log.debug("addAccount callback future: {} result: {}", future, future.getResult());
                // After a successful add, UserManager reloads the current user; when the add
                // fails, the error is only logged and the current user is not refreshed.
                UserManager.getInstance().refreshCurrentUser();
            } catch (OperationCanceledException e) {
                SalesforceAccount.log.debug(e.toString());
            } catch (IOException e) {
                SalesforceAccount.log.debug(e.toString());
            } catch (AuthenticatorException e) {
                SalesforceAccount.log.debug(e.toString());
            }

        }
    }

    private static class RemoveAccountCallback implements AccountManagerCallback<Boolean> {

        final SalesforceAccount account;
        final SettableFuture future;

        RemoveAccountCallback(SalesforceAccount account, SettableFuture future) {
            this.account = account;
            this.future = future;
        }

        @Override
        public void run(AccountManagerFuture<Boolean> result) {
            try {
                SalesforceAccount.log.debug("removeAccount callback future: {} result: {}", result, result.getResult());
                future.set(result.getResult());
            } catch (OperationCanceledException e) {
                SalesforceAccount.log.debug(e.toString());
                future.cancel(true);
            } catch (IOException e) {
                SalesforceAccount.log.debug(e.toString());
                future.setException(e);
            } catch (AuthenticatorException e) {
                SalesforceAccount.log.debug(e.toString());
                future.setException(e);
            }
        }
    }

    private static class AccessTokenCallback implements AccountManagerCallback<Bundle> {

        final SalesforceAccount account;
        final SettableFuture future;

        AccessTokenCallback(SalesforceAccount account, SettableFuture future) {
            this.account = account;
            this.future = future;
        }

        @Override
        public void run(AccountManagerFuture<Bundle> accountManagerFuture) {
            try {
                String accessToken = accountManagerFuture.getResult().getString(AccountManager.KEY_AUTHTOKEN);
                future.set(accessToken);
            } catch (OperationCanceledException e) {
                SalesforceAccount.log.debug(e.toString());
                future.cancel(true);
            } catch (IOException e) {
                SalesforceAccount.log.debug(e.toString());
                future.setException(e);
            } catch (AuthenticatorException e) {
                SalesforceAccount.log.debug(e.toString());
                future.setException(e);
            } catch (RuntimeException e) {
                SalesforceAccount.log.debug(e.toString());
                future.setException(e);
            }
        }
    }
}
