/*
 * Shows one locally stored course with its sections, and records study time and practice-test
 * answers for those sections. initView reads the course id from the "data" extra and resets the
 * views. initData starts a background thread that loads the CourseDetail and its SectionItem list
 * from the local database, then fills the header, progress bar and SectionListAdapter on the UI
 * thread. The adapter calls back through cb, which stores the start time and the chosen section.
 * onActivityResult, for request code 100010, either adds viewing time and recomputes the course
 * percentage, or turns the shared DataBean question list into a stored CourseWareTestResult row.
 */
package com.allanor.nettrmp.android.activity.course;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.activity.common.QuestionSectionTestActivity;
import com.allanor.nettrmp.android.adapter.SectionListAdapter;
import com.allanor.nettrmp.android.base.BaseActivity;
import com.allanor.nettrmp.android.db.DBDaoCourseDetail;
import com.allanor.nettrmp.android.db.DBDaoCourseWareTestResult;
import com.allanor.nettrmp.android.db.DBDaoQuestionItem;
import com.allanor.nettrmp.android.db.DBDaoSectionItem;
import com.allanor.nettrmp.android.db.DBDaoStudyProgress;
import com.allanor.nettrmp.android.model.CourseDetail;
import com.allanor.nettrmp.android.model.CourseWareTestResult;
import com.allanor.nettrmp.android.model.Question;
import com.allanor.nettrmp.android.model.SectionItem;
import com.allanor.nettrmp.android.model.StudyProgress;
import com.allanor.nettrmp.android.model.TKQuestion;
import com.allanor.nettrmp.android.util.DataBean;
import com.allanor.nettrmp.android.util.GsonUtil;
import com.allanor.nettrmp.android.util.MyTimeUtils;
import com.allanor.nettrmp.android.util.TextUtil;
import com.allanor.nettrmp.android.widget.MoreTextView;
import com.allanor.nettrmp.android.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

public class MyCourseDetailActivity extends BaseActivity {
	@ViewInject(R.id.finish_ll)
	private LinearLayout finish_ll;
	private TextView ctitle, ctime;
	private MoreTextView cintroduce;
	private MyListView cliebiao;
	/**
	 * Null until the loading thread finds a course row; the progress update in onActivityResult
	 * writes into it.
	 */
	private CourseDetail cd;// 数据对象

	@ViewInject(R.id.progress_pb)
	private ProgressBar progress_pb;
	@ViewInject(R.id.progress_tv)
	private TextView progress_tv;
	@ViewInject(R.id.download_progress_rl)
	private RelativeLayout download_progress_rl;

	@ViewInject(R.id.btn_tklearn)
	private Button btn_tklearn;

	/**
	 * Replaced by the database list in loadFromDB. The adapter holds this same list, so in-place
	 * edits show after notifyDataSetChanged.
	 */
	private ArrayList<SectionItem> alsi;// 数据集合
	private String courseid;

	private SectionListAdapter mAdapter;

	/**
	 * Chapter id of the section last opened for practice; it is written into the test result.
	 */
	private String wareid;
	/**
	 * Formatted time taken when study or practice starts; used as the begin time of both the study
	 * track and the test result.
	 */
	private String beginTime;

