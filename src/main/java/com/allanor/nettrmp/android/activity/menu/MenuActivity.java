/*
 * Hosts four child activities in TabHost tabs, with a bottom RadioGroup whose checked button picks
 * the tab. The checkAppUseLog Runnable writes a usage record to the database in onCreate and then
 * every 10000 ms. It keeps the open record in the static thisAppUseInfo, which is shared by all
 * instances. The network receiver is registered on each resume, and onDestroy unregisters it and
 * stops the logging loop.
 */
package com.allanor.nettrmp.android.activity.menu;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.activity.course.MyCourseActivity;
import com.allanor.nettrmp.android.activity.more.MoreActivity;
import com.allanor.nettrmp.android.activity.task.MyTaskActivity;
import com.allanor.nettrmp.android.activity.tk.MyTKActivity;
import com.allanor.nettrmp.android.common.UserSetting;
import com.allanor.nettrmp.android.db.DBDaoAppUseInfo;
import com.allanor.nettrmp.android.model.AppUseInfo;
import com.allanor.nettrmp.android.service.NetBroadcastReceiver;
import com.allanor.nettrmp.android.util.MyTimeUtils;
import com.allanor.nettrmp.android.util.VersionUtil;

import java.lang.ref.WeakReference;
import java.util.UUID;

@SuppressWarnings("deprecation")
public class MenuActivity extends TabActivity {

	// 设为静态的方便重用
	public static TabHost bottomMenuTH;
	private static RadioGroup menuRadioRG;
	private RadioButton homepageRB;
	private RadioButton taskRB;
	private RadioButton courseRB;
	private RadioButton tkRB;

	/**
	 * menuRadioRG is static and assigned in init, so this works only once a MenuActivity has been
	 * created, and it acts on the most recently created one.
	 */
	public static void setVisib(int visible) {
		menuRadioRG.setVisibility(visible);
	}
	
	/**
	 * 以下方法记录用户使用情况
	 * */
	private Handler handler=new MyHandler(this);

	/**
	 * handleMessage is empty, so this handler is used only to post checkAppUseLog. That runs on
	 * the looper of the thread that constructed the activity.
	 */
	private static class MyHandler extends Handler {
		WeakReference<MenuActivity> activity = null;

		public MyHandler(MenuActivity a) {
			activity = new WeakReference<MenuActivity>(a);
		}
		@Override
		public void handleMessage(Message msg) {
			// 不处理消息，仅用于定时执行任务
		}
	}
	
	/**
	 * 当前使用的app的用户使用记录
	 * */
	public static AppUseInfo thisAppUseInfo=null;
	/**
	 * 记录app使用情况
	 * */
	Runnable checkAppUseLog = new Runnable() {
		@Override
		public void run() {
			Log.i("NETTRMP_APP_USE_INFO", "Update_Use_info");
			// 先判断记录是否存在
			boolean NeedCreat = true;
			// A new record is made when none exists or when the record's end time is before
			// MyTimeUtils.getNow(-10). Otherwise the current record's end time moves to now, so
			// one record spans the whole stretch of updates every 10000 ms.
			if (thisAppUseInfo != null) {
				// 看此值是否已经过期
				if (thisAppUseInfo.getEndtime().before(
						MyTimeUtils.getNow(-10)))
					NeedCreat = true;
				else
					NeedCreat = false;
			}
			if (NeedCreat) {
				// 将老的都设置好
				DBDaoAppUseInfo.instant(MenuActivity.this).ChangeOld();
				thisAppUseInfo = new AppUseInfo();
				// 创建一个
				thisAppUseInfo.setUsername(UserSetting
						.instant(MenuActivity.this).getUsername());
				thisAppUseInfo.setCompanyurl(UserSetting
						.instant(MenuActivity.this).getBaseUrl());
				thisAppUseInfo.setAppversion(VersionUtil
						.getVersionCode(MenuActivity.this));
				thisAppUseInfo.setLogid(UUID.randomUUID().toString());
				DBDaoAppUseInfo.instant(MenuActivity.this).add(thisAppUseInfo);
			} else {

				// 更新endTime
				thisAppUseInfo
						.setUsername(UserSetting.instant(MenuActivity.this)
								.getUsername());

				// Username and base URL are copied again on each update, so a change in those
				// settings shows up in the open record.
				thisAppUseInfo
						.setCompanyurl(UserSetting.instant(MenuActivity.this)
								.getBaseUrl());

				thisAppUseInfo.setEndtime(MyTimeUtils.getNow(0));
				DBDaoAppUseInfo.instant(MenuActivity.this).update(
						thisAppUseInfo);
			}
			// This self-repost keeps the loop alive until onDestroy removes the callback.
			handler.postDelayed(this, 10000);
		}
	};
	
