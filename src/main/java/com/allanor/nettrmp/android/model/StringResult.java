package com.allanor.nettrmp.android.model;

/**
 * Reply of Login/ModifyPassword: result 0 changed, 1 failed, 2 wrong old password.
 */
public class StringResult {
	private int result;

	public int getResult() {
		return result;
	}
}
