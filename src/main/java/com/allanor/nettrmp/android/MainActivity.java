/*
 * Splash screen that waits 1.5 s and then sends the user to the right first screen. onCreate picks
 * a background by app type and sets up the BaseNetAgent singleton. onResume schedules the jump,
 * and onPause cancels it, so leaving and returning restarts the delay rather than stacking jumps.
 * Start runs the update check, chooses the welcome, menu or login screen from UserSetting, starts
 * NetTrmpService and finishes the splash.
 */
package com.allanor.nettrmp.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.allanor.nettrmp.android.activity.LoginActivity;
import com.allanor.nettrmp.android.activity.menu.MenuActivity;
import com.allanor.nettrmp.android.common.UserSetting;
import com.allanor.nettrmp.android.net.BaseNetAgent;
import com.allanor.nettrmp.android.service.NetBroadcastReceiver;
import com.allanor.nettrmp.android.service.NetTrmpService;

public class MainActivity extends Activity {

    /**
     * Delay in milliseconds before routing: 1500 ms is 1.5 s.
     */
    private static int TIME=1500;	//延迟跳转时间1.5s
    private Context context;
    /**
     * Created with no arguments while the activity is built on the UI thread, so posted runnables
     * run on the main looper.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        // The CNPC app type gets its own splash image; every other type uses the generic one.
        switch (UserSetting.instant(this).getApptype()){
            case CNPC:
                findViewById(R.id.main).setBackgroundResource(R.drawable.wel_cnpc);
                break;
            default:
                findViewById(R.id.main).setBackgroundResource(R.drawable.welcome_bg);
                break;
        }
        context = this;
        // The network agent singleton is set up with this context before any screen that sends
        // requests is opened.
        BaseNetAgent.instance(context);
        Log.i("NETTRMP_PROGRESS_UPLOAD", UserSetting.instant(context).getBaseUrl());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scheduled on every resume; the matching removal in onPause keeps at most one pending
        // jump.
        into();
    }



    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacksAndMessages(null);// 离开时取消延迟跳转，onResume 时重新开始
    }

    private void Start() {
        new Thread(new Runnable() {

            @Override
            public void run() {

                // The update check happens before the target screen is chosen.
                new AppUpdate().StartUpdate(context);
                Intent intent;
                // First-launch flag is checked before the token, so a stored token is ignored
                // until the welcome pages have been passed once.
                if (UserSetting.instant(context).getIsFirst()) {// 是第一次启动
                    intent = new Intent(context, WelcomeActivity.class);
                } else if (!TextUtils.isEmpty(UserSetting.instant(context).getTokenID())) {// TokenID不为空
                    intent = new Intent(context, MenuActivity.class);
                } else {// 登陆
                    // Only the login branch checks the network state before leaving.
                    NetBroadcastReceiver.checkNetWorkState(context);
                    intent = new Intent(context, LoginActivity.class);
                }
                // The background service is started on every branch, just before the target screen
                // opens.
                NetTrmpService server = NetTrmpService.getInstant(MainActivity.this);
                server.start();
                MainActivity.this.startActivity(intent);
                // Finishing removes the splash from the back stack, so Back on the target screen
                // does not return here.
                MainActivity.this.finish();
            }
        }).run();
    }

    private void into(){
        // The jump is posted with the TIME delay rather than run at once, so onPause can still
        // cancel it.
        handler.postDelayed(new Runnable(){
            @Override
            public void run() {
                Start();
            }
        },TIME);
    }

}
