/*
 * Lists point tests in a pull-to-refresh list, fetched in pages of 15. initData posts the token,
 * page size and page index to PointTest/GetList through one listener, which it creates on the
 * first call and then reuses. The reply's rows are merged by infoid into tList, which backs the
 * adapter. Pull-down refresh and onRestart re-request the current page. Reaching the last item
 * requests the page that follows the rows already held, until tList reaches the server's count.
 * Both the success and failure callbacks end the refresh indicator.
 */
package com.allanor.nettrmp.android.activity.pointtest;

import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.activity.LoginActivity;
import com.allanor.nettrmp.android.adapter.PointListAdapter;
import com.allanor.nettrmp.android.base.BaseActivity;
import com.allanor.nettrmp.android.common.ResponseData;
import com.allanor.nettrmp.android.common.UserSetting;
import com.allanor.nettrmp.android.model.CommonList;
import com.allanor.nettrmp.android.model.PointTestDetail;
import com.allanor.nettrmp.android.net.OnNetResponseListener;
import com.allanor.nettrmp.android.util.GsonUtil;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

public class PointTestActivity extends BaseActivity {


	/**
	 * Filled by xUtils view injection rather than findViewById; initView dereferences it, so
	 * injection must already have happened by then.
	 */
	@ViewInject(R.id.common_lv)
	PullToRefreshListView common_lv;

	private PointListAdapter mAdapter;
	private CommonList<PointTestDetail> mlist;
	private OnNetResponseListener mlistener;
	/**
	 * Shared by reference with the adapter, so rows added here appear after notifyDataSetChanged
	 * without building a new adapter.
	 */
	private List<PointTestDetail> tList = new ArrayList<>();
	private int pagesize;
	/**
	 * Zero-based page index, set to 0 in initView and recomputed only by load-more.
	 */
	private int pagenum;
	private int totalCount;
	private ListView mlistView;

	@Override
	public void onClick(View v) {

	}

	@Override
	public void setLayout() {
		setContentView(2131361841);

	}

	@Override
	public void initView() {
		dealTitle("闯关列表", true, "");
		mlistView = common_lv.getRefreshableView();
		pagesize = 15;
		pagenum  = 0;


	}

	@Override
	public void initData() {

		// Built once so that refresh, load-more and onRestart all reuse the same callback.
		if (mlistener == null) {

			mlistener = new OnNetResponseListener() {

				@Override
				public void onSucceed(int flag, Object obj) {
					if (obj != null) {
						ResponseData<CommonList<PointTestDetail>> rd = GsonUtil.instance().fromJson(
								(String) obj,
								new TypeToken<ResponseData<CommonList<PointTestDetail>>>() {
								}.getType());


						if (rd != null) {
							if (rd.getStatus() == 0) {
									mlist = rd.getData();

									if(mlist!=null){
										// totalCount is the server's total row count. Load-more
										// compares it with tList.size() to decide whether another
										// page exists.
										totalCount = mlist.getCount();

										if (tList != null && tList.size() > 0) {

											// For each incoming row, a held row with the same
											// infoid only gets its complement value updated;
											// otherwise the row is appended. Example: held A,B,
											// and the page brings B',C, so B takes B's complement
											// and C is appended, giving A,B,C. Rows the server no
											// longer returns stay in the list.
											for (PointTestDetail detail : mlist.getList()) {
												boolean isSame=false;
												for (PointTestDetail pt : tList) {
													if (pt.getInfoid().equals(detail.getInfoid())) {
														isSame=true;
														pt.setComplement(detail.getComplement());
													}
												}
												if(!isSame){
													tList.add(detail);
												}
											}

										} else {
											// The first non-empty load fills the adapter's list,
											// and later loads merge into it.
											tList.addAll(mlist.getList());
										}

										// The adapter is created on the first reply that carries
										// data, and later replies only notify it.
										if(mAdapter==null){
											mAdapter=new PointListAdapter(context, tList, 2131361886, 0);
											mlistView.setAdapter(mAdapter);
										}else{
											mAdapter.notifyDataSetChanged();
										}



								}



							} else if (rd.getStatus() == 2) { // 用户没有登录
								showToast("用户尚未登录！", false);
								startPage(LoginActivity.class, true,
										1);

							} else if (rd.getStatus() == 1) {
								showToast(rd.getMsg(), false);
							}
						} else {
							showToast("获取失败", false);
						}
					}
					common_lv.onRefreshComplete();
				}

				@Override
				public void onFail(int error) {
					common_lv.onRefreshComplete();
				}
			};

		}

		params.put("tokenid", UserSetting.instant(context).getTokenID());
		params.put("page_size", pagesize + "");
		params.put("page_index", pagenum + "");
		requestNet("PointTest/GetList", params, mlistener);

	}

	@Override
	public void rightAction() {

	}

	@Override
	public void bindOnClick() {
		common_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				initData();
			}

		});

		common_lv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				Log.e("hxl", tList.size() + "----------------------------" + totalCount);
				// Example: totalCount 40 with 15 rows loaded requests page index 1, also again
				// after that page failed. Refresh re-sends the current pagenum without resetting it.
				if (tList.size() < totalCount) {
					// Integer division picks the page holding the next unseen row. With 20 rows
					// held, 20/15 gives page 1 again, and its repeated rows merge away by infoid.
					pagenum = tList.size() / pagesize;
					initData();
				} else {
					showToast("没有更多数据了", false);
				}

			}
		});
	}


	@Override
	protected void onRestart() {
		// Re-requests the current page on return, so rows already held pick up updated complement
		// values.
		initData();
		super.onRestart();
	}
}
