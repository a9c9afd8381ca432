/*
 * Lists the question banks stored on the device. They are loaded from DBDaoTKDetail on a
 * background thread and shown in a pull-to-refresh list, with an empty image when there are none.
 * The action-bar button toggles an edit mode in which rows can be checked and then selected all or
 * deleted; outside edit mode a tap opens MyTKDetailActivity for the row's tkid. Most deletes
 * remove items from the list at once and from the database on a worker thread, but the adapter's
 * delete callback does both on its calling thread. Back must be pressed twice within two seconds
 * to exit.
 */
package com.allanor.nettrmp.android.activity.tk;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.allanor.nettrmp.android.adapter.TKListAdapter;
import com.allanor.nettrmp.android.base.BaseActivity;
import com.allanor.nettrmp.android.db.DBDaoTKDetail;
import com.allanor.nettrmp.android.manage.ActivityManager;
import com.allanor.nettrmp.android.model.TKDetail;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ViewInject;

public class MyTKActivity extends BaseActivity {
	@ViewInject(R.id.iv_emptyloading)
	ImageView iv_emptyloading;
	@ViewInject(R.id.common_lv)
	PullToRefreshListView common_lv;
	@ViewInject(R.id.course_check_cb)
	CheckBox course_check_cb;
	@ViewInject(R.id.delete_bt)
	Button delete_bt;
	private ListView mlistView;
	/**
	 * Backing list for the adapter, replaced whole on each load and edited in place by deletes.
	 */
	private List<TKDetail> tkAL = new ArrayList<TKDetail>();
	private TKListAdapter mAdapter;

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

	private void deleteCheck() {
		// Checked items are collected first and removed with one removeAll, because removing from
		// tkAL while iterating it would throw ConcurrentModificationException.
		final ArrayList<TKDetail> al = new ArrayList<TKDetail>();
		for (TKDetail ci : tkAL) {
			if (ci.getIsCheck()) {
				al.add(ci);
			}
		}
		tkAL.removeAll(al);

		// The database deletes run off the UI thread, after the rows have already left the list.
		new Thread(new Runnable() {

			@Override
			public void run() {
				for (TKDetail tKItem : al) {
					tKItem.deleteFromDB(context);
				}
			}
		}).start();

		mAdapter.notifyDataSetChanged();
		// Called while in edit mode, this sees the "取消" label and so leaves edit mode.
		rightAction();
	}

	// 全选
	private void dealCheck() {
		// With no items, mAdapter may not exist yet, since a load creates it only for a non-empty
		// list.
		if (tkAL == null || tkAL.size() < 1) {
			return;
		}
		for (TKDetail ci : tkAL) {
			// Each item copies the select-all box's current state, whether checked or not.
			ci.setIsCheck(course_check_cb.isChecked());
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void setLayout() {
		setContentView(R.layout.activity_mytk);
	}

	@Override
	public void initView() {
		dealTitle("我的题库", false, "编辑");
		// Rows and item listeners are attached to the inner ListView, not to the pull-to-refresh
		// wrapper.
		mlistView = common_lv.getRefreshableView();
	}

	@Override
	public void initData() {
		// The list is replaced on the load's UI step. If the database read throws, an empty list
		// takes its place and the empty image is shown.
		loadFromDB();
	}

	private void loadFromDB() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Starts empty so that a failed read still ends in the empty state.
				List<TKDetail> al = new ArrayList<TKDetail>();
				try {
					// The UI step makes the list read here tkAL, with a new adapter, so taps never
					// read a list other than the one shown.
					al = DBDaoTKDetail.instant(context).getALL();
				} catch (Exception e) {
					Log.e("MyTKActivity", String.valueOf(e.getMessage()));
				} finally {
					final List<TKDetail> loaded = al;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							tkAL = loaded;
							if (tkAL == null || tkAL.size() == 0) {
								iv_emptyloading.setVisibility(View.VISIBLE);
								common_lv.setVisibility(View.GONE);
							} else {
								iv_emptyloading.setVisibility(View.GONE);
								common_lv.setVisibility(View.VISIBLE);
								mAdapter = new TKListAdapter(context, tkAL, R.layout.item_mytk);
								mAdapter.setCb(cb);
								mlistView.setAdapter(mAdapter);
								mAdapter.notifyDataSetChanged();

								// The refresh indicator is stopped 500 ms later, and only in this
								// branch.
								common_lv.postDelayed(new Runnable() {
									@Override
									public void run() {
										common_lv.onRefreshComplete();
									}
								}, 500);
							}
						}
					});
				}

			}
		}).start();
	}

	public TKListAdapter.Callback cb = new TKListAdapter.Callback() {
		@Override
		public void download(TKDetail t) {
			t.startDownload(context);
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void deleteDownload(TKDetail t) {
			// Unlike the other deletes, this one touches the database on the calling thread before
			// updating the list.
			t.deleteFromDB(context);
			tkAL.remove(t);
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void stopDownload(TKDetail t) {
			t.stopDownload(context);
			mAdapter.notifyDataSetChanged();
		}
	};

	@Override
	public void bindOnClick() {
		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In edit mode a tap toggles the row's checkbox and copies the result onto the
				// item; unchecking any row also clears select-all.
				if (mAdapter.isVisible) {
					CheckBox cb = (CheckBox) view.findViewById(R.id.course_check_cb);
					cb.setChecked(!cb.isChecked());
					// List positions run one ahead of tkAL indexes, so position 1 is index 0.
					tkAL.get(position - 1).setIsCheck(cb.isChecked());
					if (!cb.isChecked()) {
						course_check_cb.setChecked(false);
					}
				} else {
					startPage(MyTKDetailActivity.class, tkAL.get(position - 1).getTkid());
				}
			}
		});

		mlistView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MyTKActivity.this);
				builder.setMessage("确认删除？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Uses the position captured at long-press time, read when the user
						// confirms.
						final TKDetail tk = tkAL.get(position - 1);
						tkAL.remove(tk);
						mAdapter.notifyDataSetChanged();

						new Thread(new Runnable() {
							@Override
							public void run() {
								tk.deleteFromDB(context);
							}
						}).start();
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
				// The last-updated label shows the current date and time in abbreviated form
				// before the reload starts.
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				initData();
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
		if (mAdapter != null) {
			// Edit mode is tracked only by the button text: "编辑" means off and anything else means
			// on. MenuActivity's bar is hidden while editing.
			if (right_actionbar.getText().toString().equals("编辑")) {
				mAdapter.isVisible = true;
				mAdapter.notifyDataSetChanged();
				right_actionbar.setText("取消");
				MenuActivity.setVisib(View.GONE);
			} else {
				mAdapter.isVisible = false;
				mAdapter.notifyDataSetChanged();
				// Leaving edit mode clears the select-all box but not each item's check flag.
				course_check_cb.setChecked(false);
				right_actionbar.setText("编辑");
				MenuActivity.setVisib(View.VISIBLE);
			}
		}

	}

	private boolean isExit = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the double-press check.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		// Back is consumed; every other key (volume and the rest) goes to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * 双击退出
	 */
	private void exitBy2Click() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			// The Timer clears the flag 2000 ms later on its own thread. A second Back before then
			// finishes this activity and calls ActivityManager.exit().
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
		} else {
			finish();
			ActivityManager.exit();
		}
	}

	@Override
	protected void onRestart() {
		// Reloads from the database whenever the activity restarts, for example on returning from
		// MyTKDetailActivity.
		initData();
		super.onRestart();
	}

}
