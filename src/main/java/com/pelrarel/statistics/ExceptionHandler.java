/*
 * Catches uncaught exceptions and turns each stack trace into text with printStackTrace. It passes
 * that text to StatisticsImp.exception and then forwards the same thread and exception to the
 * handler that was the default when this object was built.
 */
package com.pelrarel.statistics;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Reports an uncaught exception's stack trace, then hands it on to the handler installed before.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private StatisticsImp mStatistics;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public ExceptionHandler(StatisticsImp statistics) {
        mStatistics = statistics;
        // Read at construction, before this object is installed, so the chain keeps the earlier
        // handler; null means there is nothing to forward to.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        mStatistics.exception(trace.toString());
        if (mDefaultHandler != null)
            mDefaultHandler.uncaughtException(thread, ex);
    }
}
