/*
 * Download states, each paired with an int code. value gives the code, and get maps a code back to
 * its state.
 */
package com.allanor.nettrmp.android.model;

public enum EDownloadState {

	ERROR(-1), // 错误
	NONE(0), // 默认 （文件不存在本地）
	START(1), // 开始/继续 （在下载队列中）
	STOP(2), // 停止/暂停 （不在下载队列中）
	END(3);// 下载完成 （文件已经下载到本地）

	private int _value;

	private EDownloadState(final int value) {
		this._value = value;
	}

	public int value() {
		return this._value;
	}

	/**
	 * Only codes 0 to 3 map to their own states; any other code, including -1, falls to ERROR. For
	 * example, get(7) returns ERROR.
	 */
	public static EDownloadState get(int value) {
		EDownloadState state;
		switch (value) {
		case 0:
			state = EDownloadState.NONE;
			break;
		case 1:
			state = EDownloadState.START;
			break;
		case 2:
			state = EDownloadState.STOP;
			break;
		case 3:
			state = EDownloadState.END;
			break;
		default:
			state = ERROR;
			break;
		}
		return state;
	}
}
