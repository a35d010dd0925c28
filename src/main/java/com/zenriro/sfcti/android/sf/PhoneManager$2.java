package com.zenriro.sfcti.android.sf;

import android.os.AsyncTask;

import com.google.common.util.concurrent.SettableFuture;
import com.zenriro.sfcti.android.SfCTIApplication;

import java.io.IOException;

/**
 * Sends the request on the executor thread and completes the future in onPostExecute on the main
 * thread.
 */
final class PhoneManager$2 extends AsyncTask {

    final SalesforceClient client;
    final SalesforceClient$Request request;
    final SettableFuture future;

    PhoneManager$2(SalesforceClient client, SalesforceClient$Request request, SettableFuture future) {
        this.client = client;
        this.request = request;
        this.future = future;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return sendRequest((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResponse((SalesforceClient.Response) result);
    }

    /**
     * sendSync already answers an I/O failure with status 0; a runtime failure is reported and
     * wrapped the same way, as a Response with status 0 and no body.
     */
    protected SalesforceClient.Response sendRequest(Void... unused) {
        SalesforceClient.Response response;
        try {
            response = client.sendSync(request);
        } catch (RuntimeException e) {
            SfCTIApplication.reportError(e);
            response = new SalesforceClient.Response(0, null, e);
        }
        return response;
    }

    /**
     * Listeners added with a direct executor run here, on the main thread.
     */
    protected void deliverResponse(SalesforceClient.Response response) {
        future.set(response);
    }
}
