/*
 * Checks that the crash handler toasts the message of the innermost cause. It also checks that the
 * same throwable reaches the handler that was default when the crash handler was made. A recorder
 * replaces the default handler and the singleton is cleared first, so getInstance builds a handler
 * while the recorder is the default. finally restores both for later tests.
 */
package com.allanor.nettrmp.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The application's crash handler. */
public class AppCrashHandlerTest extends AppTest {

    @Test
    public void uncaughtExceptionToastsInnermostMessage() throws Exception {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof AppCrashHandler);
        // As on a device: made after the platform's handler, which ends the process, it passes each crash on.
        List<Throwable> passedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        Field instance = AppCrashHandler.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        try {
            // The chain is outer, then middle, then inner, so the toast must read "inner", the
            // deepest message.
            RuntimeException crash = new RuntimeException("outer", new IllegalStateException("middle", new Exception("inner")));
            AppCrashHandler.getInstance(RuntimeEnvironment.getApplication()).uncaughtException(Thread.currentThread(), crash);
            // The toast can appear only after the main looper runs, so the test waits through
            // idleUntil.
            idleUntil(() -> "inner".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(List.of(crash), passedOn);
        } finally {
            instance.set(null, handler);
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }
}
