/*
 * Shows a training task's progress. On open it either passes a stored task whose download state is
 * END on to MyTaskProcessActivity, or shows the schedule given in the intent, and it fetches the
 * task detail from Task/GetDetail. A status-0 response fills the name, the notice line and three
 * list pages (chapters, practices, exams) in a ViewPager, which is kept in step with a RadioGroup
 * by index. Starting a chapter study records its position and start time. A matching activity
 * result then stores a TaskProgress row with that start time, the current end time and the
 * returned seeTime.
 */
package com.allanor.nettrmp.android.activity.task;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.activity.LoginActivity;
import com.allanor.nettrmp.android.adapter.PracticeListAdapter;
import com.allanor.nettrmp.android.adapter.SectionListAdapter;
import com.allanor.nettrmp.android.base.BaseActivity;
import com.allanor.nettrmp.android.common.ResponseData;
import com.allanor.nettrmp.android.common.UserSetting;
import com.allanor.nettrmp.android.db.DBDaoTaskDetail;
import com.allanor.nettrmp.android.db.DBDaoTaskProgress;
import com.allanor.nettrmp.android.model.EDownloadState;
import com.allanor.nettrmp.android.model.SectionItem;
import com.allanor.nettrmp.android.model.TaskDetail;
import com.allanor.nettrmp.android.model.TaskNotice;
import com.allanor.nettrmp.android.model.TaskPractice;
import com.allanor.nettrmp.android.model.TaskProgress;
import com.allanor.nettrmp.android.net.OnNetResponseListener;
import com.allanor.nettrmp.android.util.GsonUtil;
import com.allanor.nettrmp.android.util.MyTimeUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

public class TaskProcessActivity extends BaseActivity {
	@ViewInject(R.id.task_rg)
	RadioGroup task_rg;
	@ViewInject(R.id.task_viewpager)
	ViewPager task_viewpager;
	@ViewInject(R.id.tv_taskprocess_name)
	TextView tv_taskprocess_name;
	@ViewInject(R.id.progress_pb)
	ProgressBar progress_pb;
	@ViewInject(R.id.progress_tv)
	TextView progress_tv;
	@ViewInject(R.id.notice_tv)
	TextView notice_tv;

	private TaskDetail taskDetail;
	/**
	 * Both identify the task for the local lookup and for the request; periodid is sent to the
	 * server only when type is 0.
	 */
	private String taskid, periodid;
	private List<TaskNotice> noticeList;
	private List<SectionItem> sectionList;
	private List<TaskPractice> practiceList;
	private List<TaskPractice> examList;
	/**
	 * Read from the intent, with 1 used when the extra is absent.
	 */
	private int type;

	private SectionListAdapter sectionListAdapter;
	private PracticeListAdapter practiceAdapter;
	private PracticeListAdapter examAdapter;

	private int schedule;
	private OnNetResponseListener mlistener;
	/**
	 * Chapter index saved by startStudy and read back in onActivityResult to find the chapter
	 * whose viewing time is stored.
	 */
	private int curremtPosition;
	private long currentTime;
	/**
	 * Formatted start of the current study, stored with the progress record in uploadTime.
	 */
	private String beginTime;

	@Override
	public void setLayout() {
		setContentView(R.layout.activity_taskprocess);
	}

	@Override
	public void initView() {
		dealTitle("任务进度", true, "");
		taskid = getIntent().getStringExtra("taskid");
		type = getIntent().getIntExtra("type", 1);
		periodid = getIntent().getStringExtra("periodid");

		// A local record counts as ready only when its download state is END, and then only its
		// recid is handed to MyTaskProcessActivity.
		TaskDetail task = DBDaoTaskDetail.instant(context).getModelByTaskIdAndPeriodId(taskid, type, periodid);
		if (task != null && task.getDownloadState(context) == EDownloadState.END) {
			Intent intent = new Intent(context, MyTaskProcessActivity.class);
			intent.putExtra("recid", task.getRecid());
			startActivity(intent);
		} else {
			// Otherwise the schedule extra (0 if absent) is shown at once. For example, 45 puts
			// the bar at 45 and the text at "45%" until buildView writes the server's value.
			schedule = getIntent().getIntExtra("schedule", 0);
			progress_pb.setProgress(schedule);
			progress_tv.setText(schedule + "%");
		}
	}

