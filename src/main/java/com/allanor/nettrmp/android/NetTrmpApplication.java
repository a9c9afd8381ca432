/*
 * Installs AppCrashHandler as the default uncaught-exception handler when the application process
 * starts.
 */
package com.allanor.nettrmp.android;

import android.app.Application;

/**
 * 崩溃日志
 */

public class NetTrmpApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        AppCrashHandler handler = AppCrashHandler.getInstance(this);
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }
}
