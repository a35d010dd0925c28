/*
 * Base class for synced records that belong to one user. It holds the shared flags, the JSON write
 * helpers, the cursor date readers and the save logic. A subclass fills its fields, sets
 * persistence, and passes its row values to save, which turns persistence into an insert, an
 * update, a guarded merge or nothing. save and updateId match rows by the context's user id and
 * _id.
 */
package com.zenriro.sfcti.android.data.model.v1;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.JsonWriter;

import com.google.common.base.Preconditions;
import com.zenriro.sfcti.android.ubersync.UserContext;

import java.io.IOException;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.MessageFormatter;

@SuppressWarnings("UnusedDeclaration")
public abstract class Entity {

	/**
	 * Tells save how to write: LOCAL_NEW inserts, DIRTY_FROM_DB updates, LOADED_FROM_DB writes
	 * nothing, and UPDATE_FROM_SALESFORCE merges. EMPTY and NOT_FOUND_IN_DB make save throw.
	 */
	public enum Persistence {
		EMPTY, //
		UPDATE_FROM_SALESFORCE, //
		LOCAL_NEW, //
		LOADED_FROM_DB, //
		DIRTY_FROM_DB, //
		NOT_FOUND_IN_DB
	}

	private static final Logger LOG= LoggerFactory.getLogger(Entity.class.getSimpleName());

	protected static final DateTimeFormatter DATE_FORMATTER= DateTimeFormat.forPattern("yyyy-MM-dd").withZoneUTC();

	protected static final DateTimeFormatter DATE_TIME_FORMATTER= ISODateTimeFormat.dateTime();

	/**
	 * user_id value that owns this object
	 */
	protected long userId;

	/**
	 * Entity ID
	 */
	protected String id;

	/**
	 * whether this object belongs to the local users
	 */
	protected boolean isOwn;

	/**
	 * whether this object has local changes that have not been pushed
	 * to the server yet.
	 */
	protected boolean isDirty;

	/**
	 * whether this object has been deleted
	 */
	protected boolean isDeleted;

	/**
	 * whether this object has been created within the app
	 */
	protected boolean isCreatedInApp;

	/**
	 * used to determine how the save operation should be executed
	 */
	protected Persistence persistence= Persistence.EMPTY;

	/**
	 * backpointer to context
	 */
	protected final UserContext context;

	public Entity(UserContext ctx) {
		// Rejects a null context at once, since save and updateId read the user id from it.
		context= Preconditions.checkNotNull(ctx);
	}

	public Persistence getPersistence() {
		return persistence;
	}

	public void setPersistence(Persistence persistence) {
		this.persistence= persistence;
	}

	public String getId() {
		return id;
	}

	public void setId(final String id) {
		this.id= id;
	}

	public void setUserId(long userId) {
		this.userId= userId;
	}

	public boolean isOwn() {
		return isOwn;
	}

	public void setOwn(boolean own) {
		isOwn= own;
	}

