/*
 * Represents one Salesforce Task for the current user and moves it between Salesforce JSON, a row
 * in the tasks table, and an update payload for Salesforce. readJson and loadFromDatabase each
 * clear a non-empty object first, then set persistence to UPDATE_FROM_SALESFORCE, LOADED_FROM_DB
 * or NOT_FOUND_IN_DB. The setters go through trackChange, which switches persistence to
 * DIRTY_FROM_DB and sets isDirty. writeSalesforceUpdate accepts only LOADED_FROM_DB, so a task
 * edited in memory must be saved with saveToDatabase and loaded again before it can be serialized.
 * The static find methods return cursors over one person's non-deleted tasks, split by activity
 * date and closed state.
 */
package com.zenriro.sfcti.android.data.model.v1;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.JsonReader;
import android.util.JsonWriter;

import com.zenriro.sfcti.android.ubersync.UserContext;

import java.io.IOException;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.MessageFormatter;

public class Task extends Entity {

    private static final Logger logger = LoggerFactory.getLogger(Task.class.getSimpleName());

    /**
     * who and account start as empty objects bound to the same context, so reset, readJson and
     * loadFromDatabase can fill them in place.
     */
    public Task(UserContext context) {
        super(context);
        this.who = new Person(context);
        this.account = new Account(context);
    }

    @Override
    public void reset() {
        super.reset();
        who.reset();
        whoId = null;
        account.reset();
        accountId = null;
        whatId = null;
        subject = null;
        description = null;
        status = null;
        reminderDateTime = null;
        isReminderSet = false;
        activityDate = null;
        isClosed = false;
        callType = null;
        callDurationInSeconds = null;
        callDisposition = null;
        alarmId = null;
    }

    /**
     * Consumes one JSON object from the reader. Field names match case-insensitively, and unknown
     * fields go through skipValue so the reader stays positioned on the next name. Fields missing
     * from the object keep the values left by the reset. userId and isOwn come from the arguments
     * first, so an OwnerId field read later can overwrite isOwn.
     */
    public void readJson(JsonReader reader, long userId, boolean isOwn, String userSalesforceId) throws IOException {
        // Only an EMPTY object skips the reset, so values from an earlier read or load do not
        // carry over into this one.
        if (persistence!=Persistence.EMPTY) {
            reset();
        }
        this.userId = userId;
        this.isOwn = isOwn;
        reader.beginObject();

        while(reader.hasNext()) {
            String fieldName = reader.nextName();
            if("Id".equalsIgnoreCase(fieldName)) {
                // nextString accepts a JSON string or number; a JSON null token makes it throw
                // IllegalStateException, here and in the other nextString fields below.
                id = reader.nextString();
            } else if ("IsDeleted".equalsIgnoreCase(fieldName)) {
                isDeleted = reader.nextBoolean();
            } else if ("OwnerId".equalsIgnoreCase(fieldName)) {
                // Without the user's Salesforce id, ownership cannot be decided, so the value is
                // skipped and isOwn keeps the caller's value.
                if (userSalesforceId!=null) {
                    // Example: with userSalesforceId "A", an OwnerId of "A" sets isOwn to true and
                    // an OwnerId of "B" sets it to false.
                    this.isOwn = userSalesforceId.equals(reader.nextString());
                } else {
                    reader.skipValue();
                }
            } else if("Who".equalsIgnoreCase(fieldName)) {
                // The nested Who object is parsed with isOwn fixed to true, and the nested Account
                // below with false; both receive the same userId and userSalesforceId.
                who.parseFromSalesforce(reader, userId, true, userSalesforceId);
            } else if("WhoId".equalsIgnoreCase(fieldName)) {
                whoId = reader.nextString();
            } else if("Account".equalsIgnoreCase(fieldName)) {
                account.readFromJson(reader, userId, false, userSalesforceId);
            } else if("AccountId".equalsIgnoreCase(fieldName)) {
                accountId = reader.nextString();
            } else if("WhatId".equalsIgnoreCase(fieldName)) {
                whatId = reader.nextString();
            } else if("Subject".equalsIgnoreCase(fieldName)) {
                subject = reader.nextString();
            } else if("Description".equalsIgnoreCase(fieldName)) {
                description = reader.nextString();
            } else if("Status".equalsIgnoreCase(fieldName)) {
                status = reader.nextString();
            } else if("ReminderDateTime".equalsIgnoreCase(fieldName)) {
                // ReminderDateTime is parsed with DATE_TIME_FORMATTER and ActivityDate with
                // DATE_FORMATTER; the resulting millis are what the find methods later compare
                // against UTC midnights.
                reminderDateTime = DATE_TIME_FORMATTER.parseDateTime(reader.nextString());
            } else if("IsReminderSet".equalsIgnoreCase(fieldName)) {
                isReminderSet = reader.nextBoolean();
            } else if("ActivityDate".equalsIgnoreCase(fieldName)) {
                String activityDateText = reader.nextString();
                activityDate = DATE_FORMATTER.parseDateTime(activityDateText);
            } else if("IsClosed".equalsIgnoreCase(fieldName)) {
                isClosed = reader.nextBoolean();
            } else if("CallType".equalsIgnoreCase(fieldName)) {
                callType = reader.nextString();
            } else if("CallDurationInSeconds".equalsIgnoreCase(fieldName)) {
                // nextInt throws NumberFormatException when the value cannot be represented
                // exactly as an int, for example 12.5.
                callDurationInSeconds = reader.nextInt();
            } else if("CallDisposition".equalsIgnoreCase(fieldName)) {
                callDisposition = reader.nextString();
            } else {
                reader.skipValue();
            }
        }

        reader.endObject();
        // This state is set only after the whole object has been consumed; writeSalesforceUpdate
        // rejects entities in this state.
        persistence = Persistence.UPDATE_FROM_SALESFORCE;
    }

