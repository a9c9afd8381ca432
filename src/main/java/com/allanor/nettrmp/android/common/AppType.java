/*
 * Lists the two app variants that UserSetting.getApptype picks between.
 */
package com.allanor.nettrmp.android.common;

public enum AppType {
	MAIN, CNPC
}
