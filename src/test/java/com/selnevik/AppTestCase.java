package com.selnevik;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's tests run in one Robolectric sandbox (default configuration only), since the native
 * stand-in can be bound to one class loader. MainApplication installs ACRA's crash handler, which
 * would end the test JVM on an uncaught exception in any thread: the tests keep it out.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    @Before
    public void keepCrashHandlerOut() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }
}