	/**
	 * Index into alsi of the section last started for study; the study result updates that
	 * section.
	 */
	private int curremtPosition;

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {

		}
	}

	@Override
	public void setLayout() {
		setContentView(R.layout.activity_mycoursedetail);
	}

	@Override
	public void initView() {
		dealTitle("课程详情", true, "");
		// The course id is the key for both the course and section lookups.
		courseid = getIntent().getStringExtra("data");
		ctitle = (TextView) findViewById(R.id.cd_title);
		ctime = (TextView) findViewById(R.id.ctime);
		cintroduce = (MoreTextView) findViewById(R.id.cd_sumarize);
		cliebiao = (MyListView) findViewById(R.id.mylistview);

		finish_ll.setVisibility(View.VISIBLE);
		download_progress_rl.setVisibility(View.GONE);
		btn_tklearn.setVisibility(View.GONE);

		// The bar stays at 0% until the stored schedule is loaded.
		progress_pb.setProgress(0);
		progress_tv.setText("0%");

		// Starts empty, so alsi is non-null even when no course row is found.
		alsi = new ArrayList<SectionItem>();
	}

	@Override
	public void initData() {
		loadFromDB();
	}

	private void loadFromDB() {
		// Database reads run off the UI thread, and every view update is posted back with
		// runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					cd = DBDaoCourseDetail.instant(context).getByID(courseid);
					// With no course row, nothing is shown and the views keep the values set in
					// initView.
					if (cd != null) {
						context.getMainLooper();// 主线程
						Looper.prepare();
						// Sections load only when the course row has an id; otherwise alsi stays
						// the empty list.
						if (cd.getCourseid() != null) {
							alsi = DBDaoSectionItem.instant(context).getByCourseID(courseid);
						}
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ctitle.setText(cd.getCoursename());
								ctime.setText(cd.getCoursetime() + "分钟");
								cintroduce.setText(cd.getIntroduction());
								cd.setList(alsi);

								// Every section's learn button is marked with 1 before the adapter
								// is built over the list.
								for (int i = 0; i < alsi.size(); i++) {
									SectionItem sectionItem = alsi.get(i);
									sectionItem.setBtnLearnClickable(1);
								}

								progress_pb.setProgress(cd.getSchedule());
								progress_tv.setText(cd.getSchedule() + "%");

								// The adapter is created once, after loading, over the same alsi
								// instance; cb receives its button events.
								mAdapter = new SectionListAdapter(context, alsi, R.layout.activity_sectionlist_item, true);
								mAdapter.setCb(cb);
								cliebiao.setAdapter(mAdapter);
							}
						});
					}
				} catch (Exception e) {
					// A failure while loading is only logged, and the screen keeps its initial
					// values.
					Log.e("hxl", String.valueOf(e.getMessage()));
				}

			}
		}).start();
	}

	public SectionListAdapter.SectionListAdapterCallback cb = new SectionListAdapter.SectionListAdapterCallback() {

		@Override
		public void startStudy(int Position) {
			// The time is taken at the press, so the recorded track runs from here until the
			// result comes back.
			beginTime = MyTimeUtils.formatDateAndTime(System.currentTimeMillis());
			curremtPosition = Position;
		}

		@Override
		public void startPractice(int position) {
			beginTime = MyTimeUtils.formatDateAndTime(System.currentTimeMillis());
			SectionItem itme = alsi.get(position);
			wareid = itme.getChapterid();
			// The section's questions go into the DataBean singleton before the test screen opens
			// with request code 100010. onActivityResult later reads the answers back from the
			// same singleton.
			DataBean.instance().setQuestionList(itme.GetQuestionListForTest(context));
			DataBean.instance().initQuestionList();
			Intent intent = new Intent(context, QuestionSectionTestActivity.class);
			startActivityForResult(intent, 100010);
		}

	};

	@Override
	public void bindOnClick() {

	}

	@Override
	public void rightAction() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both result codes come back under request 100010: 100011 after study and 100012 after a
		// test.
		if (100010 == requestCode) {
			if (100011 == resultCode) {// 子项学习返回
				// A missing or zero seeTime changes nothing and records no track.
				int seeTime = data.getIntExtra("seeTime", 0);
				if (seeTime != 0) {
					SectionItem item = alsi.get(curremtPosition);
					// Time adds up across sessions, e.g. 120 stored plus 30 seen gives 150.
					item.setLearntime(item.getLearntime() + seeTime);
					item.ChangeStatus();
					mAdapter.notifyDataSetChanged();
					// 保存学习轨迹，只要开始学习一次就保存学习轨迹。
					uploadTime(context, item.getChapterid(), beginTime, seeTime, item.getCourseid());

					// The course percentage is rebuilt from every section, not only the one just
					// changed.
					int totalS = 0;
					for (SectionItem sectionItem : alsi) {
						// Each section's percent is clamped to 0..100 and summed, and the sum is
						// divided by the section count once. For example, three sections at 100,
						// 50 and 0 give 150 / 3 = 50, and three at 100 give 100.
						int schedule = sectionItem.getLearntime() * 100 / sectionItem.getTotaltime();
						if (schedule < 0) {
							schedule = 0;
						} else if (schedule > 100) {
							schedule = 100;
						}
						totalS += schedule;
					}
					// Integer division truncates, e.g. sections at 100, 100 and 0 give 200 / 3 =
					// 66.
					totalS /= alsi.size();
					// The new percentage goes into cd, the bar and the text, and is then saved
					// with the updated section.
					cd.setSchedule(totalS);
					progress_pb.setProgress(totalS);
					progress_tv.setText(new StringBuilder().append(totalS).append("%").toString());

					// 更新进度
					DBDaoCourseDetail.instant(context).update(cd);
					// 更新任务列表项目
					DBDaoSectionItem.instant(context).update(item);
				}
			} else if (resultCode == 100012) {// 测试返回
				// One result row per returned test, with belong type 0, a span from beginTime to
				// now, and the practised chapter as ware id.
				CourseWareTestResult result = new CourseWareTestResult();
				result.setProjectid(courseid);
				result.setBelongtype(0);
				result.setBtime(beginTime);
				result.setEtime(MyTimeUtils.formatDateAndTime(System.currentTimeMillis()));
				result.setWareid(wareid);

				List<Question> list = DataBean.instance().getQuestionList();
				List<TKQuestion> listtkq = new ArrayList<TKQuestion>();
				for (int i = 0; i < list.size(); i++) {
					Question qi = list.get(i);
					// Unanswered questions are neither saved nor listed.
					if (!TextUtils.isEmpty(qi.getMyanswer())) {
						// 逐条保存，防止丢失
						DBDaoQuestionItem.instant(context).update(qi);

						int isselect;
						// Types 1 to 3 are sent as 1 and types 4 and 5 as 2. Any other answered
						// type is still saved to the database above, but continue leaves it out of
						// the list.
						switch (qi.getType()) {
						case 1:
						case 2:
						case 3:
							isselect = 1;
							break;
						case 4:
						case 5:
							isselect = 2;
							break;
						default:
							continue;
						}

						String myanswer = qi.getMyanswer();
						float f;
						// Full points for a right answer, otherwise 0, e.g. a 5-point question
						// answered right scores 5.0.
						if (TextUtil.isRight(qi.getAnswer(), myanswer)) {
							f = qi.getPoints();
						} else {
							f = 0;
						}
						TKQuestion tkq = new TKQuestion(qi.getQuestionid(), String.valueOf(isselect), myanswer, f);
						listtkq.add(tkq);
					}
				}
				// The graded answers are stored as one JSON string in the result's tmlist.
				result.setTmlist(GsonUtil.instance().toJson(listtkq));
				DBDaoCourseWareTestResult.instant(context).add(result);
			}
		}
	}

	// 在本地记录本次学习的时长
	public static void uploadTime(Context context, String chapterid, String beginTime, int seeTime, String courseid) {
		// A non-positive seeTime writes no track.
		if (seeTime > 0) {
			String endTime;
			endTime = MyTimeUtils.formatDateAndTime(System.currentTimeMillis());
			StudyProgress progress = new StudyProgress();
			progress.setBegintime(beginTime);
			progress.setEndtime(endTime);
			progress.setStudytime(seeTime);
			// Every occurrence of the course id is removed from the chapter id, e.g. course "C1"
			// and chapter "C1_3" store "_3".
			progress.setChapterid(chapterid.replace(courseid, ""));
			progress.setCourseid(courseid);
			// 添加学习轨迹。
			DBDaoStudyProgress.instant(context).add(progress);
		}

	}
}
