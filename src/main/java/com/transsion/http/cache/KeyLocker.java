/*
 * Maps each key to a ReentrantLock with a holder count. Acquire and release must be paired on the
 * same thread, since ReentrantLock.unlock throws for a thread that does not hold it.
 */
package com.transsion.http.cache;

import com.transsion.http.CacheKey;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One lock per cache key, so that writes of the same key run one at a time while writes of other
 * keys go on. A key's lock is dropped when no thread holds or waits for it.
 */
public class KeyLocker {
    private final Map<CacheKey, KeyLock> locks = new HashMap<>();

    public void acquire(CacheKey key) {
        KeyLock keyLock;
        synchronized (this) {
            keyLock = locks.get(key);
            if (keyLock == null) {
                keyLock = new KeyLock();
                locks.put(key, keyLock);
            }
            // The count rises before blocking, so a waiting thread keeps the entry alive. With A
            // holding and B waiting, the count is 2, and A's release leaves 1 with the entry in
            // place.
            keyLock.holders++;
        }
        keyLock.lock.lock();
    }

    public void release(CacheKey key) {
        KeyLock keyLock;
        synchronized (this) {
            keyLock = locks.get(key);
            if (keyLock == null || keyLock.holders < 1) {
                throw new IllegalStateException("Cannot release a lock that is not held: " + key);
            }
            keyLock.holders--;
            if (keyLock.holders == 0) {
                locks.remove(key);
            }
        }
        // Unlocking after leaving the monitor lets a waiter resume. Once the count reaches 0 the
        // entry is gone, and a later acquire makes a fresh lock.
        keyLock.lock.unlock();
    }

    private static final class KeyLock {
        final Lock lock = new ReentrantLock();
        int holders;
    }
}
