/*
 * Uses DelayCache as a delayed, bounded set: each element is a key mapped to the shared PRESENT
 * marker, and each method forwards to the cache and unwraps the key. Because stored values are
 * always PRESENT, comparing a returned value with it tells whether the element was held.
 */
package com.cloud.collection;

import java.util.Map;

public class DelayDispatcher<E> {
    private static final Object PRESENT = new Object();
    private DelayCache<E, Object> cache;

    public DelayDispatcher(long delay, int capacity) {
        cache = new DelayCache<>(delay, capacity);
    }

    public boolean contains(E e) {
        return cache.containsKey(e);
    }

    public boolean touch(E e) {
        return cache.touch(e) == PRESENT;
    }

    public void add(E e) throws InterruptedException {
        cache.put(e, PRESENT);
    }

    public E take() throws InterruptedException {
        // Blocks until the eldest element's delay has passed.
        return cache.take().getKey();
    }

    public boolean offer(E e) {
        return cache.offer(e, PRESENT);
    }

    public E force() {
        Map.Entry<E, Object> entry = cache.force();
        return entry == null ? null : entry.getKey();
    }

    public long expire() {
        return cache.expire();
    }

    public E poll() {
        Map.Entry<E, Object> entry = cache.poll();
        return entry == null ? null : entry.getKey();
    }

    public boolean remove(E e) {
        return cache.remove(e) == PRESENT;
    }

    public int size() {
        return cache.size();
    }
}
