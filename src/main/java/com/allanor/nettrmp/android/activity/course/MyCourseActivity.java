/*
 * Lists the courses whose download has ended, read from the local database on a background thread.
 * Tapping a row opens MyCourseDetailActivity with that course's id, download progress and study
 * schedule. The title bar's right action switches an edit mode in which rows get checkboxes, a
 * select-all box marks every row, and the delete button removes the checked courses from the list
 * and the database. A long press deletes one course after confirmation. Back must be pressed twice
 * within 2 seconds to close the app, and onResume reloads the list after the first load.
 */
package com.allanor.nettrmp.android.activity.course;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.activity.menu.MenuActivity;
import com.allanor.nettrmp.android.adapter.CourseListAdapter;
import com.allanor.nettrmp.android.base.BaseActivity;
import com.allanor.nettrmp.android.db.DBDaoCourseDetail;
import com.allanor.nettrmp.android.manage.ActivityManager;
import com.allanor.nettrmp.android.model.CourseDetail;
import com.allanor.nettrmp.android.model.EDownloadState;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ViewInject;

public class MyCourseActivity extends BaseActivity {
	private CourseListAdapter mAdapter;
	@ViewInject(R.id.common_lv)
	PullToRefreshListView common_lv;
	private ListView mlistView;
	/**
	 * Only courses whose state is END, as displayed; null until the first load finishes.
	 */
	private ArrayList<CourseDetail> ciAL;
	/**
	 * Set true by the first back press and reset by a timer after 2 seconds.
	 */
	private boolean isExit = false;
	/**
	 * Every stored course, whatever its download state.
	 */
	private ArrayList<CourseDetail> ciAL_copy;

