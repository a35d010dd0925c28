package com.zenriro.sfcti.android.sf;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.os.Bundle;

import com.google.common.util.concurrent.SettableFuture;

import java.io.IOException;

/**
 * Maps the token request onto the future. Cancel cancels it; I/O, authenticator and runtime errors
 * set it as failed.
 */
class SalesforceAccount$3 implements AccountManagerCallback<Bundle> {

    final SalesforceAccount account;
    final SettableFuture future;

    SalesforceAccount$3(SalesforceAccount account, SettableFuture future) {
        this.account = account;
        this.future = future;
    }

    @Override
    public void run(AccountManagerFuture<Bundle> accountManagerFuture) {
        try {
            // Null when the result bundle holds a sign-in intent instead of a token; null is then
            // set as a normal value.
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