	@Override
	public void initData() {
		// Built once and reused, so a later initData call from onActivityResult sends a new
		// request with the same listener.
		if (mlistener == null) {
			mlistener = new OnNetResponseListener() {

				@Override
				public void onSucceed(int status, Object data) {
					if (data != null) {
						// The response body is a JSON string parsed into ResponseData<TaskDetail>.
						// Status 0 carries the detail, 2 sends the user to LoginActivity, and 1
						// only shows the message.
						ResponseData<TaskDetail> responseData = GsonUtil.instance().fromJson((String) data, new TypeToken<ResponseData<TaskDetail>>() {
						}.getType());
						if (responseData != null) {
							// Every parsed response's message is toasted, including successes.
							// Status 1 toasts it in its own branch, so it is shown once.
							if (responseData.getStatus() != 1) {
								showToast(responseData.getMsg(), false);
							}
							if (responseData.getStatus() == 0) {
								taskDetail = responseData.getData();
								if (taskDetail != null) {
									buildView();
								}
							} else if (responseData.getStatus() == 2) {
								showToast("用户尚未登录！", false);
								startPage(LoginActivity.class, true, 1);
							} else if (responseData.getStatus() == 1) {
								showToast(responseData.getMsg(), false);
							}
						}
					}
				}

				@Override
				public void onFail(int status) {

				}
			};
		}

		// The same params map is filled on each call. For example, type 0 with periodid "p1" sends
		// tokenid, taskid, type "0" and periodid "p1", while type 1 leaves periodid out.
		params.put("tokenid", UserSetting.instant(context).getTokenID());
		params.put("taskid", taskid);
		params.put("type", "" + type);
		if (type == 0) {
			params.put("periodid", "" + periodid);
		}
		requestNet("Task/GetDetail", params, mlistener);
	}

