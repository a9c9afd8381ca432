package com.allanor.nettrmp.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's one preferences file. Every setting and login value lives in it.
 */
public class SharedPreferencesUtils {

	/**
	 * Name of the single preferences file the whole app reads and writes.
	 */
	public static final String FILE_NAME = "nettrmp";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getPreferences(context).getBoolean(key, defValue);
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).apply();
	}

	public static String getString(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	public static void saveString(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).apply();
	}

	public static int getInt(Context context, String key, int defValue) {
		return getPreferences(context).getInt(key, defValue);
	}

	public static void saveInt(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).apply();
	}

	public static void remove(Context context, String key) {
		getPreferences(context).edit().remove(key).apply();
	}
}
