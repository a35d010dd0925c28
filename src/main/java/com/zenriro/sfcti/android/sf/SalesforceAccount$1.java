package com.zenriro.sfcti.android.sf;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.os.Bundle;

import java.io.IOException;

/**
 * Refreshes the current user only when an account was added. Cancel and errors are only logged and
 * give the caller no signal.
 */
final class SalesforceAccount$1 implements AccountManagerCallback<Bundle> {
    @Override
    public void run(AccountManagerFuture<Bundle> future) {
        try {
            SalesforceAccount.log.debug("addAccount callback future: {} result: {}", future, future.getResult());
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
