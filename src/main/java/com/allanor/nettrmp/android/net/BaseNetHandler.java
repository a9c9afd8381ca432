/*
 * Handler bound to the main looper that holds one request's start/stop listener and response
 * listener, and exposes both to subclasses through getters.
 */
package com.allanor.nettrmp.android.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class BaseNetHandler extends Handler {
    private OnNetRequestingListener requestingListener;
    private OnNetResponseListener responseListener;

    BaseNetHandler(Context context, OnNetRequestingListener requestingListener, OnNetResponseListener responseListener) {
        // Binding to the main looper means every listener callback runs on the UI thread,
        // whichever thread sent the message.
        super(context.getMainLooper());
        this.requestingListener = requestingListener;
        this.responseListener = responseListener;
    }

    @Override
    public void handleMessage(Message msg) {
        OnNetRequestingListener ring = requestingListener;
        OnNetResponseListener rse = responseListener;
        if (rse != null) {
            // Here the outcome depends only on obj: a null obj gives onFail(0) and anything else
            // gives onSucceed(1, obj). AgentNetHandler replaces this with a check on arg1.
            if (msg.obj == null) {
                rse.onFail(0);
            } else {
                rse.onSucceed(1, msg.obj);
            }
        }
        if (ring != null) {
            ring.onStop();
        }
    }

    public OnNetRequestingListener getRequestingListener() {
        return requestingListener;
    }

    public OnNetResponseListener getNetResponseListener() {
        return responseListener;
    }
}
