/*
 * A 150 ms timer must not report a timeout before `update` or right after it. It must report one
 * once `await` returns.
 */
package com.cloud.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SimpleTimerTest {

    @Test
    public void timesOutOnlyAfterUpdateAndInterval() throws InterruptedException {
        SimpleTimer timer = new SimpleTimer(150);
        assertFalse("never timed out before update()", timer.timeOut());

        timer.update();
        assertFalse(timer.timeOut());
        assertTrue(timer.getRange() < 150);
        timer.await();
        assertTrue(timer.timeOut());
        assertTrue(timer.getRange() >= 150);
    }
}
