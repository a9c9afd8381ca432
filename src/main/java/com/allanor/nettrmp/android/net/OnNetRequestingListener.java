/*
 * Start and stop hooks that bracket one network request.
 */
package com.allanor.nettrmp.android.net;

public interface OnNetRequestingListener {

    /**
     * 请求开始回调函数
     */
    void onStart();

    /**
     * 请求结束后回调函数
     */
    void onStop();
}
