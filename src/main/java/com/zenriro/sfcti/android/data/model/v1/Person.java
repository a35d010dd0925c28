/*
 * Holds one contact or lead for a user and moves it between three forms: a JSON record read by
 * parseFromSalesforce, a JSON update written by writeSalesforceUpdate, and a row of the persons
 * table written by save and read by load. The inherited persistence state ties these together:
 * parse and load clear a used instance first, a successful parse ends in UPDATE_FROM_SALESFORCE,
 * load ends in LOADED_FROM_DB or NOT_FOUND_IN_DB, and only LOADED_FROM_DB may be serialized as an
 * update. The id prefix "003" or "00Q" selects CONTACT or LEAD; ids with neither prefix are
 * rejected by parse, typed from the stored column by load and removed from the table by save when
 * marked deleted. A nested Account travels with the person through parse, load and save, and its
 * phone ends the list from buildPhoneList. findByPhoneNumbers is a static lookup that scans stored
 * persons and filters them in memory by number.
 */
package com.zenriro.sfcti.android.data.model.v1;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.PhoneNumberUtils;
import android.util.JsonReader;
import android.util.JsonWriter;

import com.google.common.collect.Lists;
import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.ubersync.UserContext;
import com.zenriro.sfcti.android.utils.PhoneUtils;

import java.io.IOException;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.MessageFormatter;

/**
 * id, userId, isDeleted, isDirty, isOwn, isCreatedInApp, persistence and DATE_FORMATTER are
 * inherited, while every field declared below must be cleared in reset; a new field here also
 * needs its line in reset, save, load and toString to survive a round trip.
 */
public class Person extends Entity {
    private static final Logger log = LoggerFactory.getLogger(Person.class.getSimpleName());
    /**
     * Projection for queryByUser in save and load; load fetches each of these by name with
     * getColumnIndexOrThrow, so dropping a name that load reads makes it throw
     * IllegalArgumentException. user_id is written by save but not listed, as queryByUser is given
     * the user id separately.
     */
    public static final String[] columns = new String[]{
            "_id",
            "is_deleted",
            "dirty",
            "is_created_in_app",
            "type",
            "stub",
            "account_id",
            "assistant_name",
            "assistant_phone",
            "salutation",
            "first_name",
            "last_name",
            "name",
            "description",
            "birthdate",
            "company",
            "department",
            "title",
            "email",
            "home_phone",
            "mobile_phone",
            "other_phone",
            "phone",
            "fax",
            "is_own"
    };

    /**
     * Null until parse or load sets it; save writes type.code for every non-deleted person, so
     * saving one with no type throws NullPointerException.
     */
    private Person.PersonType type;
    /**
     * A stub row holds only id, name, type and the base flags, and save never lets a stub replace
     * a row that already exists.
     */
    private boolean stub;
    /**
     * Never null: set in the constructor and replaced by a fresh Account on reset, then filled in
     * place by parse from a nested Account object or by load from accountId.
     */
    private Account account;
    private String accountId;
    private String assistantName;
    private String assistantPhone;
    private String salutation;
    private String firstName;
    private String lastName;
    private String name;
    private String description;
    private DateTime birthdate;
    private String company;
    private String department;
    private String title;
    private String email;
    private String homePhone;
    private String mobilePhone;
    private String otherPhone;
    private String phone;
    private String fax;
    /**
     * Supplies the user id written to and filtered on in the persons table, and is passed to each
     * new Account.
     */
    private final UserContext context;

    public Person(UserContext context) {
        super(context);
        this.context = context;
        this.account = new Account(context);
    }

