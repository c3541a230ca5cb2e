/*
 * The test swaps System.err for an in-memory stream and lets a named thread throw into the
 * handler. It restores the old stream in `finally`, so later output prints normally even if an
 * assertion fails. It then checks that the log has the level, the thread, the exception and a
 * stack frame.
 */
package com.cloud.util;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class LoggerExceptionHandlerTest {

    @Test
    public void logsUncaughtExceptionWithThreadAndStackTrace() throws InterruptedException {
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        PrintStream err = System.err;
        // Autoflush is on, so the buffer holds the log once the thread has ended.
        System.setErr(new PrintStream(captured, true));
        try {
            Thread worker = new Thread(() -> {
                throw new IllegalStateException("boom");
            }, "worker");
            worker.setUncaughtExceptionHandler(LoggerExceptionHandler.getInstance());
            worker.start();
            // The test joins before reading so that the handler has finished writing.
            worker.join();
        } finally {
            System.setErr(err);
        }
        String log = captured.toString();
        assertTrue(log, log.contains("ERROR"));
        assertTrue(log, log.contains("Exception in Thread[worker"));
        assertTrue(log, log.contains("IllegalStateException: boom"));
        // The lambda is defined in this class, so its frame appears in the logged stack trace.
        assertTrue(log, log.contains("at com.cloud.util.LoggerExceptionHandlerTest"));
    }
}