    /**
     * Writes one JSON object tagged with !type Task. The id goes under $Id for a task created in
     * the app and under Id otherwise. A deleted task sends only the id and IsDeleted true. Any
     * other task sends all thirteen task fields below, including ones that did not change; alarmId
     * is never sent.
     */
    public void writeSalesforceUpdate(JsonWriter writer) throws IOException {
        logger.debug("toSalesforceUpdate {}", toString());

        // The check runs before anything is written, so a rejected call leaves the writer
        // untouched.
        if (persistence!=Persistence.LOADED_FROM_DB) {
            throw new IllegalStateException("Only Persistence.LOADED_FROM_DB entities can be serialized as update");
        }

        writer.beginObject();
        writeString(writer, "!type", "Task");

        if (isCreatedInApp) {
            writeStringField(writer, "$Id", id);
        } else {
            writeStringField(writer, "Id", id);
        }

        if (isDeleted) {
            writeBoolean(writer, "IsDeleted", Boolean.TRUE);
        } else {
            writeString(writer, "WhoId", whoId);
            writeString(writer, "AccountId", accountId);
            writeString(writer, "WhatId", whatId);
            writeString(writer, "Subject", subject);
            writeString(writer, "Description", description);
            writeString(writer, "Status", status);
            writeDateTime(writer, "ReminderDateTime", reminderDateTime);
            writeBoolean(writer, "IsReminderSet", isReminderSet);
            writeDateFormatted(writer, "ActivityDate", activityDate);
            writeBoolean(writer, "IsClosed", isClosed);
            writeString(writer, "CallType", callType);
            writeInteger(writer, "CallDurationInSeconds", callDurationInSeconds);
            writeString(writer, "CallDisposition", callDisposition);
        }
        writer.endObject();
    }

