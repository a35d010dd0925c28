/*
 * Holds an injected database and Context and passes them, with view criteria, to a new task or
 * contact loader on each call.
 */
package com.zenriro.sfcti.android.loader;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.AsyncTaskLoader;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Creates the Loaders and passes in view specific criteria
 */
@Singleton
public class LoaderFactory
{
    public enum Groups {All, Mines, None}
    /**
     * All adds no date filter in the task loader; each of the other views filters on the activity
     * date.
     */
    public enum TaskView {All, Today, Due, Next, Someday};

    /**
     * Both fields are set by the Dagger adapter after construction, so the factory methods need
     * injection to have run first.
     */
    @Inject
    SQLiteDatabase db;
    @Inject
    Context context;

    public AsyncTaskLoader<Cursor> createTaskGridLoader(TaskView view, String searchText)
    {
        return new TaskGridLoader(this.context, this.db, view, searchText);
    }

    public AsyncTaskLoader<Cursor> createContactListLoader(Groups ownerGroup, Groups typeGroup, String searchText)
    {
        return new ContactListLoader(this.context, this.db, ownerGroup, typeGroup, searchText);
    }
}
