/*
 * Runs a paged, two-way sync between the user's local SQLite database and a REST endpoint on the
 * user's instance, inside an AsyncTask. UberSyncer.start launches a FetcherTask, or, if one is
 * still pending or running, flags a single restart that onTaskDone acts on when the task reports
 * back. Subclasses learn that a sync has finished through onSyncComplete. Each page is one POST:
 * the body carries locally dirty tasks and persons, and the JSON reply carries metadata, contacts,
 * leads, tasks, per-update results and a continuation token, which is stored as a user property
 * and sent with the next request. Task rows are written in a transaction, and their alarm changes
 * are applied only after it commits.
 */
package com.zenriro.sfcti.android.ubersync;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;
import android.widget.Toast;

import com.google.common.collect.Lists;
import com.zenriro.sfcti.android.AtomicIntegerProvider;
import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.SfCTIApplication;
import com.zenriro.sfcti.android.data.model.v1.Entity;
import com.zenriro.sfcti.android.data.model.v1.Person;
import com.zenriro.sfcti.android.data.model.v1.Task;
import com.zenriro.sfcti.android.service.AlarmTask;
import com.zenriro.sfcti.android.sf.CurrentUser;
import com.zenriro.sfcti.android.sf.UserManager;
import com.zenriro.sfcti.android.ui.notification.UbersyncNotification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.zip.GZIPInputStream;

/**
 * task and restartRequested are read and written without locking; onTaskDone reaches them from
 * onPostExecute on the main thread, so callers of start and stop share that thread.
 */
public abstract class UberSyncer {
    final static Logger logger = LoggerFactory.getLogger(UberSyncer.class.getSimpleName());
    Context context;
    /**
     * Set when start is called while a task is pending or running, and cleared whenever a new task
     * begins, so any number of such calls collapse into one restart.
     */
    private boolean restartRequested = false;
    /**
     * The current task, or null after onTaskDone. start replaces it only once it is null or its
     * status is FINISHED.
     */
    private FetcherTask task;

    public UberSyncer(Context context) {
        // Keeps the application context rather than the caller's, because the task uses it in
        // callbacks that may run after the caller is gone.
        this.context = context.getApplicationContext();
    }

