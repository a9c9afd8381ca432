package com.allanor.nettrmp.android.model;

/**
 * One choice of the self-test screen: type indexes the label (0-3) and number is the count shown
 * with it, -1 meaning all.
 */
public class TestData {
	private int type;
	private int number;

	public TestData(int type, int number) {
		this.type = type;
		this.number = number;
	}

	public int getType() {
		return type;
	}

	public int getNumber() {
		return number;
	}
}
