package com.allanor.nettrmp.android.util;

import android.content.Context;
import android.util.TypedValue;

public class DeviceUtils {

	/**
	 * Pixels for dp density-independent pixels on this device's screen.
	 */
	public static float dp2px(Context context, int dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}
}
