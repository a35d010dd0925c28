package com.zenriro.sfcti.android.utils;

import android.content.Context;
import android.os.PowerManager;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * App-wide registry of named wake locks. Each lock has a name and a numeric id and can be
 * released by either. Locks are not reference-counted: one release frees a lock however often it
 * was acquired.
 */
public class WakeLockManager {

    private static final Logger logger = LoggerFactory.getLogger(WakeLockManager.class.getSimpleName());

    private static WakeLockManager instance;

    private final PowerManager powerManager;
    private final Map<String, PowerManager.WakeLock> locksByName = new HashMap<>();
    private final SparseArray<PowerManager.WakeLock> locksById = new SparseArray<>();
    /**
     * The component that last declared itself the holder, shown in the release log.
     */
    private String owner;

    private WakeLockManager(Context context) {
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    public static synchronized WakeLockManager getInstance(Context context) {
        if (instance == null) {
            instance = new WakeLockManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Creates the lock with the PowerManager level flags (1 = PARTIAL_WAKE_LOCK) under the name
     * and id. Does nothing if the name is already registered.
     */
    public synchronized void register(String name, int flags, int id) {
        if (!locksByName.containsKey(name)) {
            PowerManager.WakeLock lock = powerManager.newWakeLock(flags, name);
            lock.setReferenceCounted(false);
            locksByName.put(name, lock);
            locksById.put(id, lock);
        }
    }

    /**
     * Acquires a lock registered under the name; an unknown name is only logged.
     */
    public synchronized void acquire(String name) {
        PowerManager.WakeLock lock = locksByName.get(name);
        if (lock == null) {
            logger.debug("acquire unregistered wake lock {}", name);
        } else {
            lock.acquire();
        }
    }

    /**
     * Registers the lock if needed, then acquires it.
     */
    public synchronized void acquire(String name, int flags, int id) {
        register(name, flags, id);
        acquire(name);
    }

    public synchronized void setOwner(String owner) {
        this.owner = owner;
    }

    public synchronized void release(String name) {
        release(locksByName.get(name), name);
    }

    public synchronized void release(int id) {
        release(locksById.get(id), id);
    }

    private void release(PowerManager.WakeLock lock, Object key) {
        if (lock != null && lock.isHeld()) {
            lock.release();
            logger.debug("Released wake lock {} (owner {})", key, owner);
        }
    }
}
