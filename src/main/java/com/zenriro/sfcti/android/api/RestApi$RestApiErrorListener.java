package com.zenriro.sfcti.android.api;

import com.zenriro.sfcti.android.sf.SalesforceClient;

/**
 * Called with {@link RestException} when Rest API call fails
 */
public interface RestApi$RestApiErrorListener {
    /**
     * Called synchronously, under RestApi's lock, before the exception is thrown to the caller.
     */
    public void onError(SalesforceClient client, RestException e);
}
