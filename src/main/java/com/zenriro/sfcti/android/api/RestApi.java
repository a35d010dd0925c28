/*
 * Singleton that sends the app's REST calls to the deskio endpoints. Each public method builds a
 * JSON body from a DeviceInfo, a Call or id lists, makes a POST request through EntityHelper, and
 * passes it to execute. execute sends it synchronously on the caller's client, returns responses
 * with status 200–206, and throws for anything else. Responses with 400, 403, 404 or 500 are also
 * handed to the registered error listener before the throw. Callers obtain a client per user with
 * createClient and pass it to each call.
 */
package com.zenriro.sfcti.android.api;

import android.os.SystemClock;

import com.zenriro.sfcti.android.SfCTIApplication;
import com.zenriro.sfcti.android.api.http.ApiUriBuilder;
import com.zenriro.sfcti.android.api.http.HttpClosedException;
import com.zenriro.sfcti.android.call.Call;
import com.zenriro.sfcti.android.sf.CurrentUser;
import com.zenriro.sfcti.android.sf.SalesforceClient;
import com.zenriro.sfcti.android.sf.SalesforceClient$Request;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RestApi {
    private final static Logger logger = LoggerFactory.getLogger(RestApi.class.getSimpleName());

    /**
     * Created lazily by getInstance, which is synchronized so concurrent first calls still produce
     * a single instance.
     */
    private static RestApi instance = null;

    public static synchronized RestApi getInstance() {
        if (instance == null) {
            instance = new RestApi();
        }
        return instance;
    }

    /**
     * Written and read only inside synchronized methods, so replacing the listener cannot
     * interleave with a notification.
     */
    private RestApi$RestApiErrorListener errorListener;

    private RestApi() {

    }

    /**
     * Create new client. Client is used for every API call, as it has SF authentication part
     */
    public SalesforceClient createClient(CurrentUser user) {
        return new SalesforceClient(user);
    }


    /**
     * Register error listener for Rest API errors
     */
    public synchronized void setErrorListener(RestApi$RestApiErrorListener listener) {
        this.errorListener = listener;
    }

    private synchronized void notifyError(SalesforceClient client, RestException e) {
        if (this.errorListener != null) {
            errorListener.onError(client, e);
        }
    }

    /**
     * POST /services/apexrest/deskio/phones/
     */
    public Map<String, Object> registerPhone(SalesforceClient client, DeviceInfo info, boolean forced) throws IOException {
        String path = "/services/apexrest/deskio/phones/";
        // toMap(false) includes uniqueId, and forced is added to the same map afterwards.
        Map<String, Object> request = info.toMap(false);
        request.put("forced", forced);
        logger.debug("registerPhone {}", request);
        return EntityHelper.parseBody(execute(client, EntityHelper.createRequest(path, request), path));
    }

    /**
     * POST /services/apexrest/deskio/phones/$phoneId
     */
    public void updateDeviceInfo(SalesforceClient client, String phoneId, DeviceInfo info) throws IOException {
        // The unique id is left out of the body; the phone is addressed by phoneId appended to the
        // path.
        Map<String, Object> request = info.toMap(true);
        String path = "/services/apexrest/deskio/phones/";
        logger.debug("updateDeviceInfo {}", request);
        SalesforceClient$Request req = EntityHelper.createRequest(
                ApiUriBuilder.of(path).appendPath(phoneId).build(), request);
        // execute receives the base path, not the full URI, so a RestException names the endpoint
        // rather than the specific phone.
        execute(client, req, path);
    }

    /**
     * POST /services/apexrest/deskio/commands/$commandId
     */
    public void reportCommand(SalesforceClient client, String commandId, String status) throws IOException {
        String path = "/services/apexrest/deskio/commands/";
        Map<String, Object> request = new HashMap<>();
        request.put("status", status);
        logger.debug("reportCommand {} {} -> {}", commandId, status, status);
        SalesforceClient$Request req = EntityHelper.createRequest(
                ApiUriBuilder.of(path).appendPath(commandId).build(), request);
        execute(client, req, path);
    }

    /**
     * Posts current call to SF.
     *
     * POST /services/apexrest/deskio/activeCalls/
     */
    public Map<String, Object> reportNewOngoingCall(SalesforceClient client, String phoneId, Call call) throws IOException {
        String path = "/services/apexrest/deskio/activeCalls/";
        Map<String, Object> r = call.toMap();
        r.put("phoneId", phoneId);
        logger.debug("reportNewOngoingCall {}", r);
        SalesforceClient$Request req = EntityHelper.createRequest(path, r);
        SalesforceClient.Response resp = execute(client, req, path);
        // The server's reply is parsed into a map; a body that isn't valid JSON surfaces as an
        // IOException.
        return EntityHelper.parseBody(resp);
    }

    /**
     * Posts updated call info to SF.
     *
     * POST /services/apexrest/deskio/activeCalls/$taskId
     */
    public void updateOngoingCall(SalesforceClient client, Call call) throws IOException {
        String path = "/services/apexrest/deskio/activeCalls/";
        Map<String, Object> r = call.toMap();
        logger.debug("updateOngoingCall {}", r);
        SalesforceClient$Request req = EntityHelper.createRequest(
                ApiUriBuilder.of(path).appendPath(call.getTaskId()).build(), r);
        execute(client, req, path);
    }

    /**
     * POST /services/apexrest/deskio/calls/batch
     *  {
     *  "phoneId": "...",
     *  "create": [ ... ]
     * }
     */
    public void uploadCallLogs(SalesforceClient client, String phoneId, List<Object> callLogs) throws IOException {
        String path = "/services/apexrest/deskio/calls/batch";
        Map<String, Object> request = new HashMap<>();
        request.put("phoneId", phoneId);
        request.put("create", callLogs);

        // callLogs.size() throws on a null list before any request is sent; an empty list still
        // sends an empty create array.
        logger.debug("uploadCallLogs {} {} {}", phoneId, callLogs.size(), callLogs);
        SalesforceClient$Request req = EntityHelper.createRequest(path, request);
        execute(client, req, path);
    }

    /**
     * POST /services/apexrest/deskio/calls/batch
     * {
     *  "phoneId": "...",
     *  "remove": [ ... ]
     * }
     */
    public void deleteCallLogs(SalesforceClient client, String phoneId, List<String> callLogIds) throws IOException {
        String path = "/services/apexrest/deskio/calls/batch";
        Map<String, Object> request = new HashMap<>();
        request.put("phoneId", phoneId);
        request.put("remove", callLogIds);
        // As with uploads, a null id list fails here before sending, and an empty list still sends
        // a request.
        logger.debug("deleteCallLogs {}", callLogIds.size());
        SalesforceClient$Request req = EntityHelper.createRequest(path, request);
        execute(client, req, path);
    }


    private SalesforceClient.Response execute(final SalesforceClient client, final SalesforceClient$Request request, String path)
            throws IOException {
        // elapsedRealtime is monotonic, so timing is unaffected by wall-clock changes; the finally
        // block logs it on success and failure alike.
        long t0 = SystemClock.elapsedRealtime();
        try {
            logger.debug("--> {}", request.toString());
            SalesforceClient.Response response = client.sendSync(request);
            int status = response.getStatusCode();
            logger.debug("<-- {} {}", status, response);
            // 200–206 covers the usual 2xx codes: 204 returns the response, while 207 or 302 falls
            // through to the error handling.
            if (status >= 200 && status < 207) {
                return response;
            }
            IOException e;
            // Only the four statuses checked by isErrorStatus become a RestException and reach the
            // listener; others such as 401 or 503 become a plain IOException without notification.
            if (RestException.isErrorStatus(response)) {
                RestException e1 = new RestException(response, path);
                e = e1;
                // The listener runs on the calling thread, under this instance's lock, before the
                // exception is thrown.
                notifyError(client, e1);
            } else {
                e = new IOException("HTTP error: " + status);
            }
            logger.debug("Rest error: {}", e);
            throw e;
        } catch (IllegalStateException e) {
            SfCTIApplication.reportError(e);
            logger.debug(e.toString());
            throw new HttpClosedException(e.toString());
        } finally {
            long elapsedTime = SystemClock.elapsedRealtime() - t0;
            // Both values are integer-truncated, e.g. 125000 ms logs 125 seconds and 2 minutes.
            logger.debug("Elapsed time: {} seconds {} minutes", elapsedTime / 1000, elapsedTime / 60 / 1000);
        }
    }

}
