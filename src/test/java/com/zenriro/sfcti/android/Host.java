package com.zenriro.sfcti.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.zenriro.sfcti.android.ui.activity.LaunchActivity;
import com.zenriro.sfcti.android.ui.activity.LoginActivity;
import com.zenriro.sfcti.orgserver.OrgServer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the device's part that Robolectric leaves out: the browser behind the sign-in page, the
 * user's taps, and the waiting for work the app hands to other threads.
 */
public final class Host {

    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static final Set<Intent> binds = Collections.newSetFromMap(new IdentityHashMap<>());
    private static int startId;
    /** The last start id each service was given (runServices); stopSelf(id) stops it only at that id. */
    private static final Map<String, Integer> lastStartIds = new HashMap<>();

    private Host() {
    }

    public static SfCTIApplication app() {
        return (SfCTIApplication) RuntimeEnvironment.getApplication();
    }

    /** The device's service manager: binding reaches the running service, unbinding does not disconnect. */
    public static void start() {
        services.clear();
        lastStartIds.clear();
        binds.clear();
        shadowOf(app()).setUnbindServiceCallsOnServiceDisconnected(false);
        service(com.zenriro.sfcti.android.ubersync.UberSyncService.class.getName());
        HostCallLog.install();
    }

    /** Ends the app's process as the device does (its singletons go), so that the next test starts a fresh one. */
    public static void stop() {
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        services.clear();
        app().onTerminate();
        for (Class<?> type : new Class<?>[] {SfCTIApplication.class, ErrorLogManager.class,
                com.zenriro.sfcti.android.telephony.Telephony.class, com.zenriro.sfcti.android.api.RestApi.class,
                com.zenriro.sfcti.android.service.RestService.class, com.zenriro.sfcti.android.call.CallManager.class,
                com.zenriro.sfcti.android.call.CallReporter.class, com.zenriro.sfcti.android.call.CallEntryPreferencesStore.class,
                com.zenriro.sfcti.android.utils.WakeLockManager.class, com.zenriro.sfcti.android.ui.notification.LogCallNotification.class,
                com.zenriro.sfcti.android.ui.notification.TaskReminderNotification.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    try {
                        field.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
    }

    /** Delivers every service start the app asked for to its service, as the device does. */
    public static void runServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (binds.remove(intent)) {
                continue;
            }
            ServiceController<? extends Service> controller = service(intent.getComponent().getClassName());
            controller.withIntent(intent).startCommand(0, ++startId);
            lastStartIds.put(intent.getComponent().getClassName(), startId);
        }
    }

    /** GCM delivers a push message: the device starts the app's listener with the message as the intent's extras. */
    public static void push(Map<String, String> message) {
        Intent intent = new Intent(app(), com.zenriro.sfcti.android.service.PdGcmListenerService.class).putExtra("from", "gcm");
        for (Map.Entry<String, String> field : message.entrySet()) {
            intent.putExtra(field.getKey(), field.getValue());
        }
        service(intent.getComponent().getClassName()).withIntent(intent).startCommand(0, ++startId);
    }

    /** Play Services drops the app's push token for a new one and starts the app's InstanceID listener. */
    public static void newPushToken() {
        app().getSharedPreferences("InstanceID", android.content.Context.MODE_PRIVATE).edit().clear().commit();
        service(com.zenriro.sfcti.android.service.PdInstanceIDListenerService.class.getName()).startCommand(0, ++startId);
    }

    /** The device's phone app: its call screen takes ACTION_CALL for tel: numbers. */
    public static void phoneApp() {
        ComponentName call = new ComponentName("com.android.server.telecom", "com.android.server.telecom.components.UserCallActivity");
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_CALL);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("tel");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(call);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(call, filter);
    }

    /** The telecom service's media session, active while a call rings, as the app sees it with notification access. */
    public static void telecomSession() {
        android.media.session.MediaController controller = new android.media.session.MediaSession(app(), "telecom").getController();
        shadowOf(controller).setPackageName("com.android.server.telecom");
        shadowOf((android.media.session.MediaSessionManager) app().getSystemService(android.content.Context.MEDIA_SESSION_SERVICE)).addController(controller);
    }

    /** A bind (HostContextImpl) starts no service. */
    static void bound(Intent intent) {
        binds.add(intent);
    }

    /** As on the device, stopSelf(startId) stops a service only when startId is the last start it was given. */
    private static boolean stopped(String name, ServiceController<? extends Service> controller) {
        org.robolectric.shadows.ShadowService shadow = shadowOf(controller.get());
        Integer last = lastStartIds.get(name);
        return shadow.isStoppedBySelf() && (last == null || shadow.getStopSelfId() == 0 || shadow.getStopSelfId() == last);
    }

    @SuppressWarnings("unchecked")
    private static ServiceController<? extends Service> service(String name) {
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null || stopped(name, controller)) {
            if (controller != null) {
                controller.destroy();
            }
            try {
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name)).create();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            services.put(name, controller);
            ComponentName component = new ComponentName(app(), name);
            shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(component), component, controller.get().onBind(new Intent().setComponent(component)));
        }
        return controller;
    }

    /**
     * Runs the main looper until the condition holds, while the app's threads do their work and
     * the services it starts run; the device's clock moves on with real time, so delayed work
     * comes due.
     */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            runServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The display: shows the activity's window frame by frame for a while, so that drawers and scrolls settle. */
    public static void showFrames(Activity activity, Duration duration) {
        View decor = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (long shown = 0; shown < duration.toMillis(); shown += 40) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            decor.draw(new Canvas(screen));
        }
    }

    /**
     * The device starts the activity an intent names, as from a notification: a running activity
     * of that kind on top takes it as a new intent when it is single-top, else a new one starts.
     */
    public static Activity open(Intent intent, ActivityController<? extends Activity> top) throws Exception {
        int launchMode = app().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        boolean singleTop = launchMode == ActivityInfo.LAUNCH_SINGLE_TOP || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        if (singleTop && top.get().getComponentName().equals(intent.getComponent())) {
            top.newIntent(intent);
            return top.get();
        }
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** Starts the app from its launcher; a signed-out user lands on the sign-in screen it opens. */
    public static ActivityController<LoginActivity> openSignIn() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent next = shadowOf(launch).getNextStartedActivity();
        return Robolectric.buildActivity(LoginActivity.class, next).setup();
    }

    /**
     * Chooses the custom domain in the login menu, types the org's address, and plays the browser:
     * follows the sign-in page to the redirect that carries the tokens.
     */
    public static void signIn(LoginActivity login, OrgServer org) throws Exception {
        shadowOf(login).clickMenuItem(R.id.custom_mode);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText domain = (EditText) shadowOf(dialog).getView();
        domain.setText(org.getBaseUrl());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        WebView webView = (WebView) login.findViewById(R.id.webview);
        String url = shadowOf(webView).getLastLoadedUrl();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        String redirect = connection.getHeaderField("Location");
        connection.disconnect();
        shadowOf(webView).getWebViewClient().onPageStarted(webView, redirect, null);
    }

    /** Signs in from the launcher and waits until the sign-in screen has closed. */
    public static void signedIn(OrgServer org) throws Exception {
        final Activity login = openSignIn().get();
        signIn((LoginActivity) login, org);
        idleUntil(login::isFinishing);
    }
}
