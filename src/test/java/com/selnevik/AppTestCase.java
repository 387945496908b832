package com.selnevik;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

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

    /**
     * Runs the main looper until done (for at most five seconds): loopj's replies and the app's
     * handlers arrive there.
     */
    protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
