package com.allanor.nettrmp.android.service;

import android.content.Context;
import android.util.Log;

/**
 * Background work of the app: one upload round of stored progress, and the waiting downloads one
 * file after another. start() may be called at any time and any number of times; while a run is
 * going on, a call only makes the run look for waiting files once more before it stops.
 */
public class NetTrmpService {
	private static NetTrmpService instant = null;
	private final Context context;
	/**
	 * True from start() until a DownloadTask finds nothing waiting.
	 */
	private boolean running = false;
	/**
	 * Set when start() is called during a run, so a file added after the last scan is not missed.
	 */
	private boolean startAgain = false;

	private NetTrmpService(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized NetTrmpService getInstant(Context context) {
		if (instant == null) {
			instant = new NetTrmpService(context);
		}
		return instant;
	}

	public synchronized void start() {
		if (running) {
			startAgain = true;
			return;
		}
		running = true;
		startAgain = false;
		Log.i("NETTRMP_SERVICE", "start");
		new UploadInfo(context).start();
		nextDownload();
	}

	private void nextDownload() {
		new DownloadTask(context, new DownloadTask.OnTaskEnd() {
			@Override
			public void end(boolean nothingWaiting) {
				synchronized (NetTrmpService.this) {
					// end(true): no file was waiting. Stop, unless start() was called meanwhile.
					if (nothingWaiting && !startAgain) {
						running = false;
						Log.i("NETTRMP_SERVICE", "stop");
						return;
					}
					startAgain = false;
				}
				nextDownload();
			}
		}).start();
	}
}
