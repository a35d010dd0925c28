/*
 * Runs, on a background thread, a query over non-deleted persons left-joined with their accounts.
 * It filters by two three-way group choices and an optional text search, and returns the raw
 * cursor sorted by last name and then first name without regard to case. LoaderFactory supplies
 * the database and criteria, and the loader lifecycle forces a new query on each start.
 */
package com.zenriro.sfcti.android.loader;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.google.common.collect.Lists;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the contacts form the database based on owner/type selection and search query
 */
public class ContactListLoader extends AsyncTaskLoader<Cursor>
{
    private static final Logger LOG = LoggerFactory.getLogger(ContactListLoader.class.getSimpleName());
    private final SQLiteDatabase database;
    private final LoaderFactory.Groups ownerGroup;
    private final LoaderFactory.Groups typeGroup;
    private final String searchText;

    public ContactListLoader(Context context, SQLiteDatabase database, LoaderFactory.Groups ownerGroup, LoaderFactory.Groups typeGroup, String searchText)
    {
        super(context);

        this.database = database;
        this.ownerGroup = ownerGroup;
        this.typeGroup = typeGroup;
        this.searchText = searchText;
    }

    @Override
    protected void onStartLoading()
    {
        LOG.debug("onStartLoading");
        super.onStartLoading();
        // Each start reloads unconditionally; no earlier cursor is cached or delivered again.
        forceLoad();
    }

    @Override
    protected void onStopLoading()
    {
        LOG.debug("onStopLoading");
        super.onStopLoading();
        // Stopping asks the running query to cancel, and its cursor then arrives in onCanceled.
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor cursor)
    {
        LOG.debug("onCanceled");
        super.onCanceled(cursor);
        // A cancelled load's cursor never reaches the caller, so it is closed here to free it.
        onReleaseResources(cursor);
    }

    private void onReleaseResources(Cursor cursor)
    {
        LOG.debug("onReleaseResources");
        if (cursor != null && !cursor.isClosed())
        {
            cursor.close();
        }
    }

    @Override
    public Cursor loadInBackground()
    {
        ArrayList<String> params = Lists.newArrayList();

        String query = "SELECT p._id,p.user_id,p.account_id,p.type,p.name,p.last_name,p.first_name,p.company,p.is_own,a._id AccountId,a.name AccountName FROM persons p LEFT JOIN accounts a ON p.account_id = AccountId "
                + " WHERE p.is_deleted = 0 ";

        // The owner choice opens a parenthesis around the type 0 condition that the type choice
        // must close, so both groups must be non-null; for example Mines and Mines give AND ( (
        // type = 0 AND p.is_own = 1 ) OR (type = 1 AND p.is_own = 1 ) ).
        if (ownerGroup == LoaderFactory.Groups.All)
        {
            query += " AND ( type = 0 ";
        }
        else if (ownerGroup == LoaderFactory.Groups.Mines)
        {
            query += " AND ( ( type = 0  AND p.is_own = 1 ) ";
        }
        else if (ownerGroup == LoaderFactory.Groups.None)
        {
            query += " AND ( type != 0 ";
        }
        if (typeGroup == LoaderFactory.Groups.All)
        {
            query += " OR type = 1 ) ";
        }
        else if (typeGroup == LoaderFactory.Groups.Mines)
        {
            // With owner None the own type 1 condition is AND-ed onto type != 0; otherwise it is
            // OR-ed onto the type 0 condition.
            query += (ownerGroup == LoaderFactory.Groups.None? " AND (" : " OR (") + "type = 1  AND p.is_own = 1 ) ) ";
        }
        else if (typeGroup == LoaderFactory.Groups.None)
        {
            query += " AND type != 1 ) ";
        }
        // The text is bound as five parameters, each wrapped in % to match anywhere in the five
        // name fields; any % or _ in the text still acts as a LIKE wildcard.
        if (!TextUtils.isEmpty(this.searchText))
        {
            query += "AND ( p.name LIKE ? ";
            params.add("%" + this.searchText + "%");
            query += "OR last_name LIKE ? ";
            params.add("%" + this.searchText + "%");
            query += "OR first_name LIKE ? ";
            params.add("%" + this.searchText + "%");
            query += "OR company LIKE ? ";
            params.add("%" + this.searchText + "%");
            query += "OR AccountName LIKE ? ) ";
            params.add("%" + this.searchText + "%");

        }
        query += "ORDER BY p.last_name COLLATE NOCASE ASC , first_name COLLATE NOCASE ASC ";

        LOG.debug("loadInBackground query={} params={}", query, params);


        return database.rawQuery(query, params.toArray(new String[params.size()]));
    }
}
