/*
 * Persists the whole CallEntry list as one JSON array string under a single key in the session
 * preferences. Every operation reads the full list, changes it in memory, and writes the full list
 * back while holding one lock object. Because Java monitors are reentrant, add and removeOlderThan
 * can call getAll and saveAll under the same lock without deadlocking. Entries are kept newest
 * first because add inserts at the head. Any IOException from JSON conversion is logged and
 * rethrown as CallEntryStoreException.
 */
package com.zenriro.sfcti.android.call;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenriro.sfcti.android.SessionPreferences;
import com.zenriro.sfcti.android.utils.JsonUtils;
import com.zenriro.sfcti.android.utils.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CallEntryPreferencesStore implements CallEntryStoreInterface {

    private static final Logger log = LoggerFactory.getLogger(CallEntryPreferencesStore.class.getSimpleName());

    private final Object lock = new Object();
    private static CallEntryPreferencesStore instance;
    private final Context context;

    private CallEntryPreferencesStore(Context context) {
        this.context = context;
    }

    public static CallEntryPreferencesStore getInstance(Context context) {
        if (instance == null) {
            // Created lazily on the first call. It keeps the application context rather than
            // whatever context the first caller passed.
            instance = new CallEntryPreferencesStore(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void add(CallEntry entry) throws CallEntryStoreException {
        synchronized (lock) {
            final List<CallEntry> list = getAll();
            // Inserting at index 0 keeps the stored list newest first. deserialize returns a
            // LinkedList, so head insertion is cheap.
            list.add(0, entry);
            saveAll(list);
        }
    }

    @Override
    public void saveAll(List<CallEntry> entries) throws CallEntryStoreException {
        synchronized (lock) {
            try {
                final String json = serialize(entries);
                final SharedPreferences.Editor editor = SessionPreferences.getEditor(context);
                editor.putString("com.zenriro.sfcti.call_entries", json);
                // commit writes before returning, and the lock is still held, so no other store
                // operation can interleave with the write.
                editor.commit();
            } catch (IOException e) {
                log.debug(e.toString());
                throw new CallEntryStoreException(e);
            }
        }
    }

    @Override
    public List<CallEntry> getAll() throws CallEntryStoreException {
        synchronized (lock) {
            try {
                final SharedPreferences prefs = SessionPreferences.getPreferences(context);
                // A missing key yields null, which deserialize turns into an empty list rather
                // than an error.
                final String json = prefs.getString("com.zenriro.sfcti.call_entries", null);
                return deserialize(json);
            } catch (IOException e) {
                log.debug(e.toString());
                throw new CallEntryStoreException(e);
            }
        }
    }

    @Override
    public CallEntry findById(String id) throws CallEntryStoreException {
        // A null or empty id returns null without touching storage. If ids repeat, the first
        // match, which is the newest entry, wins.
        if (!TextUtils.isEmpty(id)) {
            synchronized (lock) {
                for (CallEntry entry : getAll()) {
                    if (id.equals(entry.getCallId())) {
                        return entry;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void removeOlderThan(long timestamp) throws CallEntryStoreException {
        synchronized (lock) {
            final List<CallEntry> list = getAll();
            final Iterator<CallEntry> it = list.iterator();
            while (it.hasNext()) {
                final CallEntry entry = it.next();
                // The comparison is strict. With a cutoff of 1000, an entry at 999 is removed and
                // one at 1000 is kept. The list is saved back even when nothing was removed.
                if (entry.getTimestamp() < timestamp) {
                    log.debug("Remove old call entry: {}", entry.getCallId());
                    it.remove();
                }
            }
            saveAll(list);
        }
    }

    private String serialize(List<CallEntry> entries) throws IOException {
        final List<Map<String, Object>> list = new LinkedList<Map<String, Object>>();
        for (CallEntry entry : entries) {
            list.add(toMap(entry));
        }
        return JsonUtils.getObjectMapper().writeValueAsString(list);
    }

    private List<CallEntry> deserialize(String json) throws IOException {
        final List<CallEntry> entries = new LinkedList<CallEntry>();
        if (!TextUtils.isEmpty(json)) {
            final List<Object> data = JsonUtils.parseList(json);
            for (int i = 0, size = data.size(); i < size; i++) {
                // An IOException from any single entry escapes the loop, so the whole read fails
                // instead of returning a partial list.
                entries.add(fromMap(JsonUtils.getMap(data, i)));
            }
        }
        return entries;
    }

    private Map<String, Object> toMap(CallEntry entry) {
        final Map<String, Object> map = new HashMap<String, Object>();
        // These key names must match the ones fromMap reads, or saved entries will not load back.
        map.put("callId", entry.getCallId());
        map.put("number", entry.getNumber());
        map.put("timestamp", entry.getTimestamp());
        map.put("duration", entry.getDuration());
        map.put("direction", entry.getDirection());
        return map;
    }

    private CallEntry fromMap(Map<String, Object> map) throws IOException {
        final CallEntry entry = new CallEntry();
        entry.setCallId(JsonUtils.getRequiredString(map, "callId"));
        // The number is the one optional field and defaults to null.
        entry.setNumber(JsonUtils.getString(map, "number", null));
        entry.setTimestamp(JsonUtils.getLong(map, "timestamp"));
        entry.setDuration(JsonUtils.getLong(map, "duration"));
        entry.setDirection(JsonUtils.getInt(map, "direction"));
        return entry;
    }
}
