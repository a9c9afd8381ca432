/*
 * Shows the locally stored task records in a pull-to-refresh list and reloads them from the
 * database on every resume and on every pull. The title's right action switches an edit mode in
 * which rows show checkboxes, the select-all box marks every row and the delete button removes the
 * checked ones. Outside edit mode a tap opens the task's process page by its recid, and a long
 * press deletes one task after confirmation. tiAL is the list the adapter shows, so each removal
 * changes it before notifyDataSetChanged. Back must be pressed twice within two seconds to leave
 * the app.
 */
package com.allanor.nettrmp.android.activity.task;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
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
import com.allanor.nettrmp.android.adapter.TaskListAdapter;
import com.allanor.nettrmp.android.base.BaseActivity;
import com.allanor.nettrmp.android.db.DBDaoTaskDetail;
import com.allanor.nettrmp.android.manage.ActivityManager;
import com.allanor.nettrmp.android.model.TaskDetail;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ViewInject;

public class MyTaskActivity extends BaseActivity {

	@ViewInject(R.id.common_lv)
	PullToRefreshListView common_lv;
	@ViewInject(R.id.course_check_cb)
	CheckBox course_check_cb;
	@ViewInject(R.id.iv_emptyloading)
	ImageView iv_emptyloading;
	@ViewInject(R.id.delete_bt)
	Button delete_bt;

	private ListView mlistView;
	private TaskListAdapter mAdapter;
	private ArrayList<TaskDetail> tiAL;
	/**
	 * Message 0 is only logged and message 1 shows a toast; any other value is ignored.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Log.e("hxl", "文件或文件夹不存在");
				break;
			case 1:
				showToast("删除成功", false);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.course_check_cb:
			dealCheck();
			break;
		case R.id.delete_bt:
			deleteCheck();
			break;
		}
	}

	/**
	 * Checked tasks are gathered first and removed afterwards, since removing from tiAL while
	 * iterating it would throw ConcurrentModificationException.
	 */
	private void deleteCheck() {
		ArrayList<TaskDetail> al = new ArrayList<TaskDetail>();
		for (TaskDetail taskItem : tiAL) {
			if (taskItem.getIsCheck()) {
				al.add(taskItem);
			}
		}
		for (TaskDetail taskItem : al) {
			tiAL.remove(taskItem);
			taskItem.deleteFromDB(context);
		}

		mAdapter.notifyDataSetChanged();
		// Called in edit mode, where the label reads "取消", so this switches edit mode off and
		// clears the select-all box.
		rightAction();
	}

	private void dealCheck() {
		// With no list or an empty one there is nothing to mark and the adapter is not touched.
		if (tiAL == null) {
		} else if (tiAL.size() < 1) {
		} else {
			for (TaskDetail taskItem : tiAL) {
				taskItem.setIsCheck(course_check_cb.isChecked());
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setLayout() {
		setContentView(R.layout.activity_my_me_task);
	}

	@Override
	public void initView() {
		dealTitle("我的任务", false, "编辑");
		mlistView = common_lv.getRefreshableView();
	}

	@Override
	public void initData() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadFromDB();
	}

	private void loadFromDB() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<TaskDetail> al = tiAL;
				try {
					// The query runs off the main thread, and the UI step makes its list tiAL
					// with a new adapter. If it throws, tiAL keeps its previous value, and the
					// finally block still updates the views.
					al = DBDaoTaskDetail.instant(context).getALL();
				} catch (Exception e) {
					Log.e("NETTRMP_TASK", String.valueOf(e.getMessage()));
				} finally {
					// The result is copied to a final local so the UI runnable can read it.
					final ArrayList<TaskDetail> loaded = al;
					runOnUiThread(new Runnable() {
						public void run() {
							tiAL = loaded;
							// An empty or null result shows the empty image and hides the list; no
							// adapter is made in that case.
							if (tiAL == null || tiAL.size() == 0) {
								iv_emptyloading.setVisibility(View.VISIBLE);
								common_lv.setVisibility(View.GONE);
							} else {
								iv_emptyloading.setVisibility(View.GONE);
								common_lv.setVisibility(View.VISIBLE);
								mAdapter = new TaskListAdapter(context, tiAL,
										R.layout.item_task_list);
								mAdapter.setCb(cb);

								mlistView.setAdapter(mAdapter);
							}

							// onRefreshComplete runs 500 ms later on every load, so a pull refresh
							// always ends its indicator.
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

	// Pause, resume and cancel of a task still downloading, as in TaskDownLoadActivity; a
	// cancelled task leaves the list.
	public TaskListAdapter.Callback cb = new TaskListAdapter.Callback() {

		@Override
		public void download(TaskDetail t) {
			t.startDownload(context);
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void stopDownload(TaskDetail t) {
			t.stopDownload(context);
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void deleteDownload(TaskDetail t) {
			t.deleteFromDB(context);
			tiAL.remove(t);
			mAdapter.notifyDataSetChanged();
		}

	};

	@Override
	public void bindOnClick() {
		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// In edit mode a tap flips the row's checkbox and its task's flag. Positions are
				// one above the list index, so position 1 is tiAL.get(0).
				if (mAdapter.isVisible) {
					CheckBox cb = (CheckBox) arg1
							.findViewById(2131231098);
					cb.setChecked(!cb.isChecked());
					tiAL.get(arg2 - 1).setIsCheck(cb.isChecked());
					// Unchecking any one row also clears the select-all box.
					if (cb.isChecked() == false) {
						course_check_cb.setChecked(false);
					}
				} else {
					// Outside edit mode the task's recid is passed on.
					TaskDetail task = tiAL.get(arg2 - 1);
					Intent i = new Intent(context,
							MyTaskProcessActivity.class);
					i.putExtra("recid", task.getRecid());
					startActivity(i);
				}
			}
		});
		mlistView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MyTaskActivity.this);
				builder.setMessage("确认删除？");
				// 点击“确定”时走这里
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The database row is deleted before the entry at the same index
								// leaves tiAL.
								tiAL.get(arg2 - 1).deleteFromDB(context);
								tiAL.remove(arg2 - 1);
								mAdapter.notifyDataSetChanged();
							}
						});
				builder.setNegativeButton("取消", null);
				builder.create().show();
				return true;
			}
		});

		common_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The last-updated label shows the current date and time in abbreviated form.
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Each pull runs the same background load as onResume, replacing tiAL and the
				// adapter.
				loadFromDB();
			}
		});

		common_lv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				showToast("已经到最底部", false);
			}
		});

		course_check_cb.setOnClickListener(this);
		delete_bt.setOnClickListener(this);
	}

	@Override
	public void rightAction() {
		// Does nothing until a non-empty load has made an adapter, so edit mode cannot start on an
		// empty list.
		if (mAdapter != null) {
			// The current label decides the direction: "编辑" enters edit mode and hides the menu,
			// "取消" leaves it and shows the menu again.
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
			exitBy2Click(); // 调用双击退出函数
			// Back is consumed, so it never falls through to default handling. Other keys do.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private boolean isExit = false;

	/**
	 * 双击退出函数
	 */
	private void exitBy2Click() {
		// The first press sets isExit and a timer clears it 2000 ms later on the timer's own
		// thread. A second press at 1.5 s finishes the activity and calls ActivityManager.exit; a
		// second press at 2.5 s counts as a new first press.
		Timer tExit = null;
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			tExit = new Timer();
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

}
