/*
 * Abstract base activity that hides the title bar, registers itself with ActivityManager and
 * creates a main-looper Handler. It then runs a fixed setup order: setLayout, context assignment,
 * xUtils view injection, progress-listener creation, initView, initData, bindOnClick. Subclasses
 * must set their content view in setLayout because injection and later view lookups depend on it.
 * requestNet reads the stored network state, turns a relative URL into an absolute one using the
 * saved base URL, and posts through BaseNetAgent with a shared progress dialog. Every other state
 * shows a toast and reports onFail(-1).
 */
package com.allanor.nettrmp.android.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.common.UserSetting;
import com.allanor.nettrmp.android.manage.ActivityManager;
import com.allanor.nettrmp.android.net.BaseNetAgent;
import com.allanor.nettrmp.android.net.OnNetRequestingListener;
import com.allanor.nettrmp.android.net.OnNetResponseListener;
import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import org.xutils.x;

public abstract class BaseActivity extends Activity implements View.OnClickListener {

	protected Map<String, String> params = new HashMap<>();
	public ProgressDialog pd;
	public OnNetRequestingListener defaultRequestingListener;
	protected TextView right_actionbar;
	protected TextView back_tv;
	protected TextView title_tv;
	protected Handler handler;
	protected Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before init, because requesting a window feature after setLayout sets content
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityManager.getInstance().addActivity(this);
		handler = new Handler(getMainLooper());
		init();

	}

	public void init() {
		setLayout();
		// Assigned after setLayout, so a subclass's setLayout must not rely on context.
		context = this;
		x.view().inject(this);
		// The dialog is built on the first start and reused, so overlapping requests share one
		// dialog, and the first onStop dismisses it.
		defaultRequestingListener = new OnNetRequestingListener() {
			@Override
			public void onStop() {
				if (pd != null) {
					pd.dismiss();
				}
			}

			@Override
			public void onStart() {
				if (pd == null) {
					pd = new ProgressDialog(context);
					pd.setMessage("数据加载中...");
					pd.setCanceledOnTouchOutside(false);
				}
				pd.show();
			}
		};
		initView();
		initData();
		bindOnClick();
	}

	/**
	 * Needs a layout containing title_tv, back_tv and right_actionbar, and a non-null right text,
	 * since its length is read.
	 */
	public void dealTitle(String title, boolean back, String right) {
		title_tv = (TextView) findViewById(R.id.title_tv);
		back_tv = (TextView) findViewById(R.id.back_tv);
		right_actionbar = (TextView) findViewById(R.id.right_actionbar);
		title_tv.setText(title);
		back_tv.setVisibility(back ? View.VISIBLE : View.GONE);
		right_actionbar.setText(right);
		back_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				back();
			}
		});
		// Right text of zero or one character gets no click handler, so rightAction is never
		// invoked for it.
		if (right.length() > 1) {
			right_actionbar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					rightAction();
				}
			});
		}
	}

	public void back() {
		this.finish();
	}

	public void showToast(String msg, boolean islong) {
		Toast.makeText(context, msg, islong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	public void requestNet(String url, Map<String, String> params, OnNetResponseListener listener) {
		int netstate = UserSetting.instant(context).getNetWorkState();
		switch (netstate) {
		// Only states 0 and 4 send a request; the remaining cases show a toast (no connection,
		// server unreachable, abnormal state) and call onFail(-1).
		case 0:
		case 4:
			// A relative path such as "user/list" is appended directly to the saved base URL, so
			// any separator has to come from one of the two parts.
			if (!url.startsWith("http")) {
				if ("".equals(UserSetting.instant(context).getBaseUrl())) {
					showToast("未选择所在单位", true);
					if (listener != null) {
						listener.onFail(-1);
					}
					// Leaves the switch without sending; only a missing base URL stops a relative
					// request here.
					break;
				}
				url = UserSetting.instant(context).getBaseUrl() + url;
			}
			BaseNetAgent.instance(BaseActivity.this).requestNet(Request.Method.POST, url, params, listener, defaultRequestingListener);
			break;
		case 1:
			showToast("没有网络连接", true);
			if (listener != null) {
				listener.onFail(-1);
			}
			break;
		case 2:
		case 3:
			showToast("当前网络无法连接到服务器", true);
			if (listener != null) {
				listener.onFail(-1);
			}
			break;
		default:
			showToast("网络状态异常，请检查", true);
			if (listener != null) {
				listener.onFail(-1);
			}
			break;
		}
	}

	public void startPage(Class<?> activity) {
		Intent i = new Intent(BaseActivity.this, activity);
		startActivity(i);
		// Finishes this activity, so back navigation does not return here.
		finish();
	}

	public void startPage(Class<?> activity, boolean isForResult, int flag) {
		Intent i = new Intent(BaseActivity.this, activity);
		if (isForResult) {
			i.putExtra("login", flag);
			// Request code 40 with the flag under "login"; results arrive in onActivityResult,
			// which here only calls super.
			startActivityForResult(i, 40);
		} else {
			startActivity(i);
		}
	}

	public void startPage(Class<?> activity, String param) {
		Intent i = new Intent(BaseActivity.this, activity);
		i.putExtra("data", param);
		startActivity(i);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public abstract void setLayout();

	public abstract void initView();

	public abstract void bindOnClick();

	public abstract void initData();

	public abstract void rightAction();

}
