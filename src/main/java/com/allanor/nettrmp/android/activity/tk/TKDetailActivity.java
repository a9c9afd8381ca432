/*
 * Shows one question bank's details and drives its download. initData checks the local record
 * first. A bank that is already fully downloaded goes straight to MyTKDetailActivity; otherwise
 * its details are fetched from TK/GetDetail and drawn. After that, runnable and handler form a
 * polling loop on the main thread: runnable reads the download state and sends message 2 when
 * nothing is downloaded, or message 1 otherwise. Message 1 either opens MyTKDetailActivity on
 * completion or refreshes the progress bar and polls again two seconds later. The download button,
 * the pause/resume icon and onDestroy start or cancel that loop.
 */
package com.allanor.nettrmp.android.activity.tk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.activity.LoginActivity;
import com.allanor.nettrmp.android.base.BaseActivity;
import com.allanor.nettrmp.android.common.ResponseData;
import com.allanor.nettrmp.android.common.UserSetting;
import com.allanor.nettrmp.android.db.DBDaoTKDetail;
import com.allanor.nettrmp.android.model.EDownloadState;
import com.allanor.nettrmp.android.model.TKDetail;
import com.allanor.nettrmp.android.net.OnNetResponseListener;
import com.allanor.nettrmp.android.util.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.xutils.view.annotation.ViewInject;

public class TKDetailActivity extends BaseActivity {
	@ViewInject(R.id.download_detail_pb)
	private ProgressBar download_detail_pb;
	@ViewInject(R.id.download_progress_iv)
	private ImageView download_progress_iv;
	@ViewInject(R.id.download_progress_rl)
	private RelativeLayout download_progress_rl;
	@ViewInject(R.id.btn_tkdownload)
	private Button btn_tkdownload;
	@ViewInject(R.id.finish_ll)
	private LinearLayout finish_ll;
	private TextView tktitle, tkname, tkdanwei, tknumber, tksort, tkintroduce,
			tktime;
	private Button btn_tklearn;
	private ProgressBar progress_pb;
	private TextView progress_tv;
	/**
	 * Built once in initData and reused if initData runs again; it parses the GetDetail response.
	 */
	private OnNetResponseListener detailListener;
	/**
	 * Holds the local database record at first and is replaced by the record from a successful
	 * network response; the polling code and the click handlers read it without a null check.
	 */
	private TKDetail tkd;
	private int state = 0;

