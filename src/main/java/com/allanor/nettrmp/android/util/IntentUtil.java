/*
 * Starts MoreTaskActivity from the given context, passing the int under the extra key "data".
 */
package com.allanor.nettrmp.android.util;

import android.content.Context;
import android.content.Intent;

import com.allanor.nettrmp.android.activity.more.MoreTaskActivity;

public class IntentUtil {  
	public static void startActivity(Context context, int data) {
		Intent in = new Intent(context, MoreTaskActivity.class);
		in.putExtra("data", data);
		context.startActivity(in);
	}

}
