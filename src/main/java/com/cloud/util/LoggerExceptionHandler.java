/*
 * Provides one shared uncaught-exception handler that logs the failing thread and the throwable at
 * error level through SLF4J.
 */
package com.cloud.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggerExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final LoggerExceptionHandler LEH = new LoggerExceptionHandler();
    private Logger LOGGER = LoggerFactory.getLogger(LoggerExceptionHandler.class);

    private LoggerExceptionHandler() {
    }

    public static LoggerExceptionHandler getInstance() {
        return LEH;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        LOGGER.error("Exception in " + t + ": ", e);
    }

}
