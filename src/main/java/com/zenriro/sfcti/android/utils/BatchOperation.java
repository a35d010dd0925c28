package com.zenriro.sfcti.android.utils;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import java.util.ArrayList;

/**
 * Collects content provider operations for one authority and applies them as one batch.
 */
public class BatchOperation {

    private final ContentResolver resolver;
    private final String authority;
    private final ArrayList<ContentProviderOperation> operations = new ArrayList<>();

    public BatchOperation(ContentResolver resolver, String authority) {
        this.resolver = resolver;
        this.authority = authority;
    }

    public void add(ContentProviderOperation operation) {
        operations.add(operation);
    }

    public int size() {
        return operations.size();
    }

    public void clear() {
        operations.clear();
    }

    /**
     * Applies the queued operations, then clears them. If applying fails they stay queued.
     */
    public void execute() throws OperationApplicationException, RemoteException {
        resolver.applyBatch(authority, operations);
        operations.clear();
    }
}