	@ViewInject(R.id.course_check_cb)
	CheckBox course_check_cb;
	@ViewInject(R.id.delete_bt)
	Button delete_bt;
	// 加载中的图标
	@ViewInject(R.id.iv_emptyloading)
	ImageView iv_emptyloading;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.course_check_cb:
			dealCheck();
			break;
		case R.id.delete_bt:
			deleteCheck();
			break;
		default:
			break;
		}
	}

	/**
	 * 根据checkbox设置隐藏和替换dataItem以及删除数据库的对应数据
	 */
	private void deleteCheck() {
		// Checked items are collected first and removed afterwards, so ciAL is never changed while
		// it is being iterated.
		ArrayList<CourseDetail> al = new ArrayList<CourseDetail>();
		for (CourseDetail ci : ciAL) {
			if (ci.getIsCheck()) {
				al.add(ci);
			}
		}
		for (CourseDetail courseItem : al) {
			ciAL.remove(courseItem);
			deleteData(courseItem.getCourseid());
		}
		mAdapter.notifyDataSetChanged();
		// Called with edit mode on, so the label reads cancel and this switches edit mode off and
		// clears select-all.
		rightAction();
	}

	/**
	 * 根据checkBox设置Item是否选中
	 */
	private void dealCheck() {
		// Nothing to mark before the first load or when no course is listed.
		if (ciAL == null || ciAL.size() < 1) {
			return;
		}
		for (CourseDetail ci : ciAL) {
			ci.setIsCheck(course_check_cb.isChecked());
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void setLayout() {
		setContentView(R.layout.activity_common);
	}

	@Override
	public void initView() {
		dealTitle("我的课程", false, "编辑");
		mlistView = common_lv.getRefreshableView();
	}

	@Override
	public void initData() {
		loadFromDB();
	}

	private void loadFromDB() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// If getALL throws, al still points at the previous ciAL, so the screen keeps the
				// old list.
				ArrayList<CourseDetail> al = ciAL;
				try {
					ciAL_copy = DBDaoCourseDetail.instant(context).getALL();
					// A fresh list is built on each load. The UI step makes it ciAL and creates a
					// new adapter for it, so taps never read a list other than the one shown.
					al = new ArrayList<CourseDetail>();
					for (CourseDetail item : ciAL_copy) {
						EDownloadState d = item.getDownloadState(context);
						if (d == EDownloadState.END) {
							al.add(item);
						}
					}
				} catch (Exception e) {
					Log.e("hxl", String.valueOf(e.getMessage()));
				} finally {
					final ArrayList<CourseDetail> loaded = al;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ciAL = loaded;
							// An empty or null result hides the list and shows the loading image
							// instead.
							if (ciAL != null && ciAL.size() != 0) {
								iv_emptyloading.setVisibility(View.GONE);
								common_lv.setVisibility(View.VISIBLE);
								mAdapter = new CourseListAdapter(context,
										ciAL, R.layout.item_course_list);
								mlistView.setAdapter(mAdapter);
							} else {
								iv_emptyloading.setVisibility(View.VISIBLE);
								common_lv.setVisibility(View.GONE);
							}
							// The pull-to-refresh indicator is closed 500 ms later, both for a
							// pull and for a plain load.
							common_lv.postDelayed(new Runnable() {

								@Override
								public void run() {
									common_lv.onRefreshComplete();
								}
							}, 500);
						}
					});
				}
			}
		}).start();
	}

	@Override
	public void bindOnClick() {
		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// In edit mode a tap only toggles the row's checkbox and its item; it never opens
				// the detail page.
				if (mAdapter.isVisible) {
					CheckBox cb = (CheckBox) arg1
							.findViewById(R.id.course_check_cb);
					cb.setChecked(!cb.isChecked());
					// List position arg2 maps to data index arg2 - 1; for example, the first
					// course row arrives as 1 and reads ciAL.get(0).
					ciAL.get(arg2 - 1).setIsCheck(cb.isChecked());
					if (!cb.isChecked()) {
						// 当有一个未选中，就设置全选为false
						course_check_cb.setChecked(false);
					}
					return;
				}
				String courseid = ciAL.get(arg2 - 1).getCourseid();
				int progress = ciAL.get(arg2 - 1).getDownloadProgress(context);
				int schedule = ciAL.get(arg2 - 1).getSchedule();
				Intent i = new Intent(context, MyCourseDetailActivity.class);
				i.putExtra("data", courseid);
				i.putExtra("progress", progress);
				i.putExtra("schedule", schedule);
				startActivity(i);

			}
		});
		mlistView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MyCourseActivity.this);
				builder.setMessage("确认删除？");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {

								// The id is read before the row is removed, because after the
								// removal the same index points at the next course.
								deleteData(ciAL.get(arg2 - 1).getCourseid());
								ciAL.remove(arg2 - 1);
								mAdapter.notifyDataSetChanged();
							}

						});
				builder.setNegativeButton("取消", null);
				builder.create().show();
				return true;
			}
		});

		common_lv
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						loadFromDB();
					}
				});
		common_lv
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						showToast("已经到最底部", false);
					}
				});
		course_check_cb.setOnClickListener(this);
		delete_bt.setOnClickListener(this);
	}

	/**
	 * The lookup and deletion run off the UI thread, and the list in memory is updated separately
	 * by the caller.
	 */
	private void deleteData(final String courseid) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				CourseDetail cd = DBDaoCourseDetail.instant(context).getByID(
						courseid);
				cd.deleteFromDB(context);
			}
		}).start();
	}

	@Override
	public void rightAction() {
		// Does nothing until a non-empty load has created the adapter.
		if (mAdapter != null) {
			// The mode is read from the label text: the edit label enters edit mode, any other
			// label leaves it.
			if (right_actionbar.getText().toString().equals("编辑")) {
				mAdapter.isVisible = true;
				mAdapter.notifyDataSetChanged();
				right_actionbar.setText("取消");
				MenuActivity.setVisib(View.GONE);
			} else {
				mAdapter.isVisible = false;
				mAdapter.notifyDataSetChanged();
				course_check_cb.setChecked(false);
				right_actionbar.setText("编辑");
				MenuActivity.setVisib(View.VISIBLE);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.exitBy2Click(); // 调用双击退出函数
			// Back is consumed, so it never closes the screen directly and only exits through
			// exitBy2Click. Other keys keep their default handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 双击退出方式
	 */
	private void exitBy2Click() {
		// Example: a second back press within 2000 ms finishes this screen and calls
		// ActivityManager.exit(); after 2000 ms the timer's own thread resets the flag and the
		// next press only shows the toast again.
		if (isExit == false) {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

		} else {
			finish();
			ActivityManager.exit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on return once a first load has run, also when it found no course, so a course
		// downloaded meanwhile shows.
		if (ciAL != null) {
			initData();
		}

	}
}