    /**
     * Reads one JSON object whose start the reader is positioned at, consuming it through
     * endObject. Keys match case-insensitively and unknown ones are skipped; a JSON null in any
     * string field makes nextString throw IllegalStateException. userId and stub come from the
     * arguments, not the JSON, and isOwn changes only when ownerId is non-null and an OwnerId key
     * is present.
     */
    public void parseFromSalesforce(JsonReader reader, long userId, boolean stub, String ownerId) throws IOException {
        // A used instance is cleared first so fields absent from this JSON do not keep values of
        // the previous record; a fresh instance is EMPTY and skips this.
        if (this.persistence != Persistence.EMPTY) {
            this.reset();
        }

        this.userId = userId;
        this.stub = stub;
        reader.beginObject();

        while(reader.hasNext()) {
            String key = reader.nextName();
            if ("Id".equalsIgnoreCase(key)) {
                this.id = reader.nextString();
                // The prefix alone picks the type: "003abc" becomes CONTACT, "00Qabc" LEAD, and
                // any other id throws, leaving the reader mid-object and this instance partly
                // filled.
                if (this.id.startsWith("003")) {
                    this.type = PersonType.CONTACT;
                } else if (this.id.startsWith("00Q")) {
                    this.type = PersonType.LEAD;
                } else {
                    throw new IllegalStateException("Not valid client ID " + this.id);
                }
            } else if ("IsDeleted".equalsIgnoreCase(key)) {
                this.isDeleted = reader.nextBoolean();
            } else if ("OwnerId".equalsIgnoreCase(key)) {
                // isOwn is true only when the record's OwnerId equals the given ownerId exactly;
                // without an ownerId the value must still be consumed to keep the reader aligned
                // with the next key.
                if (ownerId != null) {
                    this.isOwn = ownerId.equals(reader.nextString());
                } else {
                    reader.skipValue();
                }
            } else if ("Account".equalsIgnoreCase(key)) {
                // The nested object is read into the Account instance already held in account,
                // with stub false and the same userId and ownerId.
                this.account.readFromJson(reader, userId, false, ownerId);
            } else if ("AccountId".equalsIgnoreCase(key)) {
                this.accountId = reader.nextString();
            } else if ("AssistantName".equalsIgnoreCase(key)) {
                this.assistantName = reader.nextString();
            } else if ("AssistantPhone".equalsIgnoreCase(key)) {
                this.assistantPhone = reader.nextString();
            } else if ("Salutation".equalsIgnoreCase(key)) {
                this.salutation = reader.nextString();
            } else if ("FirstName".equalsIgnoreCase(key)) {
                this.firstName = reader.nextString();
            } else if ("LastName".equalsIgnoreCase(key)) {
                this.lastName = reader.nextString();
            } else if ("Name".equalsIgnoreCase(key)) {
                this.name = reader.nextString();
            } else if ("Description".equalsIgnoreCase(key)) {
                this.description = reader.nextString();
            } else if ("Birthdate".equalsIgnoreCase(key)) {
                // Uses the inherited DATE_FORMATTER; text it cannot parse makes Joda throw
                // IllegalArgumentException.
                this.birthdate = DATE_FORMATTER.parseDateTime(reader.nextString());
            } else if ("Company".equalsIgnoreCase(key)) {
                this.company = reader.nextString();
            } else if ("Department".equalsIgnoreCase(key)) {
                this.department = reader.nextString();
            } else if ("Title".equalsIgnoreCase(key)) {
                this.title = reader.nextString();
            } else if ("Email".equalsIgnoreCase(key)) {
                this.email = reader.nextString();
            } else if ("HomePhone".equalsIgnoreCase(key)) {
                this.homePhone = reader.nextString();
            } else if ("MobilePhone".equalsIgnoreCase(key)) {
                this.mobilePhone = reader.nextString();
            } else if ("OtherPhone".equalsIgnoreCase(key)) {
                this.otherPhone = reader.nextString();
            } else if ("Phone".equalsIgnoreCase(key)) {
                this.phone = reader.nextString();
            } else if ("Fax".equalsIgnoreCase(key)) {
                this.fax = reader.nextString();
            } else {
                // skipValue consumes a whole object or array as well, so unexpected nested values
                // do not break the loop.
                reader.skipValue();
            }
        }

        reader.endObject();
        // Parsed data is not LOADED_FROM_DB, so writeSalesforceUpdate refuses this instance until
        // the person has been saved and loaded again.
        this.persistence = Persistence.UPDATE_FROM_SALESFORCE;
    }

