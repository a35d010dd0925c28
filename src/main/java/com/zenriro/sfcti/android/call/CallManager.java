/*
 * Turns telephony state changes into Call objects held in a SparseArray keyed by Call id, with at
 * most one of them marked active. DIALING and RINGING first finish every unfinished call and then
 * create a new active call. CONNECTED stamps the active call, and IDLE finishes everything and may
 * show a log notification. Finished calls that carry a task id are handed to CallReporter, either
 * as they finish in finishCalls or when removeCall drops them. All state is guarded by one lock,
 * which the private helpers re-enter. When no user is signed in, the calls are cleared without
 * being reported.
 */
package com.zenriro.sfcti.android.call;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.zenriro.sfcti.android.service.RestService;
import com.zenriro.sfcti.android.sf.CurrentUser;
import com.zenriro.sfcti.android.sf.UserManager;
import com.zenriro.sfcti.android.telephony.TelephonyState;
import com.zenriro.sfcti.android.ui.notification.LogCallNotification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CallManager {

    private static final Logger log = LoggerFactory.getLogger(CallManager.class.getSimpleName());

    private static CallManager instance = null;
    private final Object lock = new Object();
    private final Context context;

    /**
     * Keyed by Call.getId. New ids only increase, so append always adds past the largest existing
     * key.
     */
    private final SparseArray<Call> calls;
    /**
     * Also present in calls until removeCall drops it. Cleared by removeCall, clearCalls and
     * finishCalls.
     */
    private Call activeCall;

    private CallManager(Context context) {
        this.context = context;
        calls = new SparseArray<Call>();
    }

    public static synchronized CallManager getInstance(Context context) {
        if (instance == null) {
            instance = new CallManager(context.getApplicationContext());
        }
        return instance;
    }

    public String getActiveTaskId() {
        String taskId = null;
        synchronized (lock) {
            if (activeCall != null)
                taskId = activeCall.getTaskId();
        }
        return taskId;
    }

    /**
     * Returns copies taken under the lock, so callers get a snapshot and cannot change the managed
     * calls.
     */
    public Call[] getCalls() {
        synchronized (lock) {
            final int size = calls.size();
            Call[] result = new Call[size];
            for (int i = 0; i < size; i++) {
                result[i] = Call.copy(calls.valueAt(i));
            }
            return result;
        }
    }

    /**
     * An unknown call id is ignored silently.
     */
    public void setCallTaskId(int callId, String taskId) {
        synchronized (lock) {
            final Call call = calls.get(callId);
            if (call != null) {
                call.setTaskId(taskId);
            }
        }
    }

    public void removeCall(int callId) {
        synchronized (lock) {
            final Call call = calls.get(callId);
            if (call != null) {
                // Only finished calls with a task id are queued for reporting here. Unfinished or
                // untasked calls are dropped without a report.
                if (call.isFinished() && call.hasTaskId()) {
                    // Enqueue call report.
                    CallReporter.getInstance(context).enqueueCall(call);
                }

                log.debug("Remove call {}", call.getId());
                calls.remove(callId);

                // Removing the active call also clears the active marker, so getActiveTaskId then
                // returns null.
                if (activeCall != null && activeCall.getId() == callId) {
                    activeCall = null;
                }
                logState();
            }
        }
    }

    private void clearCalls() {
        synchronized (lock) {
            calls.clear();
            activeCall = null;
        }
    }

    /**
     * DIALING creates an outgoing call, RINGING an incoming call, CONNECTED accepts the active
     * call and IDLE finishes all calls. Any state still schedules call reporting.
     */
    public void onTelephonyStateChanged(TelephonyState state, long timestamp, long elapsedTime) {
        try {
            // fails with NotAuthenticatedException when no user is signed in
            CurrentUser.current();

            // Any other state changes no calls, but reporting is still scheduled below.
            switch (state.getState()) {
                case TelephonyState.DIALING:
                    createOutgoingCall(state, timestamp, elapsedTime);
                    break;
                case TelephonyState.RINGING:
                    createIncomingCall(state, timestamp, elapsedTime);
                    break;
                case TelephonyState.CONNECTED:
                    acceptCall(elapsedTime);
                    break;
                case TelephonyState.IDLE:
                    finishCalls(elapsedTime);
                    break;
            }
            RestService.getInstance(context).scheduleReportCalls();
        } catch (UserManager.NotAuthenticatedException e) {
            log.debug("onTelephonyStateChanged NotAuthenticatedException {}", e);
            // Calls are discarded without being finished or enqueued.
            clearCalls();
        }
    }

    private void finishCalls(long elapsedTime) {

        synchronized (lock) {

            // The active call is finished first, so the loop below sees it as finished and skips
            // it. It is therefore not enqueued here even if it has a task id; that happens later
            // in removeCall.
            if (activeCall != null) {
                activeCall.finish(elapsedTime);

                // The notification setting defaults to on when it has never been stored.
                if (context.getSharedPreferences("SETTINGS_PREFERENCES", Context.MODE_PRIVATE).getBoolean("LOG_NOTIFICATION", true)) {
                    final SharedPreferences prefs = context.getSharedPreferences("CALL_MANAGER_PREFERENCES", Context.MODE_PRIVATE);
                    final String taskId = prefs.getString("CALL_TASK_ID_KEY", null);
                    final String personId = prefs.getString("CALL_PERSON_ID_KEY", null);
                    LogCallNotification.show(context, activeCall.getPhoneNumber(), activeCall.getDuration(), activeCall.getType(), taskId, personId);

                    final SharedPreferences.Editor editor = prefs.edit();
                    // In SharedPreferences, putting null removes the key, so the stored task and
                    // person ids apply to one notification only.
                    editor.putString("CALL_TASK_ID_KEY", null);
                    editor.putString("CALL_PERSON_ID_KEY", null);
                    editor.apply();
                }
            }

            activeCall = null;

            // Tracked only so the state is logged when at least one call was actually finished.
            boolean changed = false;
            final int size = calls.size();
            for (int i = 0; i < size; i++) {
                final Call call = calls.valueAt(i);
                if (!call.isFinished()) {
                    log.debug("Finish call {}", call.getId());
                    call.finish(elapsedTime);
                    if (call.hasTaskId()) {
                        CallReporter.getInstance(context).enqueueCall(call);
                    }
                    changed = true;
                }
            }

            if (changed) {
                logState();
            }
        }
    }

    private void createIncomingCall(TelephonyState state, long timestamp, long elapsedTime) {
        synchronized (lock) {
            // Finishing everything first means a new call never overlaps an unfinished one.
            finishCalls(elapsedTime);

            log.debug("Create new incoming call");
            // Type 1 marks the call incoming, and ringing starts at this elapsed time. The
            // connected time waits for CONNECTED.
            final Call call = Call.create(state.getNumber(), 1, timestamp, elapsedTime);
            activeCall = call;
            calls.append(call.getId(), call);
            logState();
        }
    }

    private void createOutgoingCall(TelephonyState state, long timestamp, long elapsedTime) {
        synchronized (lock) {
            finishCalls(elapsedTime);

            log.debug("Create new outgoing call");
            final Call call = Call.create(state.getNumber(), 2, timestamp, elapsedTime);
            // An outgoing call counts as connected from the moment of dialing, so dialing at 1000
            // and going idle at 31000 gives a duration of 30000.
            call.setConnectedTime(elapsedTime);
            activeCall = call;
            calls.append(call.getId(), call);
            logState();
        }
    }

    private void acceptCall(long elapsedTime) {
        synchronized (lock) {
            // A CONNECTED state with no active call, for example after an IDLE, is only logged.
            if (activeCall == null) {
                log.debug("No active call. Can not accept.");
            } else {
                log.debug("Accept active call");
                activeCall.setConnectedTime(elapsedTime);
                logState();
            }
        }
    }

    public void logState() {
        synchronized (lock) {
            log.debug("-----------------------");
            log.debug("Calls: {}", calls.size());
            if (activeCall != null) {
                log.debug("Active call: {}", activeCall);
            } else {
                log.debug("No active call");
            }
            final int size = calls.size();
            // Walks from the last index down, so the highest id, which is the newest call, is
            // logged first.
            for (int i = size - 1; i >= 0; i--) {
                log.debug("{}-{}", i, calls.valueAt(i).toString());
            }
            log.debug("-----------------------");
        }
    }
}
