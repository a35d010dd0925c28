/*
 * Sets up process-wide services in onCreate: crash reporting, the dependency graph, the sync
 * database, the user manager and the sync service. It also clears legacy accounts, installs the
 * REST error listener and initializes telephony. Other code reaches the instance through
 * fromContext and uses inject and getDatabase. Static helpers lazily create one analytics tracker
 * and one shared database, and logout starts a background logout while cancelling notifications.
 * onTerminate closes the database that onCreate opened and resets the user manager.
 */
package com.zenriro.sfcti.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zenriro.sfcti.android.account.LegacyAuthentication;
import com.zenriro.sfcti.android.api.RestApi;
import com.zenriro.sfcti.android.listeners.RestApiErrorListenerImpl;
import com.zenriro.sfcti.android.service.SalesforceSyncService;
import com.zenriro.sfcti.android.sf.UserManager;
import com.zenriro.sfcti.android.telephony.Telephony;
import com.zenriro.sfcti.android.ubersync.UberSyncDatabaseHelper;
import com.zenriro.sfcti.android.ui.fragment.LogoutAsyncTask;
import com.zenriro.sfcti.android.ui.notification.AppErrorNotification;
import com.zenriro.sfcti.android.ui.notification.LogCallNotification;
import com.zenriro.sfcti.android.ui.notification.SignedOutNotification;
import com.zenriro.sfcti.android.ui.notification.UbersyncNotification;

import dagger.ObjectGraph;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SfCTIApplication extends Application {

	private static final Logger logger = LoggerFactory.getLogger(SfCTIApplication.class.getSimpleName());
	/**
	 * Opened once in onCreate; getDatabase returns null if called before that.
	 */
	private SQLiteDatabase database;
	private ObjectGraph objectGraph;
	/**
	 * Volatile, so the double-checked locking below publishes fully built instances to other
	 * threads.
	 */
	private static volatile Tracker tracker;
	private static volatile SQLiteDatabase sharedDatabase;

	@Override
	public void onCreate() {
		logger.debug("onCreate");
		super.onCreate();

		// Fabric is set up before the other steps, so reportError calls made from later in
		// onCreate are sent rather than dropped.
		Fabric.with(this, new Crashlytics());

		// inject relies on this graph, so calling inject before onCreate runs throws a
		// NullPointerException.
		objectGraph = ObjectGraph.create(createModules().toArray());
		Context context = getApplicationContext();
		database = new UberSyncDatabaseHelper(this).getWritableDatabase();

		UserManager.initialize(this);

		// Start SalesforceSyncService
		startService(new Intent(this, SalesforceSyncService.class));

		LegacyAuthentication.clearLegacyAccounts(context);

		// Set the error listener for the REST API
		RestApi.getInstance().setErrorListener(new RestApiErrorListenerImpl(context));

		// Ensure that Telephony is initialized
		Telephony.getInstance(context);
	}

	public <T> void inject(T object) {
		objectGraph.inject(object);
	}

	/**
	 * A subclass can override this to supply other modules. The list is turned into an array for
	 * ObjectGraph.create, and by default it holds only DefaultModule.
	 */
	protected List<Object> createModules() {
		List<Object> list = new ArrayList<Object>();
		list.add(new DefaultModule(this));
		return list;
	}

	public static SfCTIApplication fromContext(final Context context) {
		// Throws ClassCastException if the application context is not an instance of this class.
		return (SfCTIApplication) context.getApplicationContext();
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		database.close();
		UserManager.reset();
	}

	public static void logout(Context context, Activity activity, boolean cancel, boolean showSignOutNotification) {
		logger.debug("logout - clear credentials");

		Context applicationContext = context.getApplicationContext();

		// execute a logout in background
		new LogoutAsyncTask(context, activity).execute();

		// The sign-out notification is shown only on request, while the three cancels below always
		// run.
		if(showSignOutNotification){
			SignedOutNotification.show(applicationContext);
		}

		UbersyncNotification.cancel(applicationContext);
		LogCallNotification.cancel(applicationContext);
		AppErrorNotification.cancel(applicationContext);
	}

	public static Tracker getTracker(Context context) {
		logger.debug("getTracker");
		// The context is used only by the first call that creates the tracker; later calls return
		// the same tracker and ignore their context.
		if (tracker == null) {
			synchronized (SfCTIApplication.class) {
				if (tracker == null) {
                    tracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.analytics);
				}
			}
		}
		return tracker;
	}

	public static void trackEventToAnalytics(String category, String action, Context ctx){
		logger.debug("trackEventToAnalytics");
		Map<String,String> params = new HitBuilders.EventBuilder()
				.setCategory(category)
				.setAction(action)
				.build();
		getTracker(ctx).send(params);
	}

    /**
     * Built once per process from AtomicIntegerDatabaseHelper. Every caller gets the same open
     * database, and this class never closes it.
     */
    public static SQLiteDatabase getSharedDatabase(final Context context) {
        if (sharedDatabase == null) {
            synchronized (SfCTIApplication.class) {
                if (sharedDatabase == null) {
                    AtomicIntegerDatabaseHelper helper = new AtomicIntegerDatabaseHelper(context);
                    sharedDatabase = helper.getWritableDatabase();
                }
            }
        }

        return sharedDatabase;
    }

    /**
     * The throwable is sent only when Fabric.isInitialized() holds; otherwise it is dropped.
     */
    public static void reportError(Throwable throwable) {
        if (Fabric.isInitialized()) {
            Crashlytics.logException(throwable);
        }
    }
}
