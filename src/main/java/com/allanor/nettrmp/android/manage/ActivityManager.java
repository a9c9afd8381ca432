package com.allanor.nettrmp.android.manage;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the open screens so the app can close all of them at once. Screens are held weakly, so a
 * screen that is gone is not kept alive by the list.
 */
public class ActivityManager {
	private static ActivityManager instance = null;
	private final List<WeakReference<Activity>> activityList = new ArrayList<WeakReference<Activity>>();

	private ActivityManager() {
	}

	public static synchronized ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	/**
	 * Registers a screen; entries of screens already collected are dropped on the way.
	 */
	public synchronized void addActivity(Activity activity) {
		Iterator<WeakReference<Activity>> it = activityList.iterator();
		while (it.hasNext()) {
			if (it.next().get() == null) {
				it.remove();
			}
		}
		activityList.add(new WeakReference<Activity>(activity));
	}

	/**
	 * 释放所有注册的Activity和Task: finishes every registered screen that is still open and empties
	 * the list.
	 */
	public static void exit() {
		ActivityManager manager = getInstance();
		List<WeakReference<Activity>> copy;
		synchronized (manager) {
			copy = new ArrayList<WeakReference<Activity>>(manager.activityList);
			manager.activityList.clear();
		}
		for (WeakReference<Activity> ref : copy) {
			Activity activity = ref.get();
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