	public void setDirty(boolean dirty) {
		this.isDirty= dirty;
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	public void setDeleted(final boolean deleted) {
		isDeleted= deleted;
	}

	public void setCreatedInApp(final boolean createdInApp) {
		isCreatedInApp= createdInApp;
	}

	/**
	 * Subclasses override this to clear their own fields and call super, as Account does.
	 */
	protected void reset() {
		persistence= Persistence.EMPTY;
		id= null;
		isOwn= false;
		isDirty= false;
		isDeleted= false;
		isCreatedInApp= false;
	}

	protected static void writeStringField(final JsonWriter writer, String key, String value) throws IOException {
		// A value starting with "$" moves the marker onto the key. For example, key Name with
		// value "$abc" writes "$Name": "abc". A null value is written under the plain key.
		if (value != null && value.startsWith("$")) {
			writer.name("$" + key);
			writer.value(value.substring(1));
		} else {
			writer.name(key);
			writer.value(value);
		}
	}

	protected static void writeString(final JsonWriter writer, final String key, final String value) throws IOException {
		writer.name(key);
		writer.value(value);
	}

	protected static void writeInteger(final JsonWriter writer, final String key, final Integer value) throws IOException {
		writer.name(key);
		writer.value(value);
	}

	/**
	 * value must not be null, since it is unboxed.
	 */
	protected static void writeBoolean(final JsonWriter writer, final String key, final Boolean value) throws IOException {
		writer.name(key);
		writer.value(value.booleanValue());
	}

	protected static DateTime readDateTime(final Cursor cursor, final int columnIndex) {
		// Reads epoch milliseconds as a UTC DateTime, and a SQL NULL gives null.
		// readDateTimeMillis does the same but keeps the default zone.
		return cursor.isNull(columnIndex) ? null : new DateTime().withZone(DateTimeZone.UTC).withMillis(cursor.getLong(columnIndex));
	}

	protected static void writeDateFormatted(final JsonWriter writer, final String key, final DateTime value) throws IOException {
		writer.name(key);
		if (value == null) {
			writer.nullValue();
		} else {
			// Only the UTC calendar day is written, so the time of day is dropped.
			writer.value(DATE_FORMATTER.print(value));
		}
	}

	protected static DateTime readDateTimeMillis(final Cursor cursor, final int columnIndex) {
		return cursor.isNull(columnIndex) ? null : new DateTime().withMillis(cursor.getLong(columnIndex));
	}

	protected static void writeDateTime(final JsonWriter writer, final String key, final DateTime value) throws IOException {
		writer.name(key);
		if (value == null) {
			writer.nullValue();
		} else {
			writer.value(DATE_TIME_FORMATTER.print(value));
		}
	}

	protected static Cursor queryByUser(final SQLiteDatabase db, final String table, final String[] projection, final
			String id, final long userId) {
		// The limit of "1" returns at most one row.
		return db.query(table, projection, "user_id = ? AND _id = ? ", new String[] { String.valueOf
				(userId), id }, null, null, null, "1");
	}

	protected void save(final SQLiteDatabase db, final String table, final ContentValues cv) {
		LOG.debug("Saving {} id: {} persistence: {}", this.getClass().getSimpleName(), id, persistence);

		if (id == null) {
			throw new IllegalStateException("id is null");
		}

		if (persistence == Persistence.LOCAL_NEW) {
			// insertOrThrow raises SQLException if the row already exists.
			db.insertOrThrow(table, null, cv);
		} else if (persistence == Persistence.DIRTY_FROM_DB) {
			int rows = db.update(table, cv, "user_id = ? AND _id = ? ", new String[] { String.valueOf
					(context.getUserId()), id });
			// Zero rows means the stored row is gone, so it throws instead of losing the change
			// silently.
			if (rows != 1) {
				throw new IllegalStateException("Object has been deleted");
			}
		} else if (persistence == Persistence.LOADED_FROM_DB) {
			// unchanged since loading: nothing to write
		} else if (persistence == Persistence.UPDATE_FROM_SALESFORCE) {
			boolean found= false;
			boolean dirty= false;
			// The stored dirty flag is read first so a Salesforce copy never overwrites unpushed
			// local edits. Any value other than 1 counts as clean.
			Cursor c= db.query(table, new String[] { "dirty" }, "user_id = ? AND _id = ? ", new String[]
					{ String.valueOf(context.getUserId()), id }, null, null, null);
			try {
				if (c.moveToNext()) {
					found= true;
					dirty= c.getInt(0) == 1;
				}
			} finally {
				c.close();
			}

			if (!found) {
				db.insertOrThrow(table, null, cv);
			} else if (dirty) {
				LOG.debug("Not updating dirty object: {}", id);
			} else {
				// The dirty = 0 condition rechecks the flag at write time. If the row turned dirty
				// after the query, zero rows are updated and this throws.
				int rows= db.update(table, cv, "user_id = ? AND _id = ?  AND dirty = 0 ",
						new String[] { String.valueOf(context.getUserId()), id });
				if (rows != 1) {
					throw new IllegalStateException("object not dirty yet not updated");
				}
			}
		} else {
			// This branch is reached for EMPTY and NOT_FOUND_IN_DB.
			throw new IllegalStateException("Persistence." + persistence + " state cannot be saved");
		}
	}

	/**
	 * Renames the row to newId and clears its dirty and is_created_in_app flags: the record is now
	 * the org's, and later changes go out under "Id". It matches the current user's row only, and
	 * the table is chosen from the prefix of newId. A miss is only logged.
	 */
	public void updateId(final SQLiteDatabase db, final String newId) {
		if (newId == null) {
			throw new IllegalStateException("id is null");
		}
		final ContentValues values= new ContentValues();
		// The WHERE clause still uses the old id field, which this method leaves unchanged.
		values.put("_id", newId);
		values.put("dirty", 0);
		values.put("is_created_in_app", 0);
		// ids starting with "00Q" or "003" are stored in the persons table, all others in tasks
		final int rows = db.update(!newId.startsWith("00Q") &&
				!newId.startsWith("003") ? "tasks" : "persons",
				values, "user_id = ? AND _id = ? ", new String[] { String.valueOf
						(context.getUserId()), id });
		if (rows != 1) {
			LOG.debug("Could not update id: {} newId: {}", id, newId);
		}
	}

	@Override
	public String toString() {
		// Subclasses append their own fields to this text, as Account does.
		return MessageFormatter.arrayFormat("userId={} id={} persistence={} isOwn={} isDirty={} isDeleted={} isCreatedInApp={} ",
				new Object[] { userId, id, persistence, isOwn, isDirty, isDeleted, isCreatedInApp }).getMessage();
	}
}
