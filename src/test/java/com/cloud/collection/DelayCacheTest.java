/*
 * These JUnit tests check DelayCache against wall-clock time, and each test builds its own cache
 * from a delay in milliseconds and a capacity. The bounds are slightly loose, such as 190 for a
 * 200 ms delay and 9900 for 10000, to allow for clock and scheduling jitter. The 150 ms sleeps
 * give a background thread time to reach its blocking `put`.
 */
package com.cloud.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Map;

import org.junit.Test;

public class DelayCacheTest {

    @Test
    public void takeReleasesEldestOnlyAfterDelay() throws InterruptedException {
        DelayCache<String, Integer> cache = new DelayCache<>(200, 10);
        long start = System.currentTimeMillis();
        cache.put("a", 1);
        cache.put("b", 2);
        assertNull(cache.poll());
        // Right after insertion, `expire` is the time left before the eldest entry is due, so it
        // lies in (0, 200].
        assertTrue(cache.expire() > 0 && cache.expire() <= 200);

        Map.Entry<String, Integer> first = cache.take();
        assertTrue(System.currentTimeMillis() - start >= 190);
        assertEquals("a", first.getKey());
        assertEquals(Integer.valueOf(1), first.getValue());
        // Entry "b" was inserted at nearly the same moment as "a", so it is already due as well.
        assertTrue(cache.expire() <= 0);
        assertEquals("b", cache.poll().getKey());
        assertEquals(0, cache.size());
    }

    @Test
    public void forceIgnoresAgeAndEmptyCacheGivesNothing() {
        DelayCache<String, Integer> cache = new DelayCache<>(10000, 10);
        cache.offer("a", 1);
        assertEquals("a", cache.force().getKey());

        assertNull(cache.force());
        assertNull(cache.poll());
        try {
            // An empty cache has no eldest entry to measure, so `expire` throws instead of
            // returning a number.
            cache.expire();
            fail("expire() on an empty cache must throw");
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void putBlocksWhileFullAndOfferRefuses() throws InterruptedException {
        DelayCache<String, Integer> cache = new DelayCache<>(10000, 1);
        cache.put("a", 1);
        assertFalse(cache.offer("b", 2));
        // When the cache is full, `offer` also refuses a key that is already present, and value 1
        // stays in place.
        assertFalse(cache.offer("a", 3));
        assertEquals(Integer.valueOf(1), cache.get("a"));

        Thread putter = putInBackground(cache, "b");
        Thread.sleep(150);
        assertTrue("put must block while full", putter.isAlive());
        // Forcing out "a" frees the only slot, which lets the blocked put go ahead.
        assertEquals("a", cache.force().getKey());
        putter.join(1000);
        assertFalse(putter.isAlive());
        // Over 9900 ms are left, so the delay of "b" began when the blocked put inserted it and
        // not when `put` was called.
        assertTrue("the delay starts when the blocked put inserts", cache.expire() > 9900);

        putter = putInBackground(cache, "c");
        Thread.sleep(150);
        assertTrue(putter.isAlive());
        // The background thread put "b" with value 0, and removing it also frees the slot.
        assertEquals(Integer.valueOf(0), cache.remove("b"));
        putter.join(1000);
        assertTrue(cache.containsKey("c"));
    }

    private static Thread putInBackground(DelayCache<String, Integer> cache, String key) {
        Thread t = new Thread(() -> {
            try {
                cache.put(key, 0);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that `put` cleared by throwing.
                Thread.currentThread().interrupt();
            }
        });
        t.start();
        return t;
    }

    @Test
    public void lookupRefreshAndRemove() throws InterruptedException {
        DelayCache<String, Integer> cache = new DelayCache<>(200, 10);
        cache.put("a", 1);
        cache.put("b", 2);
        cache.put("c", 3);
        assertEquals(Integer.valueOf(2), cache.get("b"));
        assertTrue(cache.containsKey("c"));
        assertEquals(3, cache.size());

        Thread.sleep(100);
        // At about 100 ms, re-putting "a" replaces its value and restarts its delay, and touching
        // "b" then does the same for "b".
        cache.put("a", 4);
        assertEquals(Integer.valueOf(2), cache.touch("b"));
        assertEquals(Integer.valueOf(4), cache.get("a"));

        assertNull(cache.touch("x"));
        assertFalse(cache.containsKey("x"));
        assertEquals(Integer.valueOf(3), cache.remove("c"));
        assertNull(cache.remove("c"));
        // Only "a" and "b" are left, both refreshed about 100 ms in, so about 200 ms remain and
        // the check passes with room to spare.
        assertTrue("re-put restarts the delay", cache.expire() > 150);
        // "a" was refreshed before "b", so it is now the eldest.
        assertEquals("a", cache.force().getKey());
        assertTrue("touch restarts the delay", cache.expire() > 150);
    }

    @Test
    public void entrySetListsCallerKeysEldestFirst() throws InterruptedException {
        DelayCache<String, Integer> cache = new DelayCache<>(10000, 10);
        cache.put("a", 1);
        cache.put("b", 2);
        cache.put("c", 3);
        StringBuilder listed = new StringBuilder();
        for (Map.Entry<String, Integer> e : cache.entrySet()) {
            String k = e.getKey();
            listed.append(k).append('=').append(e.getValue()).append(' ');
        }
        // Iteration gives the caller's keys and values in insertion order.
        assertEquals("a=1 b=2 c=3 ", listed.toString());
    }
}
