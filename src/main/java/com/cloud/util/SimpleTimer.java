/*
 * Measures time since the last update call against a fixed limit in milliseconds, and can sleep
 * until that limit has passed.
 */
package com.cloud.util;

public class SimpleTimer {
    private long time;
    private long pre;

    public SimpleTimer(long time) {
        this.time = time;
        // Before the first update, getRange is hugely negative, so timeOut is false.
        pre = Long.MAX_VALUE;
    }

    public void update() {
        pre = System.currentTimeMillis();
    }

    public boolean timeOut() {
        return getRange() >= time;
    }

    public long getRange() {
        return System.currentTimeMillis() - pre;
    }

    public void await() throws InterruptedException {
        while (pre + time > System.currentTimeMillis())
            Thread.sleep(pre + time - System.currentTimeMillis());
    }
}
