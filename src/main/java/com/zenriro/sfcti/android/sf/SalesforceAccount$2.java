package com.zenriro.sfcti.android.sf;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;

import com.google.common.util.concurrent.SettableFuture;

import java.io.IOException;

/**
 * Maps the removal outcome onto the future. An exception other than the three caught here
 * propagates and leaves the future unset.
 */
class SalesforceAccount$2 implements AccountManagerCallback<Boolean> {

    final SalesforceAccount account;
    final SettableFuture future;

    SalesforceAccount$2(SalesforceAccount account, SettableFuture future) {
        this.account = account;
        this.future = future;
    }

    @Override
    public void run(AccountManagerFuture<Boolean> result) {
        try {
            // getResult is called twice, and the second call returns the same value that is
            // already available.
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
