/*
 * Shared entry point for string requests. It fires the caller's start hook, hands the request to
 * NetRequestUtil together with a Handler on the main looper, and turns that handler's message into
 * a success or failure callback followed by the stop hook. The first Context given to instance
 * fixes the application context used by every later call. Result codes travel in Message.arg1 and
 * the response text in Message.obj.
 */
package com.allanor.nettrmp.android.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class BaseNetAgent {

    /**
     * Created on the first instance call; later calls reuse it and ignore the Context they pass.
     */
    private static BaseNetAgent item = null;

    public static BaseNetAgent instance(Context context) {
        if (item == null) {
            item = new BaseNetAgent(context);
        }
        return item;
    }

    private WeakReference<Context> mContext;

    private BaseNetAgent(Context context) {
        NetRequestUtil.instance(context);
        // Only the application context is kept, and only weakly, so a caller's Activity is not
        // held by the agent.
        mContext = new WeakReference<Context>(context.getApplicationContext());
    }

    public void requestNet(int type, String url, Map<String, String> params, OnNetResponseListener responseListener, OnNetRequestingListener requestingListener) {
        requestNet(type, url, params, responseListener, requestingListener, 0);
    }

    private void requestNet(int type, String url, Map<String, String> params, OnNetResponseListener responseListener, OnNetRequestingListener requestingListener, int flag) {
        if (requestingListener != null) {
            requestingListener.onStart();
        }
        Map<String, String> finalParams;
        // A null map is swapped for an empty one, so URL building and getParams in NetRequestUtil
        // always receive a map.
        if (params == null) {
            finalParams = new HashMap<String, String>();
        } else {
            finalParams = params;
        }
        AgentNetHandler handler = new AgentNetHandler(mContext.get(), url, requestingListener, responseListener);
        NetRequestUtil.instance(mContext.get()).requestString(type, url, finalParams, handler);
    }

    @SuppressLint("HandlerLeak")
    private class AgentNetHandler extends BaseNetHandler {
        AgentNetHandler(Context context, String url, OnNetRequestingListener requestingListener, OnNetResponseListener responseListener) {
            super(context, requestingListener, responseListener);
        }

        @Override
        public void handleMessage(Message msg) {
            OnNetRequestingListener ring = getRequestingListener();
            OnNetResponseListener rse = getNetResponseListener();
            // arg1 is 0 only for a non-null response. Both 1 (null response) and -1 (Volley error)
            // reach onFail with that code, and a success always reports type 0.
            if (msg.arg1 == 0) {
                if (rse != null) {
                    rse.onSucceed(0, msg.obj);
                }
            } else {
                if (rse != null) {
                    rse.onFail(msg.arg1);
                }
            }
            // onStop runs after either outcome, which pairs it with the onStart fired in
            // requestNet.
            if (ring != null) {
                ring.onStop();
            }
        }
    }

}
