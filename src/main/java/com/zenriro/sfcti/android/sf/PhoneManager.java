/*
 * Registers this device with the server. registerPhone gathers a DeviceInfo (instance ID token,
 * device name, unique id and app version), turns it into a map with a forced flag, and posts it to
 * a REST path using a client bound to the given access token. The request runs as an AsyncTask on
 * the shared executor, and the returned SettableFuture is set with the response on the main
 * thread. If the version or the token cannot be read, the error is reported and the value
 * "unknown" is sent instead.
 */
package com.zenriro.sfcti.android.sf;

import android.accounts.AuthenticatorException;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.google.android.gms.iid.InstanceID;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.zenriro.sfcti.android.SfCTIApplication;
import com.zenriro.sfcti.android.api.DeviceInfo;
import com.zenriro.sfcti.android.api.EntityHelper;
import com.zenriro.sfcti.android.utils.DeviceHelper;

import java.io.IOException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PhoneManager {
    private static final Logger log = LoggerFactory.getLogger(PhoneManager.class.getSimpleName());

    public static SettableFuture<SalesforceClient.Response> registerPhone(Context context, boolean forced, String accessToken, String instanceUrl) throws IOException {
        log.debug("registerPhone {} {}", forced, instanceUrl);
        DeviceInfo deviceInfo = getDeviceInfo(context);

        // The provider serves exactly the token passed in; once the client invalidates it, later
        // token requests fail instead of fetching a new token.
        SalesforceClient client = new SalesforceClient(new FixedTokenProvider(instanceUrl, accessToken));

        Map<String, Object> info = deviceInfo.toMap(false);
        // The flag is added after toMap so the request body carries it next to the device fields.
        info.put("forced", forced);

        SalesforceClient$Request request = EntityHelper.createRequest("/services/apexrest/deskio/phones/", info);
        SettableFuture<SalesforceClient.Response> future = SettableFuture.create();
        // executeOnExecutor sends the work to the shared cached pool instead of AsyncTask's
        // default executor, and the raw task receives the Void[0] array as its params; the future
        // completes in onPostExecute, on the main thread.
        new RegisterPhoneTask(client, request, future).executeOnExecutor(MyExecutors.executor, new Void[0]);
        return future;
    }

    public static DeviceInfo getDeviceInfo(Context context) {
        log.debug("getDeviceInfo");
        DeviceInfo deviceInfo = new DeviceInfo();

        fillInstanceId(context, deviceInfo);
        deviceInfo.setName(DeviceHelper.getDeviceName());
        deviceInfo.setUniqueId(DeviceHelper.getUniqueId(context));
        fillVersion(context, deviceInfo);

        return deviceInfo;
    }

    private static void fillVersion(Context context, DeviceInfo deviceInfo) {
        PackageManager packageManager = context.getPackageManager();
        String version;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // Example: versionName 1.2 with versionCode 34 gives "1.2 b:34".
            version = packageInfo.versionName + " " + "b:" + packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            SfCTIApplication.reportError(e);
            version = "unknown";
        }
        deviceInfo.setAppVersion(version);
    }

    private static void fillInstanceId(Context context, DeviceInfo deviceInfo) {
        InstanceID instanceID = InstanceID.getInstance(context);
        String registrationId;
        try {
            // When getToken fails with IOException, registration still goes ahead and sends
            // "unknown" as the registration id.
            registrationId = instanceID.getToken("YOUR_GCM_SENDER_ID", "GCM");
        } catch (IOException e) {
            SfCTIApplication.reportError(e);
            registrationId = "unknown";
        }
        deviceInfo.setGcmRegistrationId(registrationId);
    }

    /**
     * Hands out the one token it was built with until invalidateAccessToken is called. After that
     * the future fails with an AuthenticatorException.
     */
    private static final class FixedTokenProvider implements TokenProvider {

        private boolean invalidated;
        final String instanceUrl;
        final String accessToken;

        FixedTokenProvider(String instanceUrl, String accessToken) {
            this.instanceUrl = instanceUrl;
            this.accessToken = accessToken;
        }

        @Override
        public String getInstanceUrl() {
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
        public void invalidateAccessToken(String token) {
            // The token argument is ignored: any call invalidates, and from then on
            // getAccessTokenFuture only returns failed futures.
            invalidated = true;
        }
    }

    /**
     * Raw AsyncTask: doInBackground runs on a pool thread, and onPostExecute runs on the main
     * thread and carries the response into the future.
     */
    private static final class RegisterPhoneTask extends AsyncTask {

        final SalesforceClient client;
        final SalesforceClient$Request request;
        final SettableFuture future;

        RegisterPhoneTask(SalesforceClient client, SalesforceClient$Request request, SettableFuture future) {
            this.client = client;
            this.request = request;
            this.future = future;
        }

        @Override
        protected Object doInBackground(Object... params) {
            // The cast holds because registerPhone passes a Void[] as the whole varargs array;
            // sendRequest does not read it.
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

        protected void deliverResponse(SalesforceClient.Response response) {
            // Setting the future completes it, and listeners added by the caller of registerPhone
            // run at that point.
            future.set(response);
        }
    }
}
