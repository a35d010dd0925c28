package com.zenriro.sfcti.android.utils;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

/**
 * A ContentObserver whose onChange calls are delivered on the main thread.
 */
public abstract class UiThreadContentObserver extends ContentObserver {

    public UiThreadContentObserver() {
        super(new Handler(Looper.getMainLooper()));
    }
}