	private String tkid;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_tkdownload:
			downLoadTK();
			break;
		case R.id.download_progress_iv:
			changeDownload();
			break;
		}
	}
	
	/**
	 * Toggles the download from the progress icon: a stopped download is resumed, and a download
	 * in any other state is stopped.
	 */
	private void changeDownload(){
		if(tkd.getDownloadState(context)==EDownloadState.STOP)
			reDownload();
		else
			stopDownload();
	}

	@Override
	public void rightAction() {

	}
	
	public void reDownload() {
		if (tkd != null) {
			tkd.startDownload(context);
			// Polling restarts after two seconds so the download has time to report progress.
			handler.postDelayed(runnable, 2000);
		}
	}

	/**
	 * 停止下载
	 */
	public void stopDownload() {
		tkd.stopDownload(context);
		// Polls almost at once so the view reflects the stop without a two-second wait.
		handler.postDelayed(runnable, 10);
	}

	private void downLoadTK() {
		// Switches to the progress layout right away instead of waiting for the first poll.
		viewVisible(2);
		tkd.startDownload(context);
		handler.postDelayed(runnable, 2000);
	}

	@Override
	public void setLayout() {
		setContentView(R.layout.activity_tkdetail);
	}

	@Override
	public void initView() {
		dealTitle("题库详情", true, "");
		// Bank id passed by the caller; it serves both as the local lookup key and as the tkid
		// request parameter.
		tkid = getIntent().getStringExtra("data");

		tktitle = (TextView) findViewById(R.id.tktitle);
		tkname = (TextView) findViewById(R.id.tkname);
		tktime = (TextView) findViewById(R.id.tktime);
		tkdanwei = (TextView) findViewById(R.id.tkdanwei);
		tknumber = (TextView) findViewById(R.id.tknumber);
		tksort = (TextView) findViewById(R.id.tksort);
		tkintroduce = (TextView) findViewById(R.id.tkintroduce);
		tkintroduce = (TextView) findViewById(R.id.tkintroduce);

		btn_tklearn = (Button) findViewById(R.id.btn_tklearn);
		progress_pb = (ProgressBar) findViewById(R.id.progress_pb);
		progress_tv = (TextView) findViewById(R.id.progress_tv);

	}

	@Override
	public void initData() {
		tkd = DBDaoTKDetail.instant(context).getByID(tkid);
		// A bank whose download has already finished skips this screen entirely.
		if (tkd != null
				&& tkd.getDownloadState(context) == EDownloadState.END) {
			startPage(MyTKDetailActivity.class, tkd.getTkid());
			finish();
		} else {
			if (detailListener == null) {
				detailListener = new OnNetResponseListener() {
					@Override
					public void onSucceed(int status, Object data) {

						if (data != null) {
							Log.e("hxl", data.toString());
							Type jsonType = new TypeToken<ResponseData<TKDetail>>() {
							}.getType();
							ResponseData<TKDetail> rd = GsonUtil.instance()
									.fromJson((String) data, jsonType);
							if (rd != null) {
								// Status 0 is success. Status 2 means the user is not logged in
								// and sends them to login, and status 1 shows the server's
								// message; any other status, like onFail, does nothing.
								if (rd.getStatus() == 0) {
									tkd = rd.getData();
									if (tkd != null) {
										tktitle.setText(tkd.getTkname());
										tkname.setText(tkd.getAuthor());
										tktime.setText(tkd.getTktime());
										tkdanwei.setText(tkd.getCompanyname());
										tknumber.setText("" + tkd.getTotalnum());
										tksort.setText(tkd.getClassifyname());
										tkintroduce.setText(tkd
												.getIntroduction());
										// A bank with no questions gets zero progress and a
										// disabled learn button, and this branch also keeps the
										// division below from dividing by zero.
										if (tkd.getTotalnum() == 0) {
											progress_pb.setProgress(0);
											btn_tklearn.setEnabled(false);
										} else
											progress_pb
													.setProgress(tkd
															.getFinishnum()
															* 100
															/ tkd.getTotalnum());
										// Shows the same ratio as text, e.g. 7/20 for a bar set to
										// 7*100/20 = 35.
										progress_tv.setText(tkd.getFinishnum()
												+ "/" + tkd.getTotalnum());
										// Removing queued runs first means the response does not
										// add a second polling chain next to one that is already
										// queued.
										handler.removeCallbacks(runnable);
										handler.post(runnable);
									}
								} else if (rd.getStatus() == 2) {
									showToast("用户尚未登录！", false);
									startPage(LoginActivity.class, true, 1);
								} else if (rd.getStatus() == 1) {
									showToast(rd.getMsg(), false);
								}
							}
						}
					}

					@Override
					public void onFail(int status) {

					}
				};
			}
			// The request carries the stored token id and the bank id.
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("tokenid", UserSetting.instant(context).getTokenID());
			hm.put("tkid", tkid);
			requestNet("TK/GetDetail", hm, detailListener);
		}
	}

	@Override
	public void bindOnClick() {
		btn_tklearn.setOnClickListener(this);
		btn_tkdownload.setOnClickListener(this);
		download_progress_iv.setOnClickListener(this);
	}

	/**
	 * Runs on the main looper so poll results can update views. In message 1 a download exists: if
	 * it has finished, the downloaded-bank page opens and this one closes; otherwise the progress
	 * row is shown and the next poll is scheduled in two seconds. Message 2 means nothing is
	 * downloaded and shows the download button.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				EDownloadState state = tkd.getDownloadState(context);
				if (state == EDownloadState.END) {
					startPage(MyTKDetailActivity.class, tkd.getTkid());
					finish();
				} else {
					viewVisible(2);
					download_detail_pb.setProgress(tkd
							.getDownloadProgress(context));
					handler.postDelayed(runnable, 2000);
				}

				break;
			case 2:
				viewVisible(1);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Only reads the download state and hands the result to the handler as message 1 or 2; every
	 * postDelayed call in this class schedules this runnable.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			Message message = Message.obtain();
			EDownloadState state = tkd.getDownloadState(context);
			if (state == EDownloadState.NONE) {
				message.what = 2;
				handler.sendMessage(message);
			} else {
				message.what = 1;
				handler.sendMessage(message);
			}
		}
	};

	/**
	 * @param state
	 *            1:未下载；2：下载中；3：下载完成
	 */
	private void viewVisible(int state) {
		// Case 1 hides the progress row and shows the download button. Case 2 shows the progress
		// row with the stop icon. Case 3 shows the finished row and enables the learn button,
		// which stays disabled in the first two cases.
		switch (state) {
		case 1:
			download_progress_rl.setVisibility(View.GONE);
			finish_ll.setVisibility(View.GONE);
			btn_tkdownload.setVisibility(View.VISIBLE);
			btn_tklearn.setEnabled(false);
			download_progress_iv.setImageResource(R.drawable.tk_download_start);
			break;
		case 2:
			download_progress_rl.setVisibility(View.VISIBLE);
			finish_ll.setVisibility(View.GONE);
			btn_tkdownload.setVisibility(View.GONE);
			btn_tklearn.setEnabled(false);
			download_progress_iv.setImageResource(R.drawable.tk_download_stop);
			break;
		case 3:
			download_progress_rl.setVisibility(View.GONE);
			finish_ll.setVisibility(View.VISIBLE);
			btn_tkdownload.setVisibility(View.GONE);
			btn_tklearn.setEnabled(true);
			btn_tklearn.setBackgroundResource(R.drawable.login_btn_ok_selector);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels queued runs of runnable so polling stops with the activity.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}
}
