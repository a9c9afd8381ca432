package com.allanor.nettrmp.android.net;

/**
 * In BaseNetAgent, errcode is 1 for an empty response and -1 for a request error. The plain
 * BaseNetHandler passes 0.
 */
public interface OnNetResponseListener {

    /**
     * 请求成功后回调函数
     *
     * @param type 类型
     * @param obj  返回值
     */
    void onSucceed(int type, Object obj);

    /**
     * 请求失败后回调函数
     */
    void onFail(int errcode);
}
