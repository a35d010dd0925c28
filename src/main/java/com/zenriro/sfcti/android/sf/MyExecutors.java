/*
 * Holds one shared cached thread pool, wrapped so that submitted work returns Guava
 * ListenableFutures; PhoneManager runs its registration task on it.
 */
package com.zenriro.sfcti.android.sf;

import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Executors;

public class MyExecutors {
    public static final ListeningExecutorService executor
            = MoreExecutors.listeningDecorator(Executors.newCachedThreadPool());
}