    /**
     * Serializes the stored state as one JSON object for upload. It always carries "!type" and the
     * id, keyed "$Id" for records created in the app and "Id" otherwise; a deleted record adds
     * only IsDeleted, while a live one adds the fields of its type.
     */
    public void writeSalesforceUpdate(JsonWriter writer) throws IOException {
        log.debug("toSalesforceUpdate {}", this.toString());
        // Precondition: load must have found the row; instances that are EMPTY, NOT_FOUND_IN_DB or
        // just parsed throw IllegalStateException.
        if (this.persistence != Persistence.LOADED_FROM_DB) {
            throw new IllegalStateException("Only Persistence.LOADED_FROM_DB entities can be serialized as update");
        } else {
            writer.beginObject();
            // Any type other than CONTACT, including null, is labeled Lead.
            this.writeString(writer, "!type", PersonType.CONTACT.equals(this.type) ? "Contact" : "Lead");
            if (this.isCreatedInApp) {
                this.writeStringField(writer, "$Id", this.id);
            } else {
                this.writeStringField(writer, "Id", this.id);
            }

            if (this.isDeleted) {
                this.writeBoolean(writer, "IsDeleted", Boolean.TRUE);
            } else {
                // Contacts send AccountId, the assistant fields, Department, HomePhone, OtherPhone
                // and Birthdate; leads send Company instead. The ten fields after this branch go
                // out for both types.
                if (PersonType.CONTACT.equals(this.type)) {
                    this.writeString(writer, "AccountId", this.accountId);
                    this.writeString(writer, "AssistantName", this.assistantName);
                    this.writeString(writer, "AssistantPhone", this.assistantPhone);
                    this.writeString(writer, "Department", this.department);
                    this.writeString(writer, "HomePhone", this.homePhone);
                    this.writeString(writer, "OtherPhone", this.otherPhone);
                    this.writeDateFormatted(writer, "Birthdate", this.birthdate);
                } else {
                    this.writeString(writer, "Company", this.company);
                }

                this.writeString(writer, "Salutation", this.salutation);
                this.writeString(writer, "FirstName", this.firstName);
                this.writeString(writer, "LastName", this.lastName);
                this.writeString(writer, "Name", this.name);
                this.writeString(writer, "Description", this.description);
                this.writeString(writer, "Title", this.title);
                this.writeString(writer, "Email", this.email);
                this.writeString(writer, "MobilePhone", this.mobilePhone);
                this.writeString(writer, "Phone", this.phone);
                this.writeString(writer, "Fax", this.fax);
            }

            writer.endObject();
        }
    }

