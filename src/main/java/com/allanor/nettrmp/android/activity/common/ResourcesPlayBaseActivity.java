/*
 * Base for screens that show one resource taken from the launching intent's data URI. initData
 * sends a URI with no scheme to a local file check. A URI with a supported scheme goes through
 * network checks, and off the state-0 network the user must confirm first. Anything else closes
 * the screen. initPlay makes the handler, lets the subclass bind the resource and starts a
 * one-second tick. The tick counts viewing seconds and idle seconds, and pauses with a prompt
 * after 10 minutes without a touch. finish reports the whole minutes viewed under result code
 * 100011.
 */
package com.allanor.nettrmp.android.activity.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.allanor.nettrmp.android.base.BaseActivity;
import com.allanor.nettrmp.android.common.UserSetting;
import com.allanor.nettrmp.android.util.FileOperate;

import java.lang.ref.WeakReference;

public abstract class ResourcesPlayBaseActivity extends BaseActivity {
	/**
	 * Local file path, or the full URI string when online; set before bindResource is called.
	 */
	protected String resourcesPath = null;
	protected int seeTime = 0;
	/**
	 * Reset by every touch that reaches the activity and by confirming the idle prompt.
	 */
	protected int idleSeconds = 0;
	protected Handler handler = null;

	protected boolean isOnline = false;

	/**
	 * Ticks once per second. seeTime counts viewing seconds; idleSeconds counts seconds since the
	 * last touch. At 600 (10 minutes) ticking stops and the handler shows a dialog.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			idleSeconds++;
			addStudyTime();
			// Viewing time still grows on the tick that reaches 600, so the prompt comes after 600
			// counted seconds.
			if (idleSeconds >= 600) {
				Message message = Message.obtain();
				message.what = 1;
				handler.sendMessage(message);
				handler.removeCallbacks(runnable);
				return;
			}
			handler.postDelayed(this, 1000);
		}
	};

	protected void addStudyTime() {
		seeTime++;
	}

	@Override
	public void initData() {
		// A missing URI closes the screen without calling initPlay, so no ticking starts and the
		// handler stays null.
		Uri uriPath = getIntent().getData();
		if (uriPath == null) {
			finish();
		} else {
			String scheme = uriPath.getScheme();
			// No scheme means a plain path, which must exist on disk before playback starts.
			if (scheme == null) {
				isOnline = false;
				resourcesPath = uriPath.getPath();
				if (FileOperate.existFile(resourcesPath)) {
					initPlay();
				} else {
					Toast.makeText(this, "文件不存在，请重新下载", Toast.LENGTH_SHORT).show();
					finish();
				}
			} else {
				// Each subclass decides which schemes it can open online; a null scheme never gets
				// here.
				if (supportScheme(scheme)) {
					isOnline = true;
					resourcesPath = uriPath.toString();
					if (!UserSetting.instant(this).haveNetWork()) {// 判断网络是否可用
						Toast.makeText(this, "没有网络！", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						// On state 0 playback starts at once; otherwise nothing plays until the
						// user picks "继续", and "取消" closes the screen.
						if (UserSetting.instant(this).getNetWorkState() == 0) {// 判断是否是wifi
							initPlay();
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setTitle(onLineWarningText())
									.setIcon(android.R.drawable.ic_dialog_info)
									.setNegativeButton("取消",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,
														int which) {
													finish();
												}
											});
							builder.setPositiveButton("继续",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											initPlay();
										}
									});
							builder.show();
						}
					}
				} else {
					Toast.makeText(this, "无效的资源路径！", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}

	}

	@Override
	public void bindOnClick() {

	}

	@Override
	public void rightAction() {

	}
	
	/**
	 * The handler is made before bindResource and the tick, so the runnable and the idle prompt
	 * always find it.
	 */
	private void initPlay(){
		handler = new MyHandler(this);
		bindResource();
		handler.postDelayed(runnable, 1000); //开始计时
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the foreground ends the screen, so viewing time only accrues while it is
		// visible.
		finish();
	}

	@Override
	public void finish() {
		// The minutes are computed before seeTime is cleared and ticking is stopped.
		Intent intent=new Intent();
		intent.putExtra("seeTime", getFinalSeeTime());
		setResult(100011, intent);
		seeTime = 0;
		if (handler != null)
			handler.removeCallbacks(runnable);
		super.finish();
	}

	protected int getFinalSeeTime() {
		// Whole minutes only: 119 seconds reports 1, and 59 seconds reports 0.
		return seeTime / 60;
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		idleSeconds = 0;
		return super.onTouchEvent(event);
	}

	protected abstract String onLineWarningText();

	protected abstract void bindResource();

	protected abstract boolean supportScheme(String scheme);

	@Override
	public void onClick(View v) {
	}
	
	static class MyHandler extends Handler{
		/**
		 * The handler holds the activity only weakly, so a queued message does not keep a closed
		 * screen reachable. A message that arrives after the activity is gone is dropped.
		 */
		WeakReference<ResourcesPlayBaseActivity> mActivity;
		MyHandler(ResourcesPlayBaseActivity activity){
			mActivity = new WeakReference<ResourcesPlayBaseActivity>(activity);
		}
		@Override
        public void handleMessage(Message msg) {
           final ResourcesPlayBaseActivity theActivity = mActivity.get();
           if(theActivity != null){
	           	 switch (msg.what) {
		            case 1:
		            	android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
		        				theActivity);
		        		builder.setTitle("提示").setMessage("您已经10分钟没有点击了");
		        		builder.setPositiveButton("确定",
		        				new DialogInterface.OnClickListener() {
		        					@Override
		        					public void onClick(DialogInterface dialog, int which) {
		        						Toast.makeText(theActivity, "学习继续计时", Toast.LENGTH_SHORT)
		        								.show();
		        						// Confirming resets the idle count before ticking
		        						// restarts, so the next prompt comes after another full 10
		        						// minutes.
		        						theActivity.idleSeconds = 0;
			           					theActivity.handler.postDelayed(theActivity.runnable, 1000);
		        					}
		        				});
		        		builder.show(); 
		        		break;
		            }
           }
       }
	}
}
