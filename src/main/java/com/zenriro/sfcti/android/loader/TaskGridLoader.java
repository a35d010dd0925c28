/*
 * Runs, on a background thread, a query for the user's own open, non-deleted tasks, joined with
 * their person and account. It narrows them by a date view and an optional text search, and
 * returns the raw cursor ordered by activity date. LoaderFactory passes in the database and
 * criteria. Each start forces a fresh query, and a cancelled cursor is closed.
 */
package com.zenriro.sfcti.android.loader;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.google.common.collect.Lists;

import java.util.ArrayList;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Load tasks based on date range and search query
 */
public class TaskGridLoader extends AsyncTaskLoader<Cursor>
{
    private static final Logger LOG = LoggerFactory.getLogger(TaskGridLoader.class.getSimpleName());

    private final SQLiteDatabase database;
    private final LoaderFactory.TaskView view;
    private final String searchText;

    public TaskGridLoader(Context context, SQLiteDatabase database, LoaderFactory.TaskView view, String searchText)
    {
        super(context);

        this.database = database;
        this.view = view;
        this.searchText = searchText;
    }

    @Override
    protected void onStartLoading()
    {
        LOG.debug("onStartLoading");
        super.onStartLoading();
        // Reloads on every start; no earlier cursor is kept to be delivered again.
        forceLoad();
    }

    @Override
    protected void onStopLoading()
    {
        LOG.debug("onStopLoading");
        super.onStopLoading();
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor cursor)
    {
        LOG.debug("onCanceled");
        super.onCanceled(cursor);
        // A cursor from a cancelled load never reaches the caller, so closing it here is its only
        // release.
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

        // Persons are left-joined, so the IS NULL test keeps tasks with no linked person while
        // still dropping those whose person is deleted.
        String query = "SELECT t._id,t.user_id,t.subject,t.who_id,t.account_id,t.activity_date,t.description,t.status,p._id PersonId,p.is_own,p.name,p.type,p.company,p.account_id,p.phone, p.email, a._id AccountId, a.name AccountName FROM tasks t "
                + "LEFT JOIN persons p ON t.who_id = p._id "
                + "LEFT JOIN accounts a ON t.account_id = a._id "
                + "WHERE is_closed = 0 AND t.is_own = 1 AND t.is_deleted = 0 AND ( p.is_deleted = 0 OR p.is_deleted IS NULL ) ";

        // Someday keeps only undated tasks.
        if (this.view == LoaderFactory.TaskView.Someday)
        {
            query += " AND activity_date IS NULL ";
        }
        else if (this.view == LoaderFactory.TaskView.Next)
        {
            query += "AND activity_date>=? ";
            // All bounds are today's date, in the device's zone, at UTC midnight in epoch millis, as
            // activity dates are stored. Next uses the same value plus 86,400,000 ms.
            params.add(String.valueOf(LocalDate.now().toDateTimeAtStartOfDay(DateTimeZone.UTC).plusDays(1).getMillis()));
        }
        else if (this.view == LoaderFactory.TaskView.Due)
        {
            // With today's value at 86,400,000, Due keeps values below it, Today keeps exactly
            // that value and Next starts at 172,800,000; the equality match for Today depends on
            // stored dates sitting exactly on UTC midnight.
            query += "AND activity_date<? ";
            params.add(String.valueOf(LocalDate.now().toDateTimeAtStartOfDay(DateTimeZone.UTC).getMillis()));
        }
        else if (this.view == LoaderFactory.TaskView.Today)
        {
            query += "AND activity_date=? ";
            params.add(String.valueOf(LocalDate.now().toDateTimeAtStartOfDay(DateTimeZone.UTC).getMillis()));
        }
        // Each of the four LIKE parameters wraps the search text in % so it matches anywhere in
        // the subject, person name, company or account name.
        if(!TextUtils.isEmpty(this.searchText))
        {
            query += "AND ( subject LIKE ? ";
            params.add("%" + this.searchText + "%");
            query += "OR p.name LIKE ?  ";
            params.add("%" + this.searchText + "%");
            query += "OR p.company LIKE ?  ";
            params.add("%" + this.searchText + "%");
            query += "OR AccountName LIKE ? ) ";
            params.add("%" + this.searchText + "%");
        }
        // The order is ascending, and SQLite sorts NULL before any value, so undated tasks come
        // first.
        query += "ORDER BY t.activity_date";

        LOG.debug("loadInBackground query={} params={}", query, params);

        return database.rawQuery(query, params.toArray(new String[params.size()]));
    }
}