    /**
     * Writes this person to the persons table for the context's user, then its account when it has
     * one. The six columns put first go into every write; what follows depends on the deleted and
     * stub flags, checked in that order.
     */
    public void save(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("_id", this.id);
        values.put("dirty", this.isDirty);
        values.put("user_id", this.context.getUserId());
        values.put("is_deleted", this.isDeleted);
        values.put("is_own", this.isOwn);
        // last_name is NOT NULL in the persons table, so a missing last name is stored as an empty
        // string.
        values.put("last_name", this.lastName != null ? this.lastName : "");
        // Deleted records are split by id: an id with neither the "003" nor the "00Q" prefix, such
        // as "tmp1", has its row deleted, while "003abc" is written through the inherited save
        // with only the six base columns, is_deleted set. The account is not saved in either case.
        if (Boolean.TRUE.equals(this.isDeleted)) {
            if (!this.id.startsWith("003") && !this.id.startsWith("00Q")) {
                log.debug("Deleting temporary contact");
                db.delete("persons", "_id = ? ", new String[]{this.id});
            } else {
                log.debug("Marking contact as deleted");
                this.save(db, "persons", values);
            }
        } else {
            // A stub is written only when no row for this id and user exists; if one does, save
            // returns at once, leaving that row and the account untouched.
            if (this.stub) {
                Cursor cursor = this.queryByUser(db, "persons", columns, this.id, this.context.getUserId());

                try {
                    if (cursor.getCount() != 0) {
                        return;
                    }
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }

            // Every non-deleted write stores name, stub and the type code, so type must be set by
            // now.
            values.put("name", this.name);
            values.put("stub", this.stub);
            values.put("type", this.type.code);
            // Detail columns go in only for non-stub persons. A stub reaches this point only when
            // no row exists, so its other columns start null and is_created_in_app takes the table
            // default of 0.
            if (!this.stub) {
                values.put("is_created_in_app", this.isCreatedInApp);
                values.put("phone", this.phone);
                values.put("email", this.email);
                values.put("account_id", this.accountId);
                values.put("assistant_name", this.assistantName);
                values.put("assistant_phone", this.assistantPhone);
                values.put("salutation", this.salutation);
                values.put("first_name", this.firstName);
                values.put("last_name", this.lastName != null ? this.lastName : "");
                values.put("description", this.description);
                // Stored as epoch milliseconds, or SQL NULL when absent; load turns it back into a
                // DateTime with readDateTime.
                values.put("birthdate", this.birthdate != null ? this.birthdate.getMillis() : null);
                values.put("company", this.company);
                values.put("department", this.department);
                values.put("title", this.title);
                values.put("home_phone", this.homePhone);
                values.put("mobile_phone", this.mobilePhone);
                values.put("other_phone", this.otherPhone);
                values.put("fax", this.fax);
            }

            this.save(db, "persons", values);
            // An Account with no id, as after reset when no account data arrived, is not saved.
            if (this.account != null && this.account.getId() != null) {
                this.account.save(db);
            }
        }

    }

    /**
     * Loads the row for personId and the current user into this instance, then the linked account.
     * On a miss the instance stays reset except for the id and the NOT_FOUND_IN_DB state set
     * before the query.
     */
    public void load(SQLiteDatabase db, String personId) {
        if (this.persistence != Persistence.EMPTY) {
            this.reset();
        }

        this.persistence = Persistence.NOT_FOUND_IN_DB;
        this.id = personId;
        Cursor cursor = this.queryByUser(db, "persons", columns, personId, this.context.getUserId());

        try {
            // Only the first matching row is read.
            if (cursor.moveToNext()) {
                // Prefixed ids get their type from the id, as in parse, and skip
                // is_created_in_app, which keeps its reset value; other ids take both from the
                // row, where type 0 is CONTACT and any other value LEAD.
                if (personId.startsWith("003")) {
                    this.type = PersonType.CONTACT;
                } else if (personId.startsWith("00Q")) {
                    this.type = PersonType.LEAD;
                } else {
                    this.isCreatedInApp = cursor.getInt(cursor.getColumnIndexOrThrow("is_created_in_app")) != 0;
                    this.type = cursor.getInt(cursor.getColumnIndexOrThrow("type")) == 0 ? PersonType.CONTACT : PersonType.LEAD;
                }

                this.persistence = Persistence.LOADED_FROM_DB;
                this.accountId = cursor.getString(cursor.getColumnIndexOrThrow("account_id"));
                this.assistantName = cursor.getString(cursor.getColumnIndexOrThrow("assistant_name"));
                this.assistantPhone = cursor.getString(cursor.getColumnIndexOrThrow("assistant_phone"));
                this.salutation = cursor.getString(cursor.getColumnIndexOrThrow("salutation"));
                this.firstName = cursor.getString(cursor.getColumnIndexOrThrow("first_name"));
                this.lastName = cursor.getString(cursor.getColumnIndexOrThrow("last_name"));
                this.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                this.description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
                this.birthdate = this.readDateTime(cursor, cursor.getColumnIndexOrThrow("birthdate"));
                this.company = cursor.getString(cursor.getColumnIndexOrThrow("company"));
                this.department = cursor.getString(cursor.getColumnIndexOrThrow("department"));
                this.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                this.email = cursor.getString(cursor.getColumnIndexOrThrow("email"));
                this.homePhone = cursor.getString(cursor.getColumnIndexOrThrow("home_phone"));
                this.mobilePhone = cursor.getString(cursor.getColumnIndexOrThrow("mobile_phone"));
                this.otherPhone = cursor.getString(cursor.getColumnIndexOrThrow("other_phone"));
                this.phone = cursor.getString(cursor.getColumnIndexOrThrow("phone"));
                this.fax = cursor.getString(cursor.getColumnIndexOrThrow("fax"));
                this.stub = cursor.getInt(cursor.getColumnIndexOrThrow("stub")) != 0;
                this.isOwn = cursor.getInt(cursor.getColumnIndexOrThrow("is_own")) != 0;
                this.isDeleted = cursor.getInt(cursor.getColumnIndexOrThrow("is_deleted")) != 0;
                this.isDirty = cursor.getInt(cursor.getColumnIndexOrThrow("dirty")) != 0;
            }
        } finally {
            cursor.close();
        }

        // accountId is set only on a hit, so after a miss no account is loaded and account stays
        // the empty instance from reset.
        if (this.accountId != null) {
            this.account.load(db, this.accountId);
        }

    }

    /**
     * Clears every field declared here along with the inherited ones. account is replaced, not
     * cleared, so an Account obtained earlier through getAccount keeps its data.
     */
    @Override
    public void reset() {
        super.reset();
        this.type = null;
        this.stub = false;
        this.account = new Account(this.context);
        this.accountId = null;
        this.assistantName = null;
        this.assistantPhone = null;
        this.salutation = null;
        this.firstName = null;
        this.lastName = null;
        this.name = null;
        this.description = null;
        this.birthdate = null;
        this.company = null;
        this.department = null;
        this.title = null;
        this.email = null;
        this.homePhone = null;
        this.mobilePhone = null;
        this.otherPhone = null;
        this.phone = null;
        this.fax = null;
    }

    /**
     * Returns the non-deleted persons whose stored numbers match any of the given numbers,
     * or null when no number is given or no person is stored.
     */
    public static Cursor findByPhoneNumbers(SQLiteDatabase db, String phone, String mobilePhone, String homePhone, String otherPhone, String accountPhone) {
        MatrixCursor resultCursor;
        if (phone == null && mobilePhone == null && homePhone == null && otherPhone == null && accountPhone == null) {
            resultCursor = null;
        } else {
            // Reads every non-deleted person, across all users since there is no user_id
            // condition, with the linked account's name and phone; the LEFT JOIN keeps persons
            // without an account, giving them null account columns. Rows come sorted by last then
            // first name ignoring case, and the filter below keeps that order.
            Cursor cursor = db.rawQuery("SELECT  p._id ,  p.user_id ,  p.type ,  p.name ,  p.first_name ,  p.last_name ,  p.company ,  p.phone ,  p.home_phone ,  p.mobile_phone ,  p.other_phone ,  p.is_own ,  a._id AccountId ,  a.name AccountName ,  a.phone AccountPhone  FROM persons p  LEFT JOIN accounts a  ON p.account_id = AccountId  WHERE p.is_deleted = 0  ORDER BY p.last_name COLLATE NOCASE ASC , first_name COLLATE NOCASE ASC ", null);
            if (cursor == null) {
                resultCursor = null;
            } else if (cursor.getCount() == 0) {
                cursor.close();
                resultCursor = null;
            } else {
                // Same columns as the query minus AccountId. When rows exist but none match, this
                // empty cursor is returned rather than null.
                resultCursor = new MatrixCursor(new String[]{"_id", "user_id", "type", "name", "first_name", "last_name", "company", "phone", "home_phone", "mobile_phone", "other_phone", "is_own", "AccountName", "AccountPhone"});
                try {
                    while (cursor.moveToNext()) {
                        String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                        Long userId = cursor.getLong(cursor.getColumnIndexOrThrow("user_id"));
                        Integer type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                        String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                        String firstName = cursor.getString(cursor.getColumnIndexOrThrow("first_name"));
                        String lastName = cursor.getString(cursor.getColumnIndexOrThrow("last_name"));
                        String company = cursor.getString(cursor.getColumnIndexOrThrow("company"));
                        String personPhone = cursor.getString(cursor.getColumnIndexOrThrow("phone"));
                        String personHomePhone = cursor.getString(cursor.getColumnIndexOrThrow("home_phone"));
                        String personMobilePhone = cursor.getString(cursor.getColumnIndexOrThrow("mobile_phone"));
                        String personOtherPhone = cursor.getString(cursor.getColumnIndexOrThrow("other_phone"));
                        Integer isOwn = cursor.getInt(cursor.getColumnIndexOrThrow("is_own"));
                        String accountName = cursor.getString(cursor.getColumnIndexOrThrow("AccountName"));
                        String personAccountPhone = cursor.getString(cursor.getColumnIndexOrThrow("AccountPhone"));
                        // Stored and search numbers both pass through PhoneUtils.normalizeNumber
                        // before comparing; a null search number skips its check entirely.
                        String normalizedPhone = personPhone == null ? null : PhoneUtils.normalizeNumber(personPhone);
                        String normalizedHomePhone = personHomePhone == null ? null : PhoneUtils.normalizeNumber(personHomePhone);
                        String normalizedMobilePhone = personMobilePhone == null ? null : PhoneUtils.normalizeNumber(personMobilePhone);
                        String normalizedOtherPhone = personOtherPhone == null ? null : PhoneUtils.normalizeNumber(personOtherPhone);
                        String normalizedAccountPhone = personAccountPhone == null ? null : PhoneUtils.normalizeNumber(personAccountPhone);
                        String searchPhone = phone == null ? null : PhoneUtils.normalizeNumber(phone);
                        String searchMobilePhone = mobilePhone == null ? null : PhoneUtils.normalizeNumber(mobilePhone);
                        String searchHomePhone = homePhone == null ? null : PhoneUtils.normalizeNumber(homePhone);
                        String searchOtherPhone = otherPhone == null ? null : PhoneUtils.normalizeNumber(otherPhone);
                        String searchAccountPhone = accountPhone == null ? null : PhoneUtils.normalizeNumber(accountPhone);
                        // Each search number is compared only with the stored number of the same
                        // kind: phone with phone, mobile with mobile, and accountPhone with the
                        // account's phone. With only mobilePhone given, a row holding that number
                        // in its phone column is not returned. PhoneNumberUtils.compare judges
                        // whether two numbers are equal enough for caller ID, so formatting
                        // differences can still match.
                        if (searchPhone != null && PhoneNumberUtils.compare(searchPhone, normalizedPhone)
                                || searchHomePhone != null && PhoneNumberUtils.compare(searchHomePhone, normalizedHomePhone)
                                || searchMobilePhone != null && PhoneNumberUtils.compare(searchMobilePhone, normalizedMobilePhone)
                                || searchOtherPhone != null && PhoneNumberUtils.compare(searchOtherPhone, normalizedOtherPhone)
                                || searchAccountPhone != null && PhoneNumberUtils.compare(searchAccountPhone, normalizedAccountPhone)) {
                            resultCursor.addRow(new Object[]{id, userId, type, name, firstName, lastName, company, personPhone, personHomePhone, personMobilePhone, personOtherPhone, isOwn, accountName, personAccountPhone});
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return resultCursor;
    }

    /**
     * Lists the person's numbers as [label, number] pairs in fixed order: phone, mobile, home,
     * other, then the account's phone. Null numbers are skipped, so a person with only a mobile
     * number and an account phone gives two pairs, and one with no numbers an empty list. Labels
     * come from string resources of the given Context.
     */
    public PhoneList buildPhoneList(Context context) {
        PhoneList phoneList = new PhoneList();
        if (this.getPhone() != null) {
            phoneList.add(Lists.newArrayList(new String[]{context.getString(R.string.person_phone_header), this.getPhone()}));
        }

        if (this.getMobilePhone() != null) {
            phoneList.add(Lists.newArrayList(new String[]{context.getString(R.string.person_mobile_phone_header), this.getMobilePhone()}));
        }

        if (this.getHomePhone() != null) {
            phoneList.add(Lists.newArrayList(new String[]{context.getString(R.string.person_home_phone_header), this.getHomePhone()}));
        }

        if (this.getOtherPhone() != null) {
            phoneList.add(Lists.newArrayList(new String[]{context.getString(R.string.person_other_phone_header), this.getOtherPhone()}));
        }

        if (this.account != null && this.account.getPhone() != null) {
            phoneList.add(Lists.newArrayList(new String[]{context.getString(R.string.person_account_phone_header), this.account.getPhone()}));
        }

        return phoneList;
    }

    public Person.PersonType getType() {
        return this.type;
    }

    public void setType(Person.PersonType type) {
        this.type = type;
    }

    public Account getAccount() {
        return this.account;
    }

    public String getAccountId() {
        return this.accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getSalutation() {
        return this.salutation;
    }

    public void setSalutation(String salutation) {
        this.salutation = salutation;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return this.lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * A lead's company; contacts have none and take their account's name.
     */
    public String getAccountName() {
        return this.company;
    }

    /**
     * A record is owned when it has an owner: the signed-in user for records made in the app.
     */
    public void setOwnerId(String ownerId) {
        // Only whether ownerId is null matters; the id itself is neither compared nor kept.
        this.isOwn = ownerId != null;
    }

    /**
     * A visible record is one that is not deleted.
     */
    public void setVisible(boolean visible) {
        this.isDeleted = !visible;
    }

    public String getCompany() {
        return this.company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getHomePhone() {
        return this.homePhone;
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }

    public String getMobilePhone() {
        return this.mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getOtherPhone() {
        return this.otherPhone;
    }

    public void setOtherPhone(String otherPhone) {
        this.otherPhone = otherPhone;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFax() {
        return this.fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    @Override
    public String toString() {
        // Used by the debug log in writeSalesforceUpdate. The twenty placeholders are filled in
        // order from the array, so a new field needs a placeholder and a value at the same
        // position.
        return super.toString() + MessageFormatter.arrayFormat("personType={} isStub={} accountId={} assistantName={} assistantPhone={} salutation={} firstName={} lastName={} name={} description={} birthDate={} company={} department={} title={} email={} homePhone={} mobilePhone={} otherPhone={} phone={} fax={}", new Object[]{this.type, this.stub, this.accountId, this.assistantName, this.assistantPhone, this.salutation, this.firstName, this.lastName, this.name, this.description, this.birthdate, this.company, this.department, this.title, this.email, this.homePhone, this.mobilePhone, this.otherPhone, this.phone, this.fax}).getMessage();
    }

    /**
     * code is what save stores in the type column; load reads 0 back as CONTACT and any other
     * number as LEAD.
     */
    public static enum PersonType {
        CONTACT(0),
        LEAD(1);

        int code;

        private PersonType(int code) {
            this.code = code;
        }
    }
}