	/**
	 * Any of the four lists may be null. A null list still gets its page in the pager, but that
	 * page's ListView has no adapter.
	 */
	private void buildView() {
		if (taskDetail != null) {
			// The server's schedule is read as a percent out of 100.
			progress_pb.setMax(100);
			progress_pb.setProgress(taskDetail.getSchedule());
			progress_tv.setText(taskDetail.getSchedule() + "%");
			tv_taskprocess_name.setText(taskDetail.getTaskname());

			noticeList = taskDetail.getNoticelist();
			sectionList = taskDetail.getChapterlist();
			practiceList = taskDetail.getPracticelist();
			examList = taskDetail.getExamlist();

			if (noticeList != null) {
				// Notices are joined after the prefix with no separator, and an empty list leaves
				// only the prefix.
				String text = "公告：";
				for (TaskNotice notice : noticeList) {
					text += notice.getNoticedetail();
				}
				notice_tv.setText(text);
			}

			ListView task_lv = new ListView(context);
			ListView practice_lv = new ListView(context);
			ListView exam_lv = new ListView(context);
			if (sectionList != null) {
				sectionListAdapter = new SectionListAdapter(context, sectionList, R.layout.item_chapter,
						taskDetail.getIsallowskip() == 1);
				sectionListAdapter.setCb(cb);
				task_lv.setAdapter(sectionListAdapter);
			}

			if (practiceList != null) {
				practiceAdapter = new PracticeListAdapter(context, practiceList, R.layout.item_task_work);
				// Practice and exam pages share the same pcb callback.
				practiceAdapter.setCb(pcb);
				practice_lv.setAdapter(practiceAdapter);
			}

			if (examList != null) {
				examAdapter = new PracticeListAdapter(context, examList, R.layout.item_task_work);
				examAdapter.setCb(pcb);
				exam_lv.setAdapter(examAdapter);
			}

			// the pager always holds exactly the three lists: chapters, practices, exams
			viewContainer.clear();
			viewContainer.add(task_lv);
			viewContainer.add(practice_lv);
			viewContainer.add(exam_lv);

			// A new adapter is set on each build. The pages are the views themselves, so
			// isViewFromObject compares identity and a page's index is its viewContainer index.
			task_viewpager.setAdapter(new PagerAdapter() {
				@Override
				public void destroyItem(ViewGroup container, int position, Object object) {
					container.removeView(viewContainer.get(position));
				}

				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					container.addView(viewContainer.get(position));
					return viewContainer.get(position);
				}

				@Override
				public boolean isViewFromObject(View arg0, Object arg1) {
					return arg0 == arg1;
				}

				@Override
				public int getItemPosition(Object object) {
					return super.getItemPosition(object);
				}

				@Override
				public int getCount() {
					return viewContainer.size();
				}
			});
		}
	}

	@Override
	public void bindOnClick() {
		task_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Radio ids map to pages 0, 1 and 2, in the same order as viewContainer.
				switch (checkedId) {
				case R.id.task_lesson:
					task_viewpager.setCurrentItem(0);
					break;
				case R.id.task_work:
					task_viewpager.setCurrentItem(1);
					break;
				case R.id.task_exam:
					task_viewpager.setCurrentItem(2);
					break;

				default:
					break;
				}

			}
		});

		task_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// The group's child at the page index is cast to RadioButton, so the group's
				// children must be the buttons in page order.
				RadioButton rb = (RadioButton) task_rg.getChildAt(arg0);
				rb.setChecked(true);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * Holds the pager's pages in order, and is cleared and refilled on each buildView so that
	 * repeated loads do not add pages.
	 */
	ArrayList<View> viewContainer = new ArrayList<View>();

	@Override
	public void onClick(View v) {

	}

	/**
	 * startPractice only tells the user the item is not downloaded. startStudy records the time
	 * and chapter position that onActivityResult uses later.
	 */
	public SectionListAdapter.SectionListAdapterCallback cb = new SectionListAdapter.SectionListAdapterCallback() {

		@Override
		public void startPractice(int position) {
			showToast("未下载，暂时不能练习", false);
		}

		@Override
		public void startStudy(int Position) {
			// The millisecond time is formatted into beginTime, and both are overwritten by each
			// new study.
			currentTime = System.currentTimeMillis();
			beginTime = MyTimeUtils.formatDateAndTime(currentTime);
			curremtPosition = Position;
		}

	};

	@Override
	public void rightAction() {

	}

	public PracticeListAdapter.Callback pcb = new PracticeListAdapter.Callback() {

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only this request and result pair carries seeTime, and a value of 0 or less stores
		// nothing. The chapter is looked up by the position saved in startStudy.
		if (100010 == requestCode && 100011 == resultCode) {
			int seeTime = data.getIntExtra("seeTime", 0);
			if (seeTime > 0) {
				SectionItem item = sectionList.get(curremtPosition);
				uploadTime(seeTime, item.getChapterid());
			}
		}

		// Result 1 for request 40 runs initData again, whose response rebuilds the pager.
		if (requestCode == 40) {
			switch (resultCode) {
			case 1:
				initData();
				break;
			default:
				break;
			}
		}
	}

	private void uploadTime(int seeTime, String chapterid) {
		// The end time is taken when the result arrives, so the record spans from startStudy to
		// the return.
		String endTime = MyTimeUtils.formatDateAndTime(System.currentTimeMillis());
		TaskProgress progress = new TaskProgress(chapterid, taskid, type, periodid, beginTime, endTime, seeTime);
		// The record is only added to the local database here.
		DBDaoTaskProgress.instant(context).add(progress);
	}

}
