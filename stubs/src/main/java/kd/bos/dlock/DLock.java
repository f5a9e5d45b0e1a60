// Stand-in of the host platform's API: not part of the product.
package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A named lock in an in-process lock table. tryLock takes the key if no one holds it; close
 * gives it back.
 */
public class DLock implements AutoCloseable {
    private static final Map<String, DLockInfo> LOCKS = new ConcurrentHashMap<>();

    private final String key;
    private final String desc;
    private boolean locked;

    private DLock(String key, String desc) {
        this.key = key;
        this.desc = desc;
    }

    public static DLock create(String key) {
        return new DLock(key, null);
    }

    public static DLock create(String key, String desc) {
        return new DLock(key, desc);
    }

    /**
     * The holder's lock info, or null when the key is free.
     */
    public static DLockInfo getLockInfo(String key) {
        return LOCKS.get(key);
    }

    /**
     * Drops every held lock (the host's reset between runs).
     */
    public static void reset() {
        LOCKS.clear();
    }

    /**
     * Fast mode only changes how a cluster lock is taken; in-process it is the same lock.
     */
    public DLock fastMode() {
        return this;
    }

    public synchronized boolean tryLock() {
        if (locked) {
            return true;
        }
        locked = LOCKS.putIfAbsent(key, new DLockInfo(desc)) == null;
        return locked;
    }

    @Override
    public synchronized void close() {
        if (locked) {
            LOCKS.remove(key);
            locked = false;
        }
    }
}