    /**
     * Writes the task row for the context's user through the inherited save helper. A deleted task
     * takes an early branch that touches only the task row; otherwise the linked person and
     * account are saved first, and then the full row is written.
     */
    public void saveToDatabase(SQLiteDatabase database) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        // These identity and flag columns are filled before the deleted branch because the
        // mark-as-deleted save uses them too; the remaining columns are added only for live tasks.
        values.put("dirty", isDirty);
        values.put(TaskContract.COLUMN_NAME_IS_CLOSED, isClosed);
        values.put("user_id", context.getUserId());
        values.put("is_deleted", isDeleted);
        values.put("is_own", isOwn);

        if (Boolean.TRUE.equals(isDeleted)) {
            // Tasks that were never synced (no Salesforce task id) are removed outright
            if (!id.startsWith("00T")) {
                logger.debug("Deleting temporary task");
                database.delete(TaskContract.TABLE_NAME, "_id = ? ", new String[]{id});
            }
            else {
                logger.debug("Marking task as deleted");
                save(database, TaskContract.TABLE_NAME, values);
            }
            // Returning here skips saving the person and account, and it leaves every other task
            // column out of the values.
            return;
        }

        // Linked records are saved before the task row; the tasks table declares foreign keys from
        // who_id and account_id to persons and accounts.
        if (who != null && who.getId() != null) {
            who.save(database);
        }
        if (account != null && account.getId() != null) {
            account.save(database);
        }


