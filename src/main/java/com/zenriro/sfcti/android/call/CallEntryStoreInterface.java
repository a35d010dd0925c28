/*
 * Storage contract for CallEntry records, implemented by CallEntryPreferencesStore. Every
 * operation can fail with the checked CallEntryStoreException.
 */
package com.zenriro.sfcti.android.call;

import java.util.List;

public interface CallEntryStoreInterface {

    void add(CallEntry entry) throws CallEntryStoreException;
    void saveAll(List<CallEntry> entries) throws CallEntryStoreException;
    List<CallEntry> getAll() throws CallEntryStoreException;
    CallEntry findById(String id) throws CallEntryStoreException;
    void removeOlderThan(long timestamp) throws CallEntryStoreException;
}