    /**
     * Start a sync. If our task is currently running or queued, queue a repeat after it finishes. We do not permit more than 1 task to be queued at once.
     */
    public void start() {

        // When offline, no task is created and onSyncComplete is not called; the user only sees
        // the toast.
        if (isOnline(this.context)) {
            if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
                logger.debug("start new task={}", task);
                restartRequested = false;
                task = new FetcherTask(this);
                task.execute();
            } else {
                logger.debug("start reusing task={}", task);
                // The running task is left alone; when it finishes, onTaskDone sees this flag and
                // calls start again.
                restartRequested = true;
            }
        } else {
            logger.debug("start not online :(");
            Toast.makeText(this.context, this.context.getString(R.string.ubersyncer_no_connection_toast_message), Toast.LENGTH_LONG).show();
        }
    }

    public static boolean isOnline(Context context) {
        // Returns false when there is no active network, or when the active one is not connected.
        // Being connected does not mean the server is reachable; syncWith handles
        // UnknownHostException separately.
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Stop any sync task that is currently running or queued.
     */
    public void stop() {
        logger.debug("stop task={}", task);
        if (task != null) {
            // cancel(true) may interrupt the worker thread, and the page loop also checks
            // isCancelled before each request. Because onCancelled is empty, a cancelled task
            // calls neither onTaskDone nor onSyncComplete.
            task.cancel(true);
        }
    }

    /**
     * Called by the task when it's complete. If a task was queued, restart it.
     */
    final void onTaskDone() {
        logger.debug("taskDone restart={} task={}", restartRequested, task);
        // Cleared before a possible restart so that start sees no task and builds a fresh one.
        task = null;

        if (restartRequested) {
            start();
        } else {
            onSyncComplete();
        }
    }

    protected abstract void onSyncComplete();

    /**
     * Lifecycle: onPreExecute resolves the user on the main thread, doInBackground runs the page
     * loop, and onPostExecute shows any error and hands control back through onTaskDone. The
     * fields below carry state between these phases.
     */
    static class FetcherTask extends AsyncTask<Void, Void, Void> {
        final UberSyncer syncer;

        /**
         * Local database key of the signed-in user; used to filter dirty rows and is stored in
         * every queued alarm.
         */
        long dbUserId;
        CurrentUser currentUser;
        UserContext userContext;
        /**
         * Last error text to show the user. Later assignments overwrite earlier ones, and an auth
         * failure clears it, so at most one notification appears per task.
         */
        String errorMessage;

        FetcherTask(UberSyncer syncer) {
            this.syncer = syncer;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Runs on the main thread before doInBackground, so these fields are set before
                // the worker reads them.
                currentUser = UserManager.getInstance().getCurrentUser();
                dbUserId = currentUser.getAccount().getDbUserId();
                userContext = new UserContext(dbUserId, currentUser.getAccount(), syncer.context);
            }
            catch (UserManager.NotAuthenticatedException nae) {
                logger.debug("onPreExecute NotAuthenticatedException {}", nae);
                logger.debug(nae.toString());
                logger.debug("onPreExecute cancelling asynctask");
                // AsyncTask delivers onCancelled instead of onPostExecute for a cancelled task.
                // onTaskDone is therefore called here directly, so the syncer still clears its
                // task and either restarts or reports completion.
                cancel(true);
                syncer.onTaskDone();
                UbersyncNotification.show(syncer.context, "User not authenticated, not able to sync.");
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The checked exceptions that reach here come from outside the per-page handling:
            // waiting on the access token, and the response-code lookups in the 401 branch and in
            // logConnectionError. Each is reported and logged, and onPostExecute still runs
            // afterwards.
            try {
                long startTime = System.currentTimeMillis();
                syncWith(currentUser);
                long totalTime = System.currentTimeMillis() - startTime;
                logger.debug("Synchronization took {}ms", totalTime);
            }
            catch (IllegalStateException e) {
                SfCTIApplication.reportError(e);
                logger.debug(e.toString());
            }
            catch (InterruptedException e) {
                SfCTIApplication.reportError(e);
                logger.debug(e.toString());
            }
            catch (ExecutionException e) {
                SfCTIApplication.reportError(e);
                logger.debug(e.toString());
            }
            catch (IOException e) {
                SfCTIApplication.reportError(e);
                logger.debug(e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Only the last message set during the loop is shown.
            if (errorMessage != null) {
                UbersyncNotification.show(syncer.context, errorMessage);
            }
            syncer.onTaskDone();
        }

        @Override
        protected void onCancelled() {
        }

        /**
         * Requests pages until the server stops offering more. Each iteration writes the local
         * changes, parses the reply into the database, saves the token and broadcasts progress, so
         * data from earlier pages stays committed even if a later page fails.
         */
        private void syncWith(CurrentUser currentUser) throws IOException, InterruptedException, ExecutionException {
            logger.debug("sync dbUserId={} userId={} deviceId={}", currentUser.getAccount().getDbUserId(), currentUser.getAccount().getUserId(), currentUser.getPhoneId());
            String instanceUrl = currentUser.getAccount().getInstanceUrl();
            // Null on a first sync, so the first request carries no next parameter.
            String nextToken = currentUser.getProperty("uber_sync_next", null);
            String accessToken = currentUser.getAccount().getAccessToken().get();

            boolean more = true;
            // Ends when cancelled, when a reply lacks "more": true or a next token, or after a
            // failed page that leaves more false.
            while (!isCancelled() && more) {
                // Reset on every page so that only an explicit "more": true in this reply
                // continues the loop.
                more = false;
                String url = instanceUrl;
                url += "/services/apexrest/deskio/2014-10/ubersync";

                // Example: with token abc the URL ends in ubersync?next=abc&meta=1; with no token
                // it ends in ubersync?meta=1.
                if (nextToken != null) {
                    url += "?next=" + nextToken;
                    url += "&meta=1";
                } else {
                    url += "?meta=1";
                }
                HttpURLConnection urlConnection = null;
                InputStream in = null;
                String receivedNextToken = null;
                try {
                    urlConnection = (HttpURLConnection) new URL(url).openConnection();
                    urlConnection.setRequestProperty("Content-Type", "application/json;encoding=utf-8");
                    urlConnection.setRequestProperty("Accept-Encoding", "gzip");
                    urlConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    // Both timeouts are 20 * 1000 = 20000 ms, that is 20 seconds each.
                    urlConnection.setConnectTimeout(20 * 1000);
                    urlConnection.setReadTimeout(20 * 1000);

                    // The body must be written before getInputStream, which sends the request. The
                    // returned list follows the order in which updates were written, and
                    // applyUpdateResponses relies on that order.
                    List<Entity> updatedObjects = writeLocalUpdates(currentUser, urlConnection);

                    in = urlConnection.getInputStream();
                    // The stream is unzipped only when the server says it sent gzip; otherwise it
                    // is read as is.
                    if ("gzip".equals(urlConnection.getHeaderField("Content-Encoding"))) {
                        in = new GZIPInputStream(in);
                    }

                    JsonReader jsonReader = new JsonReader(new InputStreamReader(in));
                    String userSalesforceId = userContext.getUserSalesforceId();

                    // Top-level keys may come in any order. x_updates is matched against
                    // updatedObjects from this same request, and unknown keys are skipped so new
                    // server fields don't break parsing.
                    jsonReader.beginObject();
                    while (jsonReader.hasNext()) {
                        switch (jsonReader.nextName()) {
                            case "meta":
                                readMetadata(currentUser.getDatabase(), jsonReader, currentUser);
                                break;

                            case "more":
                                more = jsonReader.nextBoolean();
                                break;

                            case "next":
                                receivedNextToken = jsonReader.nextString();
                                break;

                            case "aaaaa":
                                // value is read and discarded
                                jsonReader.nextBoolean();
                                break;

                            case "contacts":
                                readContacts(currentUser.getDatabase(), jsonReader, userSalesforceId);
                                break;

                            case "leads":
                                readLeads(currentUser.getDatabase(), jsonReader, userSalesforceId);
                                break;

                            case "tasks":
                                readTasks(currentUser.getDatabase(), jsonReader, userSalesforceId);
                                break;

                            case "x_updates":
                                applyUpdateResponses(currentUser.getDatabase(), jsonReader, updatedObjects);
                                break;

                            default:
                                // skip values we don't recognize
                                jsonReader.skipValue();
                                break;
                        }
                    }
                    jsonReader.endObject();
                    jsonReader.close();

                    // Both a token and "more": true are needed to continue, so a reply that claims
                    // more without a token cannot loop on the old token.
                    if (receivedNextToken != null) {
                        nextToken = receivedNextToken;
                    } else {
                        more = false;
                    }
                } catch (UnknownHostException ex) {
                    logger.debug("Connected, but server not reachable\n{}", ex.toString());
                    // UnknownHostException is an IOException, so it is caught before the general
                    // branch. The failure happens while connecting, before the reply is parsed, so
                    // more is still false and the loop ends.
                    errorMessage = syncer.context.getString(R.string.ubersyncer_no_connection_toast_message);
                } catch (IOException ex) {
                    SfCTIApplication.reportError(ex);
                    if (urlConnection != null) {
                        // getResponseCode can itself throw; that exception leaves syncWith and is
                        // handled in doInBackground.
                        switch (urlConnection.getResponseCode()) {
                            case 401: // Unauthorized
                            case 403: // Forbidden
                                // Replaces the rejected token with a fresh one for any later
                                // request in this loop. The message is cleared so no notification
                                // is shown for an auth failure.
                                currentUser.getAccount().invalidateAccessToken(accessToken);
                                accessToken = currentUser.getAccount().getAccessToken().get();
                                errorMessage = null;
                                break;

                            default:
                                // Any other status: builds errorMessage from the server's error
                                // body, if one can be read.
                                logConnectionError(urlConnection, ex);
                                break;
                        }
                    } else {
                        logger.debug(ex.toString());
                        // With no connection object, opening the URL itself failed, so only the
                        // generic message is available.
                        errorMessage = syncer.context.getString(R.string.ubersyncer_other_error_toast_message);
                    }
                } catch (Exception ex) {
                    // Catches everything not handled above, including IllegalStateException from
                    // JsonReader when the reply has an unexpected shape, and runtime failures in
                    // the readers.
                    SfCTIApplication.reportError(ex);
                    // A page that fails to be read ends the loop; its token is kept, so the next
                    // sync asks for it again.
                    more = false;
                    if (urlConnection != null) {
                        logConnectionError(urlConnection, ex);
                    } else {
                        logger.debug(ex.toString());
                        errorMessage = syncer.context.getString(R.string.ubersyncer_other_error_toast_message);
                    }
                } finally {
                    // Runs on every outcome. A failure to close is reported but not rethrown, so
                    // the loop can still save the token and broadcast.
                    if (in != null) {
                        try {
                            in.close();
                        }
                        catch (IOException e) {
                            SfCTIApplication.reportError(e);
                            logger.debug("Error closing Ubersync inputstream", e.toString());
                        }
                    }
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }

                // Store new next token for next sync.
                if (accessToken != null) {
                    logger.debug("sync with token");
                    // Saved after every page, so a sync stopped midway resumes from the last token
                    // received.
                    currentUser.setProperty("uber_sync_next", nextToken);
                } else {
                    logger.debug("sync without token");
                }

                // Let the UI know we've done a sync iteration:
                Intent intent = new Intent("com.zenriro.ubersync.ACTION_SYNC_STATE_CHANGED");
                // Receivers see only the ordinal, so reordering the SyncState constants changes
                // what they read. A broadcast is sent after failed pages too.
                intent.putExtra("sync_state", UberSyncService.SyncState.Progress.ordinal());
                LocalBroadcastManager.getInstance(syncer.context).sendBroadcast(intent);
            }
        }

        /**
         * If a HttpURLConnection has an available connection error, log it to the debug log with some additional information from the
         * server.
         */
        private void logConnectionError(HttpURLConnection urlConnection, Exception ex) throws IOException {

            // Used for HTTP errors: tries to parse the error body as a list of error objects; if
            // that fails, falls back to the exception text. Example: a 500 reply with errorCode X
            // and message m gives "HTTP 500\n-> errorCode: X\n-> message: m\n. App may not work
            // properly, please synchronise again."
            logger.debug("logErrorWhenConnectionAvailable {}", ex.toString());
            InputStream error = urlConnection.getErrorStream();
            int responseCode = urlConnection.getResponseCode();
            try {
                String responseReports = readErrorMessage(new JsonReader(new InputStreamReader(error)));
                errorMessage = String.format("HTTP %d\n%s. App may not work properly, please synchronise again.", responseCode, responseReports);
            } catch (Exception e) {
                errorMessage = String.format("HTTP %d\n%s. App may not work properly, please synchronise again.", responseCode, ex.toString());
            }
            logger.debug("{} {}", errorMessage, ex.toString());
        }

        /**
         * Sends {"updates": [...]} with all dirty tasks first and then all dirty persons, and
         * returns the matching entities in that same order. An empty array is still sent when
         * nothing is dirty.
         */
        private List<Entity> writeLocalUpdates(CurrentUser currentUser, HttpURLConnection connection) throws IOException {
            List<Entity> updates = new ArrayList<>();

            OutputStream os = connection.getOutputStream();
            try {
                JsonWriter jsonWriter = new JsonWriter(new OutputStreamWriter(os));

                jsonWriter.beginObject();
                jsonWriter.name("updates");
                {
                    jsonWriter.beginArray();

                    writeDirtyTasks(currentUser, jsonWriter, updates);
                    writeDirtyPersons(currentUser, jsonWriter, updates);

                    jsonWriter.endArray();
                }
                jsonWriter.endObject();
                // Closing the writer flushes the JSON. The finally block closes the raw stream
                // even when writing fails partway through.
                jsonWriter.close();
            }
            finally {
                os.close();
            }

            return updates;
        }

        private void writeDirtyTasks(CurrentUser currentUser, JsonWriter jsonWriter, List<Entity> updates) throws IOException {
            // Only _id is fetched: each dirty row of this user is then fully loaded by id before
            // it is serialized.
            Cursor cursor = currentUser.getDatabase().query(
                    "tasks",
                    new String[] {
                        "_id",
                    },
                    "user_id=? AND dirty=1",
                    new String[] { String.valueOf(dbUserId) },
                    null,
                    null,
                    null
            );
            try {
                while (cursor.moveToNext()) {
                    Task task = new Task(userContext);

                    task.loadFromDatabase(currentUser.getDatabase(), cursor.getString(0));
                    task.writeSalesforceUpdate(jsonWriter);
                    logger.debug("Updating task {}", task.getId());
                    // Added right after being written, so the list index equals the array index in
                    // the request.
                    updates.add(task);
                }
            }
            finally {
                cursor.close();
            }
        }

        /**
         * Same as writeDirtyTasks for the persons table; persons are written after tasks, so their
         * responses come after the task responses.
         */
        private void writeDirtyPersons(CurrentUser currentUser, JsonWriter jsonWriter, List<Entity> updates) throws IOException {
            Cursor cursor = currentUser.getDatabase().query(
                    "persons",
                    new String[] {
                        "_id",
                    },
                    "user_id=? AND dirty=1",
                    new String[] { String.valueOf(dbUserId) },
                    null,
                    null,
                    null
            );
            try {
                while (cursor.moveToNext()) {
                    Person person = new Person(userContext);

                    person.load(currentUser.getDatabase(), cursor.getString(0));
                    person.writeSalesforceUpdate(jsonWriter);
                    logger.debug("Updating person {}", person.getId());
                    updates.add(person);
                }
            }
            finally {
                cursor.close();
            }
        }

        /**
         * Pairs responses with sent entities by position. Example: with two tasks and one person
         * sent, responses 0 and 1 go to the tasks and response 2 to the person. Extra responses
         * are only logged, and entities without a response are left unchanged.
         */
        private void applyUpdateResponses(SQLiteDatabase database, JsonReader jsonReader, List<Entity> updates) throws IOException {
            Iterator<Entity> iterator = updates.iterator();

            // A non-array value is skipped and no local ids change.
            if (jsonReader.peek() == JsonToken.BEGIN_ARRAY) {
                jsonReader.beginArray();
                while (jsonReader.hasNext()) {
                    Entity entity = null;
                    if (iterator.hasNext()) {
                        entity = iterator.next();
                    }

                    UpdateResponse updateResponse = new UpdateResponse();
                    updateResponse.readFrom(jsonReader);

                    if (entity != null) {
                        logger.debug("Update: {} -> {}", entity.getId(), updateResponse);
                        // A null id means the server reported errors for this update; the entity
                        // keeps its local id.
                        if (updateResponse.getId() != null) {
                            entity.updateId(database, updateResponse.getId());
                            // A task made in the app keeps its reminder under the org's id.
                            Task task = entity instanceof Task ? (Task) entity : null;
                            // Reschedules a still-pending reminder of an open task under the id
                            // returned by the server, reusing its alarm id, whenever that id
                            // differs from the task's current id.
                            if (task != null && !updateResponse.getId().equals(task.getId()) && task.getAlarmId() != null && !task.isClosed()
                                    && task.isReminderSet() && task.getReminderDateTime() != null && task.getReminderDateTime().isAfterNow()) {
                                AlarmTask.scheduleTask(syncer.context, dbUserId, updateResponse.getId(), task.getAlarmId(), task.getReminderDateTime().getMillis());
                            }
                        }
                    } else {
                        logger.debug("Unexpected update response: {}", updateResponse);
                    }
                }
                jsonReader.endArray();
            } else {
                jsonReader.skipValue();
            }
        }

        /**
         * All contacts in the array are saved in one transaction. An exception before
         * setTransactionSuccessful makes endTransaction roll them all back, and the exception
         * propagates up to the page loop.
         */
        private void readContacts(SQLiteDatabase database, JsonReader jsonReader, String userSalesforceId ) throws IOException {
            int count = 0;

            database.beginTransaction();
            try {
                jsonReader.beginArray();
                while (jsonReader.hasNext()) {
                    readPerson(jsonReader, database, userSalesforceId);
                    count += 1;
                }
                jsonReader.endArray();

                logger.debug("Processed contacts: {}", count);

                database.setTransactionSuccessful();
            }
            finally {
                database.endTransaction();
            }
        }

        /**
         * Same path as readContacts: leads are parsed and stored as Person rows through
         * readPerson.
         */
        private void readLeads(SQLiteDatabase database, JsonReader jsonReader, String userSalesforceId) throws IOException {
            int count = 0;

            database.beginTransaction();
            try {
                jsonReader.beginArray();
                while (jsonReader.hasNext()) {
                    readPerson(jsonReader, database, userSalesforceId);
                    count += 1;
                }
                jsonReader.endArray();

                logger.debug("Processed leads: {}", count);

                database.setTransactionSuccessful();
            }
            finally {
                database.endTransaction();
            }
        }

        private void readPerson(JsonReader jsonReader, SQLiteDatabase database, String userSalesforceId) throws IOException {
            Person person = new Person(userContext);

            // Each parsed person is saved straight away, inside the caller's transaction.
            person.parseFromSalesforce(jsonReader, dbUserId, false, userSalesforceId);
            person.save(database);
        }

        /**
         * Any exception inside the transaction rolls back every task in this array and propagates
         * to the caller, as for contacts. Alarm changes are collected in the two lists and applied
         * only after a commit, so alarms never refer to rolled-back rows.
         */
        private void readTasks(SQLiteDatabase database, JsonReader jsonReader, String userSalesforceId) throws IOException {
            // Results of changes to the local database are carried out in a database transaction. Scheduling the alarms final step of
            // processing the data. Keep track of alarm-related actions in these lists that become pending depending on the result of
            // the database transaction.
            List<Object> alarmsToSchedule = Lists.newArrayList();
            // Each schedule entry is an Object[] of {dbUserId, task id, alarm id, reminder
            // millis}, which is the order the casts below read back.
            List<Integer> alarmsToCancel = Lists.newArrayList();

            boolean fail = false;

            database.beginTransaction();
            try {
                int count = 0;
                jsonReader.beginArray();
                while (jsonReader.hasNext()) {
                    readTask(jsonReader, database, userSalesforceId, alarmsToSchedule, alarmsToCancel);
                    count += 1;
                }
                jsonReader.endArray();

                logger.debug("Processed tasks: {}", count);

                database.setTransactionSuccessful();
            } catch (Exception e) {
                fail = true;
                // Only IOException or unchecked exceptions can reach this point, so rethrowing
                // fits the method's throws clause.
                throw e;
            }
            finally {
                database.endTransaction();
            }

            // Only schedule stuff if the transaction succeeded. If it didn't succeed, a lot alarms are going to be messed up.
            if (!fail) {
                for (Object alarm : alarmsToSchedule) {
                    // Element order must match the array built in scheduleOrCancelAlarm.
                    Object[] alarmArgs = (Object[]) alarm;
                    logger.debug("scheduleAlarm taskId={} alarmId={} date={}", alarmArgs[1], alarmArgs[2], alarmArgs[3]);
                    AlarmTask.scheduleTask(syncer.context, (Long)alarmArgs[0], (String)alarmArgs[1], (Integer)alarmArgs[2], (Long)alarmArgs[3]);
                }
                alarmsToSchedule.clear();

                for (Integer alarmId : alarmsToCancel) {
                    logger.debug("unscheduleAlarm alarmId={}", alarmId);
                    AlarmTask.cancelTask(syncer.context, alarmId);
                }
                alarmsToCancel.clear();
            }
        }

        /**
         * Order matters: the stored copy is loaded before the new one is saved, so the alarm
         * comparison sees the previous reminder. Saving afterwards also stores any alarm id
         * assigned during the comparison.
         */
        private void readTask(JsonReader jsonReader, SQLiteDatabase database, String userSalesforceId, List<Object> alarmsToSchedule, List<Integer> alarmsToCancel)
                throws IOException {
            Task task = new Task(userContext);

            task.readJson(jsonReader, dbUserId, false, userSalesforceId);

            Task localTask = new Task(userContext);
            // Whether a row was found is read later from the persistence state of localTask.
            localTask.loadFromDatabase(database, task.getId());

            scheduleOrCancelAlarm(task, localTask, alarmsToSchedule, alarmsToCancel);

            task.saveToDatabase(database);
        }

        /**
         * Decides, without touching alarms, which alarm to queue or cancel for one incoming task.
         * Example: a local task with alarm 10003 and a 9:00 reminder now arrives with a 10:00
         * reminder; alarm id 10003 is reused and a schedule entry is queued. If it arrives still
         * at 9:00, nothing is queued.
         */
        private void scheduleOrCancelAlarm(Task task, Task localTask, List<Object> alarmsToSchedule, List<Integer> alarmsToCancel) {
            // Handle tasks that have been deleted remotely, or tasks that have been closed.
            if (task.isDeleted() || task.isClosed()) {
                // A closed task that is not deleted queues nothing here, and any existing alarm is
                // left as is. A deleted task cancels only an alarm that is still in the future.
                if (task.isDeleted() && (localTask.getPersistence() == Entity.Persistence.LOADED_FROM_DB)) {
                    if ((localTask.getAlarmId() != null) && localTask.isReminderSet() && (localTask.getReminderDateTime() != null) && localTask.getReminderDateTime().isAfterNow()) {
                        logger.debug("unscheduleAlarm deleted task and alarm was in the future");
                        alarmsToCancel.add(localTask.getAlarmId());
                    }
                }
                return;
            }

            if (task.isReminderSet() && (task.getReminderDateTime() != null) && task.getReminderDateTime().isAfterNow()) {
                if (localTask.getPersistence() == Entity.Persistence.LOADED_FROM_DB) {
                    if (localTask.getAlarmId() != null) {
                        logger.debug("scheduleAlarm using local database alarmId");
                        task.setAlarmId(localTask.getAlarmId());

                        // The same reminder time means the existing alarm already matches, so any
                        // other field changes don't matter.
                        if (task.getReminderDateTime().equals(localTask.getReminderDateTime())) {
                            // Even if there are other differences, the alarm is alright, so there's nothing to set or cancel.
                            // Return early.
                            return;
                        }
                    } else {
                        logger.debug("scheduleAlarm task exists but doesn't have alarmId, getting new one");
                        task.setAlarmId(nextAlarmId());
                    }
                }
                // Reached for a task with no local row, and for a task that already got an id
                // above, which is then left unchanged.
                if (task.getAlarmId() == null) {
                    logger.debug("scheduleAlarm brand new task, new alarmId");
                    task.setAlarmId(nextAlarmId());
                }

                // Postpone actually scheduling the alarms.
                alarmsToSchedule.add(new Object[] { dbUserId, task.getId(), task.getAlarmId(), task.getReminderDateTime().getMillis() });
            } else {
                // The reminder was switched off remotely: the old alarm is cancelled only if it
                // was still due. A reminder that is set but in the past cancels nothing.
                if (!task.isReminderSet() && (localTask.getPersistence() == Entity.Persistence.LOADED_FROM_DB)) {
                    // Handle the case where the reminder is removed.
                    if ((localTask.getAlarmId() != null) && localTask.isReminderSet() && (localTask.getReminderDateTime() != null) && localTask.getReminderDateTime().isAfterNow()) {
                        logger.debug("unscheduleAlarm future alarm");
                        alarmsToCancel.add(localTask.getAlarmId());
                    }
                }
            }
        }

        /**
         * Determine a next Alarm ID number to use, offset by 10000.
         */
        private int nextAlarmId() {
            logger.debug("getAndIncrementCounter");
            // Example: if the counter returns 5, the alarm id is 10005.
            return AtomicIntegerProvider.getAndIncrement(SfCTIApplication.getSharedDatabase(syncer.context)) + 10000;
        }

        /**
         * Stores each member of the meta object as a user property, keyed by its name, with its
         * array value flattened by readJsonValue. The loop runs inside a transaction on the user
         * database.
         */
        private void readMetadata(SQLiteDatabase database, JsonReader jsonReader, CurrentUser currentUser) throws IOException {
            int count = 0;

            database.beginTransaction();
            try {
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    String nextName = "";
                    if (jsonReader.peek() == JsonToken.NAME) {
                        nextName = jsonReader.nextName();
                    }
                    // readJsonValue calls beginArray, so a member whose value is not an array
                    // throws here, rolls back the transaction and fails the page.
                    currentUser.setProperty(nextName, readJsonValue(jsonReader));
                    count += 1;
                }
                jsonReader.endObject();

                logger.debug("Processed metadata tags: {}", count);

                database.setTransactionSuccessful();
            }
            finally {
                database.endTransaction();
            }
        }

        /**
         * Builds a JSON-like string from an array of flat objects. Only names, strings and
         * booleans are kept; numbers, nulls and nested arrays are skipped. Example: [{"a":"x"}]
         * becomes [{"a": "x"}]. The trailing ", " is cut before "}," and a final "," is cut
         * before "]", so an empty array stays [].
         */
        private String readJsonValue(JsonReader jsonReader) throws IOException {
            // Traced: [{"a":"x"},{"b":true}] gives "[{" then "a": "x", ; at END_OBJECT two chars
            // are cut and }, added; then {"b": true}, is built the same way, and the final comma
            // is cut, giving [{"a": "x"},{"b": true}].
            String result = "";
            jsonReader.beginArray();
            result += "[";
            while (jsonReader.hasNext()) {
                // Consumes tokens until the current object or array level has no more, so the
                // object end is handled below.
                while (jsonReader.hasNext()) {
                    JsonToken peek = jsonReader.peek();
                    if (peek == JsonToken.BEGIN_OBJECT) {
                        jsonReader.beginObject();
                        result += "{";
                    }
                    else if (peek == JsonToken.NAME) {
                        result += "\"" + jsonReader.nextName() + "\": ";
                    }
                    else if (peek == JsonToken.STRING) {
                        result += "\"" + jsonReader.nextString() + "\", ";
                    }
                    else if (peek == JsonToken.BOOLEAN) {
                        result += jsonReader.nextBoolean() + ", ";
                    }
                    else {
                        jsonReader.skipValue();
                    }
                }

                if (jsonReader.peek() == JsonToken.END_OBJECT) {
                    jsonReader.endObject();
                    result = result.substring(0, result.length() - 2) + "},";
                }
                // A following object is opened here, so the next pass of the outer loop reads its
                // members.
                if (jsonReader.peek() == JsonToken.BEGIN_OBJECT) {
                    jsonReader.beginObject();
                    result += "{";
                }
            }
            jsonReader.endArray();
            if (result.endsWith(",")) {
                result = result.substring(0, result.length() - 1);
            }
            result += "]";
            return result;
        }

        /**
         * Reads only the first object of the error array and keeps errorCode and message. Example:
         * [{"errorCode":"X","message":"m"}] gives "-> errorCode: X\n-> message: m\n".
         */
        private String readErrorMessage(JsonReader jsonReader) throws IOException {
            String errors = "";
            jsonReader.beginArray();
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String nextName = jsonReader.nextName();
                if ("errorCode".equals(nextName) || "message".equals(nextName)) {
                    errors = errors + String.format("-> %s: %s\n", nextName, jsonReader.nextString());
                } else {
                    jsonReader.skipValue();
                }
            }
            jsonReader.endObject();
            jsonReader.endArray();
            return errors;
        }
    }

    /**
     * One entry of the x_updates array: an id on success, or a list of errors. Any other fields
     * are skipped.
     */
    public static class UpdateResponse {
        private String id;
        private List<UpdateError> errors;

        public String getId() {
            return id;
        }

        public void readFrom(JsonReader jsonReader) throws IOException {
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String nextName = jsonReader.nextName();
                if ("id".equals(nextName)) {
                    // A null id is consumed, leaving id null, which callers read as a failed
                    // update.
                    if (jsonReader.peek() == JsonToken.STRING) {
                        id = jsonReader.nextString();
                    } else {
                        jsonReader.nextNull();
                    }
                } else if ("errors".equals(nextName)) {
                    if (jsonReader.peek() == JsonToken.BEGIN_ARRAY) {
                        errors = new ArrayList<>();
                        jsonReader.beginArray();
                        while (jsonReader.hasNext()) {
                            UpdateError error = new UpdateError();
                            error.readFrom(jsonReader);
                            errors.add(error);
                        }
                        jsonReader.endArray();
                    } else {
                        jsonReader.skipValue();
                    }
                } else {
                    jsonReader.skipValue();
                }
            }
            jsonReader.endObject();
        }

        @Override
        public String toString() {
            // Shows the id when present, otherwise the error list, since a response carries one or
            // the other.
            if (id != null) {
                return "UpdateResponse{" + "id=" + id + "}";
            } else {
                return "UpdateResponse{" + "errors=" + errors + "}";
            }
        }

        /**
         * One error of a failed update; only statusCode and message are kept, both read as
         * strings.
         */
        public static class UpdateError {
            private String statusCode;
            private String message;

            public void readFrom(JsonReader jsonReader) throws IOException {
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    switch (jsonReader.nextName()) {
                        case "statusCode":
                            statusCode = jsonReader.nextString();
                            break;

                        case "message":
                            message = jsonReader.nextString();
                            break;

                        default:
                            jsonReader.skipValue();
                            break;
                    }
                }
                jsonReader.endObject();
            }

            @Override
            public String toString() {
                // Example: statusCode E and message m print as "E (m)"; absent fields print as
                // null.
                return statusCode + " (" + message + ")";
            }
        }
    }
}
