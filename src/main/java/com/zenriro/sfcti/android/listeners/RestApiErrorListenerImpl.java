/*
 * Handles failed REST calls. Every error is first reported through the application. A server code
 * saying the device was removed then logs the user out, and any other failure except HTTP 404 goes
 * to the error log.
 */
package com.zenriro.sfcti.android.listeners;

import android.content.Context;

import com.zenriro.sfcti.android.ErrorLogManager;
import com.zenriro.sfcti.android.SfCTIApplication;
import com.zenriro.sfcti.android.api.RestApi$RestApiErrorListener;
import com.zenriro.sfcti.android.api.RestException;
import com.zenriro.sfcti.android.sf.SalesforceClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of RestApiErrorListener for the sf-cti application.
 */
public class RestApiErrorListenerImpl implements RestApi$RestApiErrorListener
{
    private static final Logger LOG = LoggerFactory.getLogger(RestApiErrorListenerImpl.class.getSimpleName());

    private final Context context;

    public RestApiErrorListenerImpl(Context context)
    {
        // Only the application context is kept, so the listener never holds on to a shorter-lived
        // context.
        this.context = context.getApplicationContext();
    }

    @Override
    public void onError(SalesforceClient client, RestException e)
    {
        SfCTIApplication.reportError(e);
        // A removed device is handled first, so its error is never written to the error log,
        // whatever its status code.
        if ("PHONE_GONE".equals(e.getServerErrorCode()))
        {
            LOG.debug("Device has been removed.");
            // device has been deleted from server
            SfCTIApplication.logout(context, null, false, true);
        }
        else if (e.getStatusCode() != 404)
        {
            // 404 errors are not logged
            ErrorLogManager.getInstance(context).logRestException(e);
        }
    }
}
