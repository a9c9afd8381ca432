/*
 * Catches uncaught exceptions, shows the innermost cause's message as a short toast on a new
 * thread, then passes the original exception on to the handler that was the default when the
 * instance was built.
 */
package com.allanor.nettrmp.android;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

public class AppCrashHandler implements Thread.UncaughtExceptionHandler {
	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private static AppCrashHandler sInstance = null;

	private AppCrashHandler(Context context) {
		this.context = context.getApplicationContext();
		// Saved before anything replaces it, so a crash can still be forwarded to the earlier
		// handler.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	public static AppCrashHandler getInstance(Context contesxt) {
		if (sInstance == null) {
			synchronized (AppCrashHandler.class) {
				if (sInstance == null) {
					synchronized (AppCrashHandler.class) {
						sInstance = new AppCrashHandler(contesxt);
					}
				}
			}
		}
		return sInstance;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		String msg = "";
		Throwable throwable = ex;
		// 取最内层异常的信息
		do {
			msg = throwable.getMessage() ;
			throwable = throwable.getCause();
		} while (null != throwable);
		final String finalMsg=msg;
		new Thread() {
			public void run() {
				// Toast needs a Looper on its thread, and loop() keeps this thread running so the
				// toast can appear.
				Looper.prepare();
				Toast.makeText(context, finalMsg,
						Toast.LENGTH_SHORT).show();
				Looper.loop();
			}
		}.start();
		// The platform's default handler then reports the crash and ends the process.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
