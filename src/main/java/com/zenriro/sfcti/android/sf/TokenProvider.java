package com.zenriro.sfcti.android.sf;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * SalesforceClient appends request paths to getAccessToken() and sends getAccessTokenFuture() as
 * the bearer token.
 */
public interface TokenProvider {

	String getAccessToken();

	void setAccessToken(String accessToken);

	ListenableFuture<String> getAccessTokenFuture();

}
