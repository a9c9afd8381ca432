/*
 * Tracks connectivity in UserSetting's network state and, when a base URL is set, probes the
 * server. On each connectivity broadcast it stores 1 for no network, 3 for Wi-Fi or 2 for other
 * types, and for the last two it posts Login/GetModules. A successful reply stores the module list
 * and main page and moves the state to 0 or 4. A failed one keeps 3 or 2. Each outcome also shows
 * a toast.
 */
package com.allanor.nettrmp.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.allanor.nettrmp.android.common.ResponseData;
import com.allanor.nettrmp.android.common.UserSetting;
import com.allanor.nettrmp.android.net.BaseNetAgent;
import com.allanor.nettrmp.android.net.OnNetResponseListener;
import com.allanor.nettrmp.android.util.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.HashMap;

public class NetBroadcastReceiver extends BroadcastReceiver {

    /**
     * Non-null means a registration has happened with no unregister since; the weak reference
     * itself may clear while the field stays set.
     */
    public static WeakReference<NetBroadcastReceiver> instansd = null;

    private static void TestConnect(final Context context, final int value) {
        // Skipped when no base URL is set, leaving the state as set by checkNetWorkState.
        if (!UserSetting.instant(context).getBaseUrl().equalsIgnoreCase("")) {
            // POST with an empty body map and no start/stop hooks.
            BaseNetAgent.instance(context).requestNet(Request.Method.POST, UserSetting.instant(context).getBaseUrl() + "Login/GetModules", new HashMap<String, String>(), new OnNetResponseListener() {
                @Override
                public void onSucceed(int type, Object obj) {
                    try {
                        Type t = new TypeToken<ResponseData<ModuleSetting>>() {
                        }.getType();
                        // obj is the response String. A parse error or a null result is caught and
                        // logged, and the network state below is still updated.
                        ResponseData<ModuleSetting> rd = GsonUtil.instance().fromJson((String) obj, t);
                        // Module settings are stored only when status is 0 and data is present.
                        if (rd.getStatus() == 0) {
                            ModuleSetting modulesetting = rd.getData();
                            if (modulesetting != null) {
                                UserSetting.instant(context).setModuleList(modulesetting.list);
                                UserSetting.instant(context).setMainPage(modulesetting.mainpage);
                            }
                        }
                    } catch (Exception e) {
                        Log.e("NETTRMP_NETWORK", String.valueOf(e.getMessage()));
                    }
                    // Any success counts as reachable, even one with an unparsable body: value 2
                    // becomes 4 and value 3 becomes 0.
                    if (value == 2) {
                        UserSetting.instant(context).setNetWorkState(4);
                        Toast.makeText(context, "当前网络可用，当前网络不是无线网络，可能产生额外费用", Toast.LENGTH_LONG).show();
                    } else {
                        UserSetting.instant(context).setNetWorkState(0);
                        Toast.makeText(context, "当前无线网络可用", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFail(int errcode) {
                    // On failure the state stays at the plain connection type, 2 or 3.
                    UserSetting.instant(context).setNetWorkState(value);
                    Toast.makeText(context, "当前网络无法连接到服务器", Toast.LENGTH_LONG).show();
                }
            }, null);
        }
    }

    public static void checkNetWorkState(Context context) {
        int value;
        // 获得网络连接服务
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            switch (activeNetwork.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    value = 3;
                    break;
                default:
                    value = 2;
                    break;
            }
            // When this runs on the main thread, as it does from onReceive, the probe's answer
            // comes later through the main-looper handler. The setNetWorkState below therefore
            // runs first, and the callback then overwrites it.
            TestConnect(context, value);
        } else {
            Toast.makeText(context, "没有网络连接", Toast.LENGTH_LONG).show();
            value = 1;
        }
        UserSetting.instant(context).setNetWorkState(value);
    }

    public static void registerDateTransReceiver(Context context) {
        // Registers only while no reference is stored; later calls do nothing until
        // unRegisterDateTransReceiver clears the reference.
        if (instansd == null) {
            instansd = new WeakReference<NetBroadcastReceiver>(new NetBroadcastReceiver());
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(instansd.get(), filter);
        }
    }

    public static void unRegisterDateTransReceiver(Context context) {
        if (instansd != null) {
            NetBroadcastReceiver instance = instansd.get();
            // If the weak reference was cleared, the unregister call is skipped, but the field is
            // reset either way.
            if (instance != null) {
                context.unregisterReceiver(instance);
            }
            instansd = null;
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("NETTRMP_NETWORK", "NETWORK_CHANGED");
        checkNetWorkState(context);
    }

    /**
     * Gson fills this from the list and mainpage fields of the response data, and both are stored
     * as strings in UserSetting.
     */
    private class ModuleSetting {

        public String list;
        public String mainpage;
    }

}
