package com.allanor.nettrmp.android;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The application's crash handler. */
public class AppCrashHandlerTest extends AppTest {

    @Test
    public void uncaughtExceptionToastsInnermostMessage() throws Exception {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof AppCrashHandler);
        handler.uncaughtException(Thread.currentThread(),
                new RuntimeException("outer", new IllegalStateException("middle", new Exception("inner"))));
        idleUntil(() -> "inner".equals(ShadowToast.getTextOfLatestToast()));
    }
}
