package com.tallatix.android;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * The host's part: on a device each start is a new process, so the crash handler the app installs
 * wraps the platform's handler, not the one an earlier test's app installed. Every test gets back
 * the default handler it started with.
 */
public class FreshProcessListener extends RunListener {

    private Thread.UncaughtExceptionHandler mHandler;

    @Override
    public void testStarted(Description description) {
        mHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void testFinished(Description description) {
        Thread.setDefaultUncaughtExceptionHandler(mHandler);
    }
}
