package com.zenriro.sfcti.android.sf;

import android.accounts.AuthenticatorException;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

/**
 * Hands out the one token it was built with until setAccessToken is called. After that the future
 * fails with an AuthenticatorException.
 */
final class PhoneManager$1 implements TokenProvider {

    private boolean invalidated;
    final String instanceUrl;
    final String accessToken;

    PhoneManager$1(String instanceUrl, String accessToken) {
        this.instanceUrl = instanceUrl;
        this.accessToken = accessToken;
    }

    @Override
    public String getAccessToken() {
        return instanceUrl;
    }

    @Override
    public ListenableFuture<String> getAccessTokenFuture() {
        if (invalidated) {
            return Futures.immediateFailedFuture(new AuthenticatorException("Token invalidated"));
        } else {
            return Futures.immediateFuture(accessToken);
        }
    }

    @Override
    public void setAccessToken(String token) {
        // The argument is ignored; any call only marks the token invalidated.
        invalidated = true;
    }
}
