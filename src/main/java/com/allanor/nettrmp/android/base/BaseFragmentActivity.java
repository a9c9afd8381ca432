/*
 * Abstract base for fragment-hosting activities that runs the same setup template: setLayout,
 * xUtils injection, context, progress listener, initView, initData, bindOnClick. Unlike
 * BaseActivity, it does not register with ActivityManager or create a Handler. Both request
 * methods check the stored network state and resolve relative URLs against the saved base URL
 * before posting through BaseNetAgent. They differ only in whether the shared progress dialog is
 * driven.
 */
package com.allanor.nettrmp.android.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.common.UserSetting;
import com.allanor.nettrmp.android.net.BaseNetAgent;
import com.allanor.nettrmp.android.net.OnNetRequestingListener;
import com.allanor.nettrmp.android.net.OnNetResponseListener;
import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import org.xutils.x;

public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {

	public Map<String, String> params = new HashMap<>();
	private OnNetRequestingListener defaultRequestingListener;
	public ProgressDialog pd;
	public TextView title_tv, back_tv, right_actionbar;
	public Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before init so the feature is requested ahead of setLayout setting content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		init();
	}

	public void init() {
		setLayout();
		// Injection runs before context is set here, so injected handlers must not use context
		// during injection.
		x.view().inject(this);
		context = this;
		// One lazily created dialog for all loading calls; it stays cancelable by an outside touch
		// because that is never disabled here.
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
				}
				pd.show();
			}
		};
		initView();
		initData();
		bindOnClick();
	}

	/**
	 * Needs title_tv, back_tv and right_actionbar in the layout and a non-null right string.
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
		// Right text with at most one character leaves the right view without a listener.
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
		// States 0 and 4 proceed with the request; all other values end in a toast and onFail(-1)
		// without a network call.
		case 0:
		case 4:
			if (!url.startsWith("http")) {
				// With no saved base URL a relative path cannot be resolved, so the request is
				// abandoned; absolute "http" URLs skip this check.
				if ("".equals(UserSetting.instant(context).getBaseUrl())) {
					showToast("未选择所在单位", true);
					if (listener != null) {
						listener.onFail(-1);
					}
					break;
				}
				// Plain concatenation, so a base URL ending in "/" and a path of "a/b" give base +
				// "a/b".
				url = UserSetting.instant(context).getBaseUrl() + url;
			}
			// Passing the default requesting listener makes BaseNetAgent drive the shared progress
			// dialog.
			BaseNetAgent.instance(BaseFragmentActivity.this).requestNet(Request.Method.POST, url, params, listener, defaultRequestingListener);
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

	/**
	 * Same routing and failures as requestNet but shows no loading dialog, for background
	 * refreshes.
	 */
	public void requestNetNoLoading(String url, Map<String, String> params, OnNetResponseListener listener) {
		int netstate = UserSetting.instant(context).getNetWorkState();
		switch (netstate) {
		case 0:
		case 4:
			if (!url.startsWith("http")) {
				if ("".equals(UserSetting.instant(context).getBaseUrl())) {
					showToast("未选择所在单位", true);
					if (listener != null) {
						listener.onFail(-1);
					}
					break;
				}
				url = UserSetting.instant(context).getBaseUrl() + url;
			}
			// A null requesting listener means no onStart or onStop progress callbacks are given
			// for this request.
			BaseNetAgent.instance(BaseFragmentActivity.this).requestNet(Request.Method.POST, url, params, listener, null);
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

	public void startPage(Class<?> activity, boolean isForResult, int flag) {
		Intent i = new Intent(BaseFragmentActivity.this, activity);
		if (isForResult) {
			i.putExtra("login", flag);
			// Uses request code 40 and puts the flag under "login"; no onActivityResult override
			// exists here.
			startActivityForResult(i, 40);
		} else {
			startActivity(i);
		}
	}

	public abstract void setLayout();

	public abstract void initView();

	public abstract void bindOnClick();

	public abstract void initData();

	public abstract void rightAction();

}
