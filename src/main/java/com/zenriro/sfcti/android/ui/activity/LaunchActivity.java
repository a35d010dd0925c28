/*
 * Routes the app on each resume: logs the version, requires Google Play Services, starts
 * PdRegistrationIntentService, then opens MainActivity if a current user exists or starts
 * Salesforce account creation otherwise. onCreate only clears the signed-out notification and
 * records a start event, so routing repeats whenever the activity returns to the foreground.
 */
package com.zenriro.sfcti.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.zenriro.sfcti.android.SfCTIApplication;
import com.zenriro.sfcti.android.service.PdRegistrationIntentService;
import com.zenriro.sfcti.android.sf.CurrentUser;
import com.zenriro.sfcti.android.sf.SalesforceAccount;
import com.zenriro.sfcti.android.sf.UserManager;
import com.zenriro.sfcti.android.ui.notification.SignedOutNotification;

import io.fabric.sdk.android.Fabric;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LaunchActivity extends Activity {
    private final static Logger logger = LoggerFactory.getLogger(LaunchActivity.class.getSimpleName());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.debug("onCreate");
        super.onCreate(savedInstanceState);
        SignedOutNotification.cancel(LaunchActivity.this);
        SfCTIApplication.trackEventToAnalytics("start", "start",getApplicationContext());
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            final PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            logger.debug("onResume version name={} code={}", pInfo.versionName, pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // The failure is sent to Crashlytics only when Fabric has been initialized; otherwise
            // it is just logged.
            if(Fabric.isInitialized()) {
                Crashlytics.logException(e);
            }
            logger.debug("onResume not able to get version");
        }

        // When Play Services are missing, routing stops here; checkPlayServices has already shown
        // a resolution dialog or finished the activity.
        if(!checkPlayServices()) {
            logger.error("No Google Play Services, finishing activity");
            return;
        }

        Intent intent = new Intent(this, PdRegistrationIntentService.class);
        startService(intent);

        try {
            // Called only for its exception: a NotAuthenticatedException sends control to the
            // catch branch instead of starting MainActivity.
            CurrentUser.current();
            Intent mainIntent = new Intent(this, MainActivity.class);
            // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a new
            // one, SINGLE_TOP reuses it if already on top, and zero animations hide this hop.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(mainIntent);
            overridePendingTransition(0, 0);
        } catch (UserManager.NotAuthenticatedException e) {
            logger.debug("onResume NotAuthenticatedException {}", e);
            SalesforceAccount.createAccount(LaunchActivity.this);
        }
    }

    private boolean checkPlayServices() {
        boolean result = false;
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            // A user-resolvable error shows Google's dialog but leaves the activity open and still
            // returns false.
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                googleApiAvailability.getErrorDialog(this, resultCode, 9000).show();
            } else {
                logger.debug("checkPlayServices This device is not supported.");
                finish();
            }
        } else {
            result = true;
        }
        return result;
    }

}