	@Override
	protected void onDestroy() {
		// 停止记录
		handler.removeCallbacks(checkAppUseLog);
		// Clearing the shared record makes the next MenuActivity start a fresh record instead of
		// extending this one.
		thisAppUseInfo = null;
		// 取消监听无线网络改变
		NetBroadcastReceiver.unRegisterDateTransReceiver(this);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		NetBroadcastReceiver.registerDateTransReceiver(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_menu);
		init();
		// Called directly rather than posted, so the first record is written during onCreate and
		// the 10000 ms cycle counts from here.
		checkAppUseLog.run();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// 获取按钮组
		bottomMenuTH = this.getTabHost();
		// 获取底部菜单tab组件对象
		final TabWidget tabWidget = bottomMenuTH.getTabWidget();
		// 添加tab
		bottomMenuTH.addTab(bottomMenuTH
				.newTabSpec("TAG1")
				.setIndicator("0")
				.setContent(new Intent(this, HomePageActivity.class))); // 主页标签
		// Tabs are indexed in the order they are added, with HomePageActivity at 0. The radio
		// listener below relies on MyTaskActivity being 1, MyCourseActivity 2 and MyTKActivity 3.
		bottomMenuTH.addTab(bottomMenuTH
				.newTabSpec("TAG2")
				.setIndicator("1")
				.setContent(new Intent(this, MyTaskActivity.class))); // 我的任务
		bottomMenuTH.addTab(bottomMenuTH
				.newTabSpec("TAG3")
				.setIndicator("2")
				.setContent(new Intent(this, MyCourseActivity.class)));// 课程
		bottomMenuTH.addTab(bottomMenuTH
				.newTabSpec("TAG4")
				.setIndicator("3")
				.setContent(
						new Intent(this, MyTKActivity.class))); // 测验
		// 获取底部菜单单选按钮组
		menuRadioRG = (RadioGroup) findViewById(R.id.menuRadioRG);
		homepageRB = (RadioButton) findViewById(R.id.homepageRB);
		taskRB = (RadioButton) findViewById(R.id.taskRB);
		courseRB = (RadioButton) findViewById(R.id.courseRB);
		tkRB = (RadioButton) findViewById(R.id.tkRB);

		// 底部单选按钮组切换事件
		menuRadioRG
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// 根据选中单选按钮切换标签页
						switch (checkedId) {
						case R.id.homepageRB:
							bottomMenuTH.setCurrentTab(0);
							break;
						case R.id.taskRB:
							bottomMenuTH.setCurrentTab(1);
							break;
						case R.id.courseRB:
							bottomMenuTH.setCurrentTab(2);
							break;
						case R.id.tkRB:
							bottomMenuTH.setCurrentTab(3);
							break;

						}
					}
				});
		// 默认选中主页标签
		bottomMenuTH.setCurrentTab(0);

		// 遍历底部tab标签页，设置大小、背景
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			// 获取底部tab标签高度
			final View vv = tabWidget.getChildAt(i);
			// LayoutParams height is in raw pixels, so each tab is 45 pixels tall whatever the
			// screen density.
			vv.getLayoutParams().height = 45;
			// 不显示标签系统默认背景
			vv.setBackgroundDrawable(null);
		}
		//补充获取最新的版本信息
		MoreActivity.getVersionInfo(this,true);
	}
}
