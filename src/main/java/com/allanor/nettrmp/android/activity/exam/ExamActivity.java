/*
 * Shows the user's exams from "Exam/GetList" in a pull-to-refresh list, and opens
 * ExamDetailActivity for a tapped row. initData reuses one response listener and runs on first
 * setup, on pull-to-refresh, on onRestart, and when request 40 returns result 1. The first
 * successful response builds the adapter over the returned list. Later responses clear and refill
 * that same list so the adapter sees the change. Status 2 sends the user to login, and status 1
 * shows the server's message.
 */
package com.allanor.nettrmp.android.activity.exam;

import android.content.Intent;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.activity.LoginActivity;
import com.allanor.nettrmp.android.adapter.ExamListAdapter;
import com.allanor.nettrmp.android.base.BaseActivity;
import com.allanor.nettrmp.android.common.ResponseData;
import com.allanor.nettrmp.android.common.UserSetting;
import com.allanor.nettrmp.android.model.CommonList;
import com.allanor.nettrmp.android.model.ExamDetail;
import com.allanor.nettrmp.android.net.OnNetResponseListener;
import com.allanor.nettrmp.android.util.GsonUtil;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.xutils.view.annotation.ViewInject;

/**
 * 我的考试列表
 */
public class ExamActivity extends BaseActivity {

	@ViewInject(R.id.common_lv)
	PullToRefreshListView common_lv;
	private ListView mlistView;

	private OnNetResponseListener mlistener;

	private CommonList<ExamDetail> mlist;
	/**
	 * The list instance the adapter holds; refreshes change it in place and never replace it.
	 */
	private List<ExamDetail> tiList;

	private ExamListAdapter mAdapter;

	@Override
	public void onClick(View arg0) {

	}

	@Override
	public void setLayout() {
		setContentView(R.layout.activity_common_listview);
	}

	@Override
	public void initView() {
		dealTitle("我的考试", true, "");
		mlistView = common_lv.getRefreshableView();

	}

	@Override
	public void initData() {
		// The listener is built once and reused by every later request.
		if (mlistener == null) {
			// 网络请求结果，回调
			mlistener = new OnNetResponseListener() {

				@Override
				public void onSucceed(int status, Object data) {
					if (data != null) {
						ResponseData<CommonList<ExamDetail>> rd = GsonUtil.instance().fromJson((String) data,
								new TypeToken<ResponseData<CommonList<ExamDetail>>>() {
								}.getType());
						if (rd != null) {
							if (rd.getStatus() == 0) {
								mlist = rd.getData();
								if (mlist != null) {
									// The first data becomes the adapter's backing list. Later
									// refreshes copy into it, because the adapter keeps the
									// original reference.
									if (mAdapter == null) {
										tiList = mlist.getList();
										mAdapter = new ExamListAdapter(context, tiList, R.layout.activity_exam_detail_item, 0);
										mlistView.setAdapter(mAdapter);
									} else {
										tiList.clear();
										tiList.addAll(mlist.getList());
										mAdapter.notifyDataSetChanged();
									}
								}
							} else if (rd.getStatus() == 2) {
								showToast("用户尚未登录！", false);
								startPage(LoginActivity.class, true, 1);
							} else if (rd.getStatus() == 1) {
								showToast(rd.getMsg(), false);
							}
						} else {
							showToast("获取失败", false);
						}
					}
					// The pull indicator is closed after every success callback, including null
					// data and error statuses.
					common_lv.onRefreshComplete();
				}

				@Override
				public void onFail(int status) {
					common_lv.onRefreshComplete();
				}
			};
		}

		// The token is read from UserSetting on each call, so a newer login is used by later
		// requests.
		params.put("tokenid", UserSetting.instant(context).getTokenID());

		// 网络
		requestNet("Exam/GetList", params, mlistener);
	}

	@Override
	public void bindOnClick() {
		// 添加下拉刷新监听
		common_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The label is the current date and time in abbreviated form, shown as the last
				// refresh time.
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// 更新上次刷新时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// 刷新
				initData();
			}
		});
		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long arg0) {
				// Row positions run one ahead of tiList, so position 1 maps to the first exam.
				String examid = tiList.get(position - 1).getExamid();
				Intent intent = new Intent(context, ExamDetailActivity.class);
				intent.putExtra("examid", examid);
				startActivity(intent);
			}
		});
	}

	@Override
	public void rightAction() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result 1 under request 40 reloads the list; other results are ignored.
		if (requestCode == 40) {
			switch (resultCode) {
			case 1:
				initData();
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The list is fetched again whenever the activity comes back after being stopped.
		initData();
	}
}
