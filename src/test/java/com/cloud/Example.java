/*
 * The main method runs on one thread and uses each utility in turn. It builds a cache and a
 * dispatcher with short delays, a timer, and a usage meter created first so that its CPU figure
 * covers the whole run. It ends with a worker thread whose uncaught exception goes to the logging
 * handler. The blocking calls `take` and `await` make a run last a few hundred milliseconds.
 */
package com.cloud;

import com.cloud.collection.DelayCache;
import com.cloud.collection.DelayDispatcher;
import com.cloud.util.LoggerExceptionHandler;
import com.cloud.util.ResourceUsage;
import com.cloud.util.SimpleTimer;

/**
 * Uses each job of the library once and prints what comes back; run with
 * {@code mvn -B -q test-compile exec:java}.
 */
public class Example {

    public static void main(String[] args) throws InterruptedException {
        ResourceUsage usage = new ResourceUsage();
        // The entries wait 300 ms before release and the cache holds at most two, so these two
        // puts fill it.
        DelayCache<String, Integer> cache = new DelayCache<>(300, 2);
        cache.put("a", 1);
        cache.put("b", 2);
        // Both entries are younger than 300 ms, so `poll` gives null and `expire` gives the
        // milliseconds still to wait.
        System.out.println("poll before the delay: " + cache.poll() + ", expire: " + cache.expire() + " ms");
        // The cache already holds two entries, so `offer` refuses here instead of blocking as
        // `put` would.
        System.out.println("offer at capacity: " + cache.offer("c", 3));
        System.out.println("get b: " + cache.get("b") + ", containsKey c: " + cache.containsKey("c") + ", size: " + cache.size());
        // `touch` on a present key gives its value and restarts its delay; on an absent key it
        // gives null.
        System.out.println("touch a: " + cache.touch("a") + ", touch x: " + cache.touch("x"));
        System.out.println("entries, eldest first: " + cache.entrySet());
        // `take` blocks until the eldest entry's delay has run out.
        System.out.println("take after the delay: " + cache.take());
        // `take` freed a slot, so this `put` does not block.
        cache.put("c", 3);
        // `force` releases the eldest entry whatever its age.
        System.out.println("force: " + cache.force() + ", remove c: " + cache.remove("c") + ", size: " + cache.size());

        DelayDispatcher<String> dispatcher = new DelayDispatcher<>(200, 10);
        dispatcher.add("x");
        dispatcher.offer("y");
        // Adding an element that is already present does not queue it a second time.
        dispatcher.add("x");
        System.out.println("dispatcher contains y: " + dispatcher.contains("y") + ", size: " + dispatcher.size()
                + ", touch z: " + dispatcher.touch("z") + ", expire: " + dispatcher.expire() + " ms");
        // The calls run left to right: `take` waits for the first element, then `poll`, `force`
        // and `remove` act on what is left.
        System.out.println("dispatcher take: " + dispatcher.take() + ", poll: " + dispatcher.poll()
                + ", force: " + dispatcher.force() + ", remove y: " + dispatcher.remove("y"));

        SimpleTimer timer = new SimpleTimer(100);
        System.out.println("timer timed out before update: " + timer.timeOut());
        timer.update();
        // `await` blocks until 100 ms have passed since `update`.
        timer.await();
        System.out.println("timer after await: timed out " + timer.timeOut() + ", range " + timer.getRange() + " ms");

        System.out.printf("cpu since start %.3f, heap used %d of %d bytes (%.3f)%n", usage.getCpuUsage(),
                usage.getUsedMemory(), usage.getTotalMemory(), usage.getMemUsage());

        Thread worker = new Thread(() -> {
            // The exception reaches the handler set below.
            throw new IllegalStateException("uncaught in worker");
        }, "worker");
        worker.setUncaughtExceptionHandler(LoggerExceptionHandler.getInstance());
        worker.start();
        // `join` keeps `main` from returning before the handler has written its log.
        worker.join();
    }
}
