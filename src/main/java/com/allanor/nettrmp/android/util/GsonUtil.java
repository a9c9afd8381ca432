/*
 * Hands out one Gson instance that every caller shares.
 */
package com.allanor.nettrmp.android.util;

import com.google.gson.Gson;

public class GsonUtil {

	private static final Gson gson = new Gson();

	public static Gson instance() {

		return gson;
	}

}
