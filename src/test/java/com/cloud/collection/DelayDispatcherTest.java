/*
 * One test drives DelayDispatcher through adding, a repeated add, lookup, touch, remove and
 * release, using a 200 ms delay and room for ten elements. After "c" is removed, "a" and "b"
 * remain and neither is due yet.
 */
package com.cloud.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DelayDispatcherTest {

    @Test
    public void distinctElementsReleasedInOrderAfterDelay() throws InterruptedException {
        DelayDispatcher<String> dispatcher = new DelayDispatcher<>(200, 10);
        dispatcher.add("a");
        dispatcher.add("b");
        assertTrue(dispatcher.offer("c"));
        dispatcher.add("a");
        // The repeated add of "a" left three distinct elements.
        assertEquals(3, dispatcher.size());
        assertTrue(dispatcher.contains("a"));

        assertTrue(dispatcher.touch("b"));
        assertFalse(dispatcher.touch("x"));
        assertFalse(dispatcher.contains("x"));
        assertTrue(dispatcher.remove("c"));
        assertFalse(dispatcher.remove("c"));

        assertNull(dispatcher.poll());
        assertTrue(dispatcher.expire() > 0);
        // `force` releases the eldest element, "a", before its delay is up.
        assertEquals("a", dispatcher.force());
        // `take` then waits for "b" to become due.
        assertEquals("b", dispatcher.take());
        assertNull(dispatcher.force());
    }
}
