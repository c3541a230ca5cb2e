/*
 * Holds entries in a bounded, insertion-ordered map and releases the eldest only once a fixed
 * delay has passed since it was inserted or refreshed. Keys are wrapped with the current time, and
 * since their equality ignores that time, a fresh wrapper finds the stored entry. One lock guards
 * the map, with notFull and notEmpty waits for blocking inserts and takes.
 */
package com.cloud.collection;

import java.util.AbstractMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.collections.map.LinkedMap;
import org.jetbrains.annotations.NotNull;

public class DelayCache<K, V> {
    /**
     * Keeps insertion order, so index 0 is the entry inserted or refreshed longest ago, the next
     * one due.
     */
    private LinkedMap map;
    /**
     * Milliseconds an entry must age before take or poll release it.
     */
    private long delay;
    /**
     * Blocking inserts wait while the size is at or above this.
     */
    private int capacity;
    private ReentrantLock lock;
    private Condition notFull;
    private Condition notEmpty;
    /**
     * Nothing signals this condition; take uses it only for a timed wait until the eldest entry is
     * due.
     */
    private Condition yield;

    public DelayCache(long delay, int capacity) {
        this.map = new LinkedMap();
        this.delay = delay;
        this.capacity = capacity;
        lock = new ReentrantLock();
        notFull = lock.newCondition();
        notEmpty = lock.newCondition();
        yield = lock.newCondition();
    }

    public void put(K k, V v) throws InterruptedException {
        TimestampedItem item = wrap(k);

        lock.lock();
        try {
            if (!map.containsKey(item)) {
                waitAndPut(item, v);
            } else {
                // Removing first is needed because putting over an existing key would keep its old
                // position and timestamp; after removal the entry is appended at the end.
                remove0(item);
                waitAndPut(item, v);
            }
        } finally {
            lock.unlock();
        }
    }

    public boolean offer(K k, V v) {
        lock.lock();
        try {
            // Fullness is checked before the key lookup, so a full cache returns false even for a
            // key it already holds.
            if (map.size() >= capacity) return false;

            TimestampedItem item = wrap(k);
            if (!map.containsKey(item)) {
                put0(item, v);
            } else {
                remove0(item);
                put0(item, v);
            }
            return true;
        } finally {
            lock.unlock();
        }
    }

    public V get(K k) {
        TimestampedItem item = wrap(k);

        lock.lock();
        try {
            // A read does not refresh the entry's position or timestamp.
            return (V) map.get(item);
        } finally {
            lock.unlock();
        }
    }

    public V touch(K k) {
        TimestampedItem item = wrap(k);

        lock.lock();
        try {
            // Moves an existing entry to the end with a new timestamp, restarting its delay; an
            // absent key returns null and adds nothing.
            Object v = remove0(item);
            if (v != null) waitAndPut(item, v);
            return (V) v;
        } catch (InterruptedException e) {
            // Restores the interrupt flag before rethrowing unchecked, since touch declares no
            // checked exception.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } finally {
            lock.unlock();
        }
    }

    @NotNull
    private TimestampedItem wrap(K k) {
        return new TimestampedItem(k, System.currentTimeMillis());
    }

    public boolean containsKey(Object k) {
        TimestampedItem item = wrap((K) k);
        lock.lock();
        try {
            return map.containsKey(item);
        } finally {
            lock.unlock();
        }
    }

    public Map.Entry<K, V> take() throws InterruptedException {
        while (true) {
            lock.lock();
            try {
                waitForNotEmpty();
                /* the eldest entry is only released once its delay has elapsed */
                TimestampedItem item = (TimestampedItem) map.get(0);
                // With delay 5000 and an entry stamped 3000 ms ago this is 2000; zero or less
                // means it is due.
                long expire = delay - (System.currentTimeMillis() - item.timestamp);
                if (expire > 0) {
                    // The lock is released while waiting; the loop then re-reads the eldest entry,
                    // since another thread may have removed or refreshed it.
                    yield.await(expire, TimeUnit.MILLISECONDS);
                } else {
                    return new AbstractMap.SimpleEntry<K, V>((K) item.e, (V) remove0());
                }
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Milliseconds until the eldest entry is due, negative when overdue; an empty cache has
     * nothing to measure.
     */
    public long expire() {
        lock.lock();
        try {
            if (map.size() == 0) throw new UnsupportedOperationException();
            TimestampedItem item = (TimestampedItem) map.get(0);
            return delay - (System.currentTimeMillis() - item.timestamp);
        } finally {
            lock.unlock();
        }
    }

    public Map.Entry<K, V> force() {
        lock.lock();
        try {
            if (map.size() == 0) return null;
            TimestampedItem item = (TimestampedItem) map.get(0);
            return new AbstractMap.SimpleEntry<K, V>((K) item.e, (V) remove0());
        } finally {
            lock.unlock();
        }
    }

    public Map.Entry<K, V> poll() {
        lock.lock();
        try {
            // Non-blocking form of take: null when empty or when the eldest entry is not yet due.
            if (map.size() == 0) return null;
            TimestampedItem item = (TimestampedItem) map.get(0);
            long expire = delay - (System.currentTimeMillis() - item.timestamp);
            if (expire > 0) {
                return null;
            } else {
                return new AbstractMap.SimpleEntry<K, V>((K) item.e, (V) remove0());
            }
        } finally {
            lock.unlock();
        }
    }

    public V remove(K k) {
        TimestampedItem t = wrap(k);
        lock.lock();
        try {
            return (V) remove0(t);
        } finally {
            lock.unlock();
        }
    }

    public Set<Map.Entry<K, V>> entrySet() {
        lock.lock();
        try {
            // A copy with the caller's keys, eldest first, so it can be read outside the lock.
            Set<Map.Entry<K, V>> entries = new LinkedHashSet<>();
            for (Object o : map.keySet()) {
                TimestampedItem item = (TimestampedItem) o;
                entries.add(new AbstractMap.SimpleEntry<K, V>((K) item.e, (V) map.get(item)));
            }
            return entries;
        } finally {
            lock.unlock();
        }
    }

    public int size() {
        return map.size();
    }

    private void waitForNotEmpty() throws InterruptedException {
        while (map.size() == 0) notEmpty.await();
    }

    private void waitForNotFull() throws InterruptedException {
        while (map.size() >= capacity) notFull.await();
    }

    /**
     * The value goes under a newly stamped key, so the timestamp reflects when insertion actually
     * happened, after any wait for space.
     */
    private void waitAndPut(TimestampedItem item, Object v) throws InterruptedException {
        waitForNotFull();
        put0(wrap((K) item.e), v);
    }

    private void put0(TimestampedItem item, Object v) {
        map.put(item, v);
        notEmpty.signal();
    }

    private Object remove0(TimestampedItem item) {
        Object r = map.remove(item);
        // Signals only when something was actually removed.
        if (r != null) notFull.signal();
        return r;
    }

    /**
     * Callers check the size first; LinkedMap.remove(0) returns the value at index 0.
     */
    private Object remove0() {
        Object r = map.remove(0);
        notFull.signal();
        return r;
    }

}
