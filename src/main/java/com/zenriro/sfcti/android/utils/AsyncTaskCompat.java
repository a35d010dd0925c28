package com.zenriro.sfcti.android.utils;

import android.os.AsyncTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An android.os.AsyncTask with a name for the log. Callers start it with the inherited execute(),
 * so the parameter array is created with its real type at the call site.
 */
public abstract class AsyncTaskCompat<P, Pg, R> extends AsyncTask<P, Pg, R> {

    private static final Logger logger = LoggerFactory.getLogger(AsyncTaskCompat.class.getSimpleName());

    private final String name;

    public AsyncTaskCompat(String name) {
        this.name = name;
    }

    @Override
    protected void onPreExecute() {
        logger.debug("Starting task {}", name);
    }
}