        values.put("is_created_in_app", isCreatedInApp);
        values.put(TaskContract.COLUMN_NAME_WHO_ID, whoId);
        values.put(TaskContract.COLUMN_NAME_ACCOUNT_ID, accountId);
        values.put(TaskContract.COLUMN_NAME_WHAT_ID, whatId);
        values.put(TaskContract.COLUMN_NAME_SUBJECT, subject);
        values.put(TaskContract.COLUMN_NAME_DESCRIPTION, description);
        values.put(TaskContract.COLUMN_NAME_STATUS, status);
        // Both dates are stored as epoch milliseconds, and a null date stays NULL; findOverdue,
        // findToday and findUpcoming compare these millis against UTC midnights.
        values.put(TaskContract.COLUMN_NAME_REMINDER_DATE_TIME, reminderDateTime != null ? reminderDateTime.getMillis() : null);
        values.put(TaskContract.COLUMN_NAME_IS_REMINDER_SET, isReminderSet);
        values.put(TaskContract.COLUMN_NAME_ACTIVITY_DATE, activityDate != null ? activityDate.getMillis() : null);
        values.put(TaskContract.COLUMN_NAME_CALL_TYPE, callType);
        values.put(TaskContract.COLUMN_NAME_CALL_DURATION_IN_SECONDS, callDurationInSeconds);
        values.put(TaskContract.COLUMN_NAME_CALL_DISPOSITION, callDisposition);
        // alarm_id is stored from the object; setAlarmId changes it without marking the task
        // dirty.
        values.put(TaskContract.COLUMN_NAME_ALARM_ID, alarmId);
        save(database, TaskContract.TABLE_NAME, values);
    }

    /**
     * Fills the object from this user's row with the given id, then loads the linked person and
     * account by their stored ids. If no row matches, persistence stays NOT_FOUND_IN_DB, the id is
     * still set, and no column is read.
     */
    public void loadFromDatabase(SQLiteDatabase database, String id) {

        if (persistence!=Persistence.EMPTY) {
            reset();
        }

        // Set before the query so that a missing row leaves this state; a matching row replaces it
        // below.
        persistence = Persistence.NOT_FOUND_IN_DB;
        this.id = id;
        Cursor cursor = queryByUser(database, TaskContract.TABLE_NAME, columns, id, context.getUserId());
        try {
            // Only the first matching row is read.
            if (cursor.moveToNext()) {
                persistence = Persistence.LOADED_FROM_DB;
                // SQLite has no boolean type, so flags come back as integers and become booleans
                // by comparison with zero.
                isCreatedInApp = cursor.getInt(cursor.getColumnIndexOrThrow("is_created_in_app"))!=0;
                isDeleted = cursor.getInt(cursor.getColumnIndexOrThrow("is_deleted"))!=0;
                isDirty = cursor.getInt(cursor.getColumnIndexOrThrow("dirty"))>0;
                whoId = cursor.getString(cursor.getColumnIndexOrThrow(TaskContract.COLUMN_NAME_WHO_ID));
                accountId = cursor.getString(cursor.getColumnIndexOrThrow(TaskContract.COLUMN_NAME_ACCOUNT_ID));
                whatId = cursor.getString(cursor.getColumnIndexOrThrow(TaskContract.COLUMN_NAME_WHAT_ID));
                subject = cursor.getString(cursor.getColumnIndexOrThrow(TaskContract.COLUMN_NAME_SUBJECT));
                description = cursor.getString(cursor.getColumnIndexOrThrow(TaskContract.COLUMN_NAME_DESCRIPTION));
                status = cursor.getString(cursor.getColumnIndexOrThrow(TaskContract.COLUMN_NAME_STATUS));
                reminderDateTime = readDateTimeMillis(cursor, cursor.getColumnIndexOrThrow(TaskContract.COLUMN_NAME_REMINDER_DATE_TIME));
                isReminderSet = cursor.getInt(cursor.getColumnIndexOrThrow(TaskContract.COLUMN_NAME_IS_REMINDER_SET))>0;
                activityDate = readDateTime(cursor, cursor.getColumnIndexOrThrow(TaskContract.COLUMN_NAME_ACTIVITY_DATE));
                isClosed = cursor.getInt(cursor.getColumnIndexOrThrow(TaskContract.COLUMN_NAME_IS_CLOSED))>0;
                callType = cursor.getString(cursor.getColumnIndexOrThrow(TaskContract.COLUMN_NAME_CALL_TYPE));
                // Columns that may be NULL are checked with isNull first, because getInt returns a
                // plain int and cannot report NULL, so a missing duration would otherwise read as
                // a number.
                callDurationInSeconds = cursor.isNull(cursor.getColumnIndexOrThrow(TaskContract.COLUMN_NAME_CALL_DURATION_IN_SECONDS)) ? null : cursor.getInt(cursor.getColumnIndexOrThrow(TaskContract.COLUMN_NAME_CALL_DURATION_IN_SECONDS));
                callDisposition = cursor.getString(cursor.getColumnIndexOrThrow(TaskContract.COLUMN_NAME_CALL_DISPOSITION));
                isOwn = cursor.getInt(cursor.getColumnIndexOrThrow("is_own"))!=0;
                alarmId = cursor.isNull(cursor.getColumnIndexOrThrow(TaskContract.COLUMN_NAME_ALARM_ID)) ? null : cursor.getInt(cursor.getColumnIndexOrThrow(TaskContract.COLUMN_NAME_ALARM_ID));
            }
        }
        finally {
            // Closing in finally releases the cursor even when a column lookup throws.
            cursor.close();
        }

        // Linked records are loaded only after the cursor is closed, and only for ids the row
        // actually held.
        if (whoId != null) {
            who.load(database, whoId);
        }
        if (accountId != null) {
            account.load(database, accountId);
        }
    }

    /**
     * Returns open, non-deleted tasks of the person dated before today. Day boundaries are the
     * device's calendar day at UTC midnight, as activity dates are stored.
     */
    public static Cursor findOverdue(SQLiteDatabase db, String whoId) {
        // Rows with a NULL activity_date never satisfy the < comparison, so undated tasks fall to
        // findUndated. The cutoff is bound as a string, but activity_date has INTEGER affinity, so
        // SQLite converts the string to a number before comparing.
        return db.rawQuery("SELECT * FROM " + TaskContract.TABLE_NAME +
            " WHERE " + TaskContract.COLUMN_NAME_WHO_ID + " = ? " +
            " AND " + TaskContract.COLUMN_NAME_ACTIVITY_DATE + " < ? " +
            " AND is_deleted = 0 " +
            " AND " + TaskContract.COLUMN_NAME_IS_CLOSED + " = 0 " +
            " ORDER BY " + TaskContract.COLUMN_NAME_ACTIVITY_DATE,
            new String[]{whoId, String.valueOf(LocalDate.now().toDateTimeAtStartOfDay(DateTimeZone.UTC).getMillis())});
    }

    /**
     * The window is [today, tomorrow). If today is M millis, it gives [M, M + 86,400,000). Each
     * bound calls LocalDate.now() separately.
     */
    public static Cursor findToday(SQLiteDatabase db, String whoId) {
        return db.rawQuery("SELECT * FROM " + TaskContract.TABLE_NAME +
            " WHERE " + TaskContract.COLUMN_NAME_WHO_ID + " = ? " +
            " AND " + TaskContract.COLUMN_NAME_ACTIVITY_DATE + " >= ? " +
            " AND " + TaskContract.COLUMN_NAME_ACTIVITY_DATE + " < ? " +
            " AND is_deleted = 0 " +
            " AND " + TaskContract.COLUMN_NAME_IS_CLOSED + " = 0 " +
            " ORDER BY " + TaskContract.COLUMN_NAME_ACTIVITY_DATE,
            new String[]{whoId, String.valueOf(LocalDate.now().toDateTimeAtStartOfDay(DateTimeZone.UTC).getMillis()),
                String.valueOf(LocalDate.now().toDateTimeAtStartOfDay(DateTimeZone.UTC).plusDays(1).getMillis())});
    }

    /**
     * Starts at tomorrow's UTC midnight, the same value findToday uses as its exclusive upper
     * bound. Example: if today is M millis, the condition is activity_date >= M + 86,400,000, so
     * tasks dated today are excluded.
     */
    public static Cursor findUpcoming(SQLiteDatabase db, String whoId) {
        return db.rawQuery("SELECT * FROM " + TaskContract.TABLE_NAME +
            " WHERE " + TaskContract.COLUMN_NAME_WHO_ID + " = ? " +
            " AND " + TaskContract.COLUMN_NAME_ACTIVITY_DATE + " >= ? " +
            " AND is_deleted = 0 " +
            " AND " + TaskContract.COLUMN_NAME_IS_CLOSED + " = 0 " +
            " ORDER BY " + TaskContract.COLUMN_NAME_ACTIVITY_DATE,
            new String[]{whoId, String.valueOf(LocalDate.now().toDateTimeAtStartOfDay(DateTimeZone.UTC).plusDays(1).getMillis())});
    }

    /**
     * Matches only rows whose activity_date IS NULL, which are the rows the overdue, today and
     * upcoming finders leave out.
     */
    public static Cursor findUndated(SQLiteDatabase db, String whoId) {
        return db.rawQuery("SELECT * FROM " + TaskContract.TABLE_NAME +
            " WHERE " + TaskContract.COLUMN_NAME_WHO_ID + " = ? " +
            " AND " + TaskContract.COLUMN_NAME_ACTIVITY_DATE + " IS NULL " +
            " AND is_deleted = 0 " +
            " AND " + TaskContract.COLUMN_NAME_IS_CLOSED + " = 0 " +
            " ORDER BY " + TaskContract.COLUMN_NAME_ACTIVITY_DATE,
            new String[]{whoId});
    }

    /**
     * Unlike the open finders by date, this ignores the activity date, so closed tasks with no
     * date are included; SQLite sorts those NULL dates first in ascending order.
     */
    public static Cursor findClosed(SQLiteDatabase db, String whoId) {
        return db.rawQuery("SELECT * FROM " + TaskContract.TABLE_NAME +
                " WHERE " + TaskContract.COLUMN_NAME_WHO_ID + " = ? " +
                " AND is_deleted = 0 " +
                " AND " + TaskContract.COLUMN_NAME_IS_CLOSED + " = 1 " +
                " ORDER BY " + TaskContract.COLUMN_NAME_ACTIVITY_DATE,
                new String[] { whoId });
    }

    /**
     * Deletes as saveToDatabase does for a deleted task: a task never synced is removed, a
     * Salesforce task is flagged deleted and dirty so that the next sync sends the deletion.
     */
    public static void deleteTask(SQLiteDatabase db, String id) {
        if (!id.startsWith("00T")) {
            db.delete(TaskContract.TABLE_NAME, "_id = ? ", new String[]{id});
        } else {
            // Only the two flags change; the rest of the row is left as it was.
            ContentValues values = new ContentValues();
            values.put("is_deleted", true);
            values.put("dirty", true);
            db.update(TaskContract.TABLE_NAME, values, "_id = ? ", new String[]{id});
        }
    }

    /**
     * Returns every open, non-deleted task of the person whatever its date; NULL activity dates
     * sort first in ascending order.
     */
    public static Cursor findOpen(SQLiteDatabase db, String whoId) {
        return db.rawQuery(" SELECT * FROM " + TaskContract.TABLE_NAME +
                        " WHERE " + TaskContract.COLUMN_NAME_WHO_ID + " = ? " +
                        " AND is_deleted = 0 " +
                        " AND " + TaskContract.COLUMN_NAME_IS_CLOSED + " = 0 " +
                        " ORDER BY " + TaskContract.COLUMN_NAME_ACTIVITY_DATE,
                new String[]{whoId});
    }


    /**
     * Returns the value the field should hold and, on a real change, marks the task DIRTY_FROM_DB
     * and isDirty. A change means the references differ and the new value is null or not equal to
     * the old one. Examples: old "Open" and new "Open" as a distinct String give no change and
     * return the old reference; old "Open" and new null is a change; old null and new null is not.
     */
    private <T> T trackChange(final T oldValue, final T aNewValue) {
        boolean isChanged = aNewValue != oldValue && (aNewValue == null || !aNewValue.equals(oldValue));
        if (isChanged) {
            // The state is overwritten whatever it was, so an object read from Salesforce or never
            // loaded also becomes DIRTY_FROM_DB.
            persistence = Persistence.DIRTY_FROM_DB;
            isDirty = true;
        }
        else {
            return oldValue;
        }
        return aNewValue;
    }

    /**
     * Projection passed to queryByUser in loadFromDatabase; each name read there with
     * getColumnIndexOrThrow must appear here, or the read throws IllegalArgumentException.
     * user_id, system_mod_stamp and sync_errors are not fetched.
     */
    public static final String[] columns = new String[] {
        "_id",
        "dirty",
        "is_own",
        "is_deleted",
        "is_created_in_app",
        TaskContract.COLUMN_NAME_WHO_ID,
        TaskContract.COLUMN_NAME_ACCOUNT_ID,
        TaskContract.COLUMN_NAME_WHAT_ID,
        TaskContract.COLUMN_NAME_SUBJECT,
        TaskContract.COLUMN_NAME_DESCRIPTION,
        TaskContract.COLUMN_NAME_STATUS,
        TaskContract.COLUMN_NAME_REMINDER_DATE_TIME,
        TaskContract.COLUMN_NAME_IS_REMINDER_SET,
        TaskContract.COLUMN_NAME_ACTIVITY_DATE,
        TaskContract.COLUMN_NAME_IS_CLOSED,

        TaskContract.COLUMN_NAME_CALL_TYPE,
        TaskContract.COLUMN_NAME_CALL_DURATION_IN_SECONDS,
        TaskContract.COLUMN_NAME_CALL_DISPOSITION,
        TaskContract.COLUMN_NAME_ALARM_ID
    };

    /**
     * Created in the constructor and reset in place; setWho and setAccount can replace these
     * objects.
     */
    private Person who;
    /**
     * Salesforce id of the linked person; the find methods filter on the matching column.
     */
    private String whoId;
    private Account account;
    private String accountId;
    private String whatId;
    private String subject;
    private String description;
    private String status;
    private DateTime reminderDateTime;
    private boolean isReminderSet;
    /**
     * Kept as epoch millis in the table; a null value makes the task undated for the find methods.
     */
    private DateTime activityDate;
    private boolean isClosed;
    private String callType;
    /**
     * Boxed so that a missing duration stays null rather than zero.
     */
    private Integer callDurationInSeconds;
    private String callDisposition;
    /**
     * Local-only: it is neither read from nor written to Salesforce JSON.
     */
    private Integer alarmId;

    public Person getWho() {
        return who;
    }

    /**
     * Whether the person counts as changed depends on Person's equals; an equal but distinct
     * object keeps the old reference.
     */
    public void setWho(final Person who) {
        this.who = trackChange(this.who, who);
    }

    public String getWhoId() {
        return whoId;
    }

    public void setWhoId(final String whoId) {
        this.whoId = trackChange(this.whoId, whoId);
    }

    public void setAccount(final Account account) {
        this.account = trackChange(this.account, account);
    }

    public void setAccountId(final String accountId) {
        this.accountId = trackChange(this.accountId, accountId);
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(final String aSubject) {
        this.subject = trackChange(this.subject, aSubject);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String aDescription) {
        this.description = trackChange(this.description, aDescription);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(final String aStatus) {
        this.status = trackChange(this.status, aStatus);
    }

    public DateTime getReminderDateTime() {
        return reminderDateTime;
    }

    public void setReminderDateTime(final DateTime aReminderDateTime) {
        this.reminderDateTime = trackChange(this.reminderDateTime, aReminderDateTime);
    }

    public boolean isReminderSet() {
        return isReminderSet;
    }

    public void setReminderSet(final boolean isReminderSet) {
        this.isReminderSet = trackChange(this.isReminderSet, isReminderSet);
    }

    public DateTime getActivityDate() {
        return activityDate;
    }

    public void setActivityDate(final DateTime anActivityDate) {
        this.activityDate = trackChange(this.activityDate, anActivityDate);
    }

    public boolean isClosed() {
        return isClosed;
    }

    public void setClosed(final boolean isClosed) {
        this.isClosed = trackChange(this.isClosed, isClosed);
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(final String aCallType) {
        this.callType = trackChange(this.callType, aCallType);
    }

    public String getCallDisposition() {
        return callDisposition;
    }

    public void setCallDisposition(final String aCallDisposition) {
        this.callDisposition = trackChange(this.callDisposition, aCallDisposition);
    }

    public Integer getCallDurationInSeconds() {
        return callDurationInSeconds;
    }

    public void setCallDurationInSeconds(final Integer aCallDurationInSeconds) {
        this.callDurationInSeconds = trackChange(this.callDurationInSeconds, aCallDurationInSeconds);
    }

    /**
     * Assigns directly without trackChange, so changing the alarm leaves isDirty and the
     * persistence state as they were.
     */
    public void setAlarmId(final Integer alarmId) {
        this.alarmId = alarmId;
    }

    public Integer getAlarmId() {
        return alarmId;
    }

    @Override
    public String toString() {
        // Appends the task fields to the inherited description with SLF4J placeholders filled in
        // order; writeSalesforceUpdate logs this at debug level.
        return super.toString() + MessageFormatter.arrayFormat("whoId={} accountId={} whatId={} subject={} description={} status={} reminderDateTime={} isReminderSet={} activityDate={} isClosed={} callType={} callDurationInSeconds={} callDisposition={} alarmId={}",
                                       new Object[]{whoId, accountId, whatId, subject, description, status, reminderDateTime, isReminderSet(), activityDate, isClosed(), callType, callDurationInSeconds, callDisposition, alarmId}).getMessage();
    }
}
