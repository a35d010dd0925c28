package com.zenriro.sfcti.android.sf;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * SalesforceClient appends request paths to getInstanceUrl() and sends getAccessTokenFuture() as
 * the bearer token.
 */
public interface TokenProvider {

	String getInstanceUrl();

	void invalidateAccessToken(String accessToken);

	ListenableFuture<String> getAccessTokenFuture();

}
