/*
 * Shows one question bank that is already stored on the device, whose id arrives as the "data"
 * extra, and lets the user study it. loadFromDB reads the bank on a worker thread and hands the
 * view updates to the UI thread. startQuestion puts the bank's questions into the shared DataBean
 * singleton and opens the study screen for a result. When that screen returns RESULT_OK,
 * onActivityResult passes the same DataBean list to the bank so study results are saved, then
 * reloads. A reload also runs on every resume.
 */
package com.allanor.nettrmp.android.activity.tk;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.base.BaseActivity;
import com.allanor.nettrmp.android.db.DBDaoQuestionItem;
import com.allanor.nettrmp.android.db.DBDaoTKDetail;
import com.allanor.nettrmp.android.model.TKDetail;
import com.allanor.nettrmp.android.util.DataBean;

import org.xutils.view.annotation.ViewInject;

public class MyTKDetailActivity extends BaseActivity {
	private TextView tktitle, tkname, tktime, tkdanwei, tknumber, tksort, tkintroduce;
	@ViewInject(R.id.btn_tkdownload)
	private Button btn_tkdownload;
	private Button btn_tklearn;
	@ViewInject(R.id.download_progress_rl)
	private RelativeLayout download_progress_rl;
	@ViewInject(R.id.finish_ll)
	private LinearLayout finish_ll;
	private ProgressBar progress_pb;// 进度条
	private TextView progress_tv;// 进度条显示

	/**
	 * Null until a load finds the bank. The loader thread writes it, and the UI thread reads it in
	 * the view updates, startQuestion and onActivityResult.
	 */
	private TKDetail tkd;

	private String tkid;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tklearn_btn:
			startQuestion();
			break;
		}
	}

	/**
	 * Start time of the current study session. It is set in startQuestion and passed to
	 * UpdateQuestionStudy when the study screen returns OK.
	 */
	private long begintime;

	private void startQuestion() {
		begintime = System.currentTimeMillis();
		// The questions linked to this bank's id replace DataBean's list, which is then ordered
		// and initialised. The study screen starts from that shared state, so these steps must
		// come before the launch.
		DataBean.instance().setQuestionList(DBDaoQuestionItem.instant(this.context).getByLinkId(tkd.getTkid()));
		DataBean.instance().OrderQuestionList();
		DataBean.instance().initQuestionList();
		Intent i = new Intent(this.context, TkQuestionStudyActivity.class);
		// onActivityResult checks only resultCode, not this request code 10.
		this.startActivityForResult(i, 10);
	}

	@Override
	public void setLayout() {
		setContentView(R.layout.mytkdetail_activity);
	}

	@Override
	public void initView() {
		tkid = getIntent().getStringExtra("data");
		dealTitle("题库详情", true, "自我测试");

		tktitle = (TextView) findViewById(R.id.tktitle_tv);
		tkname = (TextView) findViewById(R.id.tkname_tv);
		tktime = (TextView) findViewById(R.id.tktime_tv);
		tkdanwei = (TextView) findViewById(R.id.tkdanwei_tv);
		tknumber = (TextView) findViewById(R.id.tknumber_tv);
		tksort = (TextView) findViewById(R.id.tksort_tv);
		tkintroduce = (TextView) findViewById(R.id.tkintroduce_tv);
		btn_tklearn = (Button) findViewById(R.id.tklearn_btn);
		progress_pb = (ProgressBar) findViewById(R.id.download_progress_pb);
		progress_tv = (TextView) findViewById(R.id.download_progress_tv);
		
		// The bank is already local, so the download area and download button are hidden and only
		// the finished-state layout shows.
		download_progress_rl.setVisibility(View.GONE);
		finish_ll.setVisibility(View.VISIBLE);
		

		btn_tkdownload.setVisibility(View.GONE);
		// Enabled once loadFromDB has the bank, as startQuestion reads tkd.
		btn_tklearn.setEnabled(false);
		btn_tklearn.setBackgroundResource(R.drawable.nettr_ctrl_button_bg_green_dis);
	}

	@Override
	public void initData() {
		loadFromDB(tkid);
	}

	/**
	 * The DB read runs off the UI thread. If no bank has this id, tkd stays null, nothing is shown
	 * and the learn button stays disabled.
	 */
	private void loadFromDB(final String tkid) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					tkd = DBDaoTKDetail.instant(context).getByID(tkid);
					if (tkd != null) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								tktitle.setText(tkd.getTkname());
								tkname.setText(tkd.getAuthor());
								tktime.setText(tkd.getTktime());
								tkdanwei.setText(tkd.getCompanyname());
								tknumber.setText("" + tkd.getTotalnum());
								tksort.setText(tkd.getClassifyname());
								tkintroduce.setText(tkd.getIntroduction());

								// 进度显示
								if (tkd.getTotalnum() == 0) {
									progress_pb.setProgress(0);
									btn_tklearn.setEnabled(false);
								} else {
									progress_pb.setProgress(tkd.getFinishnum() * 100 / tkd.getTotalnum());
									btn_tklearn.setEnabled(true);
								}
								progress_tv.setText(tkd.getFinishnum() + "/" + tkd.getTotalnum());
							}
						});
					}
				} catch (Exception e) {
					// Any failure is only logged, and the views keep whatever they showed before.
					Log.e("hxl", String.valueOf(e.getMessage()));
				}
			}
		}).start();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume keeps the counts current after another screen changes the
		// stored bank.
		initData();
	}

	@Override
	public void bindOnClick() {
		btn_tklearn.setOnClickListener(this);
	}

	@Override
	public void rightAction() {
		// The title bar's right action opens the test screen for the same bank id.
		startPage(TKTestActivity.class, tkid);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Progress is redrawn from tkd right away, and initData then rereads the bank from the
			// DB.
			tkd.UpdateQuestionStudy(this.context, DataBean.instance().getQuestionList(), begintime);
			progress_pb.setProgress(tkd.getFinishnum() * 100 / tkd.getTotalnum());
			progress_tv.setText(tkd.getFinishnum() + "/" + tkd.getTotalnum());
			initData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
