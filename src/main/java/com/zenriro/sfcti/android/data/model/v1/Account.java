/*
 * Maps one Salesforce account between JSON, an in-memory object and the accounts table.
 * readFromJson or load fills the fields and sets persistence, which Entity.save later reads to
 * choose between insert, update and skip. Both fill methods call reset first unless the object is
 * still EMPTY, so one instance can be refilled without carrying over old values.
 */
package com.zenriro.sfcti.android.data.model.v1;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.JsonReader;

import com.zenriro.sfcti.android.ubersync.UserContext;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.MessageFormatter;

public class Account extends Entity {

	private static final Logger LOG = LoggerFactory.getLogger(Account.class
			.getSimpleName());

	public static final String[] PROJECTION = { "_id", //
			"is_own", //
			"is_deleted", //
			"dirty", //
			"name", //
			"phone", //
	};

	private String name;
	private String phone;

	public Account(final UserContext context) {
		super(context);
	}

	/**
	 * Id, Name and Phone are matched ignoring case, and any other key is skipped. The result is
	 * marked UPDATE_FROM_SALESFORCE, so save merges it without overwriting a locally dirty row.
	 */
	public void readFromJson(final JsonReader reader, final long userId,
			final boolean isOwn, final String userSalesforceId)
			throws IOException {

		if (persistence != Persistence.EMPTY) {
			reset();
		}

		this.userId = userId;
		this.isOwn = isOwn;

		reader.beginObject();
		while (reader.hasNext()) {
			final String key = reader.nextName();
			if ("Id".equalsIgnoreCase(key)) {
				id = reader.nextString();
			} else if ("Name".equalsIgnoreCase(key)) {
				name = reader.nextString();
			} else if ("Phone".equalsIgnoreCase(key)) {
				phone = reader.nextString();
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();

		persistence = Persistence.UPDATE_FROM_SALESFORCE;
	}

	/**
	 * A deleted account is removed by the context's user id rather than the userId field.
	 * Otherwise the row goes to Entity.save, which picks insert or update from persistence and
	 * throws when id is null.
	 */
	public void save(final SQLiteDatabase db) {
		if (Boolean.TRUE.equals(isDeleted)) {
			db.delete("accounts", "user_id = ? AND _id = ? ", new String[] {
					String.valueOf(context.getUserId()), id });
		} else {
			final ContentValues cv = new ContentValues();

			cv.put("_id", id);
			cv.put("is_deleted", isDeleted);
			cv.put("user_id", context.getUserId());
			cv.put("is_own", isOwn);
			cv.put("name", name);
			cv.put("phone", phone);
			cv.put("dirty", isDirty);
			save(db, "accounts", cv);
		}
	}

	public void load(final SQLiteDatabase db, final String id) {
		if (persistence != Persistence.EMPTY) {
			reset();
		}

		// This stays NOT_FOUND_IN_DB when no row matches, and Entity.save throws for that state,
		// so a missing account can't be saved until persistence is changed.
		persistence = Persistence.NOT_FOUND_IN_DB;

		this.id = id;

		final Cursor c = queryByUser(db, "accounts", PROJECTION, id,
				context.getUserId());
		try {
			if (c.moveToNext()) {
				persistence = Persistence.LOADED_FROM_DB;
				name = c.getString(c.getColumnIndexOrThrow("name"));
				phone = c.getString(c.getColumnIndexOrThrow("phone"));
				isOwn = c.getInt(c.getColumnIndexOrThrow("is_own")) != 0;
				isDeleted = c.getInt(c
						.getColumnIndexOrThrow("is_deleted")) != 0;
				isDirty = c.getInt(c.getColumnIndexOrThrow("dirty")) != 0;
			}
		} finally {
			c.close();
		}
	}

	/**
	 * Lists the rows not marked deleted for every user, sorted by name ignoring case.
	 */
	public static Cursor queryAll(final SQLiteDatabase db) {
		return db
				.rawQuery(
						"SELECT * FROM accounts"
								+ " WHERE is_deleted = 0 " + " ORDER BY "
								+ "name" + " COLLATE NOCASE ASC ", null);
	}

	/**
	 * Exact match under SQLite's default case-sensitive comparison, with no user filter.
	 */
	public static Cursor queryByName(final SQLiteDatabase db, String name) {
		return db
				.rawQuery(
						"SELECT * FROM accounts"
								+ " WHERE is_deleted = 0 " + " AND "
								+ "name" + " = ? ",
						new String[] { name });
	}

	/**
	 * Clears the account fields as well as the shared state, so a refill leaves no stale name or
	 * phone behind.
	 */
	@Override
	protected void reset() {
		super.reset();
		name = null;
		phone = null;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	@Override
	public String toString() {
		return super.toString()
				+ MessageFormatter.arrayFormat("name={} phone={}",
						new Object[] { name, phone }).getMessage();
	}
}
