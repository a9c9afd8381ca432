/*
 * Lists question banks from the server request "TK/GetList" in a pull-to-refresh list, with
 * search, three sort keys, a reverse-order box, an all/department switch and a filter popup. Each
 * change to a query setting clears ciList, sets pagenum to 1 and calls initData. initData copies
 * the fields into params and sends the request. The shared listener merges each returned page into
 * ciList by tkid and refreshes the adapter. Download buttons in the rows go through cb, and a
 * runnable polls download states on MyHandler every two seconds while any bank is downloading.
 * Tapping a row opens MyTKDetailActivity for a fully downloaded bank and TKDetailActivity
 * otherwise.
 */
package com.allanor.nettrmp.android.activity.tk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.activity.LoginActivity;
import com.allanor.nettrmp.android.adapter.TKListAdapter;
import com.allanor.nettrmp.android.base.BaseActivity;
import com.allanor.nettrmp.android.common.ResponseData;
import com.allanor.nettrmp.android.common.UserSetting;
import com.allanor.nettrmp.android.db.DBDaoTKDetail;
import com.allanor.nettrmp.android.model.CommonList;
import com.allanor.nettrmp.android.model.EDownloadState;
import com.allanor.nettrmp.android.model.TKDetail;
import com.allanor.nettrmp.android.model.select.SendSelect;
import com.allanor.nettrmp.android.net.OnNetResponseListener;
import com.allanor.nettrmp.android.util.GsonUtil;
import com.allanor.nettrmp.android.widget.SegmentedGroup;
import com.allanor.nettrmp.android.widget.SelectPopupWin;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

public class TKActivity extends BaseActivity {
	@ViewInject(R.id.search_et)
	EditText search_et;// 搜索框
	@ViewInject(R.id.select_tv)
	TextView select_tv;

	@ViewInject(R.id.choose_sg)
	SegmentedGroup choose_sg;

	@ViewInject(R.id.department_rb)
	RadioButton department_rb;// 部门页面
	@ViewInject(R.id.all_rb)
	RadioButton all_rb;// 全部页面

	@ViewInject(R.id.common_lv)
	PullToRefreshListView common_lv;
	@ViewInject(R.id.tk_rg)
	RadioGroup tk_rg;// RadioGroup

	@ViewInject(R.id.nametk_rb)
	RadioButton nametk_rb;
	@ViewInject(R.id.sort_cb)
	CheckBox sort_cb;// 倒序按钮

	private SelectPopupWin mPopWin;// 筛选按钮
	/**
	 * Comma-joined ids from the popup's "company" selection, sent as its own parameter and left
	 * out of filtrate.
	 */
	private String companyid;
	private String filtrate;// 多选筛选参数json字符串
	private String keywords;// 搜索框
	/**
	 * Set by tk_rg: 0 for the name button, 1 for rq_rb and 2 for pinglv_rb. sorttype is 1 while
	 * sort_cb is checked and 0 otherwise. tkNum is the server's total, which decides whether
	 * another page is fetched.
	 */
	private int tkNum, sortord, sorttype, pagesize, pagenum;// 题库数量/排序方法/排序方法/列表item数量/页码
	private int type;// 1全部题库 2部门题库

	private ListView tklist;// 下拉刷新的listview
	private TKListAdapter mAdapter;
	/**
	 * Every loaded page in order. After a clear, the first successful response replaces it with
	 * the server's own list object.
	 */
	private List<TKDetail> ciList;

	private OnNetResponseListener mlistener;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_tv:
			showSelectPopWin();
			break;
		case R.id.cancel_tv:// 关闭筛选页面
			dismiss();
			break;
		case R.id.sure_tv:
			requestBySelect();
			break;
		}
	}

	/* 多选框请求 */
	private void requestBySelect() {
		// Rebuilds both filter parameters from the popup. For a company entry with ids "a" and
		// "b", companyid becomes "a,b". That entry is removed, and the remaining selections are
		// serialised to JSON as filtrate.
		companyid = "";
		// A copy of the popup's list, so the remove below leaves the company choice in the popup.
		ArrayList<SendSelect> sendList = new ArrayList<SendSelect>(mPopWin.sendList);
		if (sendList == null) {
			filtrate = "";
		} else {
			int index = sendList.size();
			if (index == 0) {
				filtrate = "";
			} else {
				// index starts at the list size. It changes only when a "company" entry is found,
				// so with no such entry nothing is removed. With several, only the last one found
				// is removed and supplies companyid.
				for (int i = 0; i < sendList.size(); i++) {
					if (sendList.get(i).getType().equals("company")) {
						SendSelect ss = sendList.get(i);
						if (ss.getList().size() > 0) {
							StringBuilder sb = new StringBuilder();
							for (int j = 0; j < ss.getList().size(); j++) {
								sb.append(ss.getList().get(j)).append(",");
							}
							// Drops the trailing comma left by the join loop.
							if (sb.length() > 1) {
								sb.delete(sb.length() - 1, sb.length());
							}
							companyid = sb.toString();
						}
						index = i;
					}
				}
				if (index != sendList.size()) {
					sendList.remove(index);
				}
				filtrate = GsonUtil.instance().toJson(sendList);
			}
		}
		// A new filter changes the whole result set, so loading restarts from page 1 on an empty
		// list.
		ciList.clear();
		pagenum = 1;
		initData();
		dismiss();
	}

	private void showSelectPopWin() {
		// The popup is made once and reused, so its selections stay between openings.
		if (mPopWin == null) {
			mPopWin = new SelectPopupWin(context, 2131361918, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, this, 2);
		}
		mPopWin.showAtLocation((View) findViewById(R.id.tk_ll), Gravity.END, 0, 0);
	}

	private void dismiss() {
		if (mPopWin != null) {
			mPopWin.dismiss();
		}
	}

	@Override
	public void setLayout() {
		setContentView(R.layout.tk_activity);
	}

	@Override
	public void initView() {
		department_rb.setText("部门题库");
		all_rb.setText("全部题库");
		nametk_rb.setChecked(true);
		department_rb.setChecked(true);
		super.findViewById(R.id.leftback_rl).setVisibility(View.VISIBLE);
		super.findViewById(R.id.leftback_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		tklist = common_lv.getRefreshableView();
		ciList = new ArrayList<TKDetail>();

		// Starting query: all banks, no keywords, name sort, normal order, 15 items per page, page
		// 1, no filters.
		type = 1;
		keywords = "";
		sortord = 0;
		sorttype = 0;
		pagesize = 15;
		pagenum = 1;
		companyid = "";
		filtrate = "";
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public void initData() {
		// One listener is made on the first call and reused for every page request.
		if (mlistener == null) {
			mlistener = new OnNetResponseListener() {
				@Override
				public void onSucceed(int requestCode, Object result) {
					if (result != null) {
						ResponseData<CommonList<TKDetail>> rd = GsonUtil.instance().fromJson((String) result, new TypeToken<ResponseData<CommonList<TKDetail>>>() {
						}.getType());
						if (rd != null) {
							if (rd.getStatus() == 0) {
								CommonList<TKDetail> mlist = rd.getData();
								if (mlist != null) {
									tkNum = mlist.getTotalnum();
									// Each returned bank is appended unless a bank with the same
									// tkid is already loaded, so pages that overlap add no
									// duplicate rows.
									if (ciList != null && ciList.size() > 0) {
										for (TKDetail tki : mlist.getList()) {
											boolean isSame = false;
											for (TKDetail tkItem : ciList) {
												if (tki.getTkid().equals(tkItem.getTkid())) {
													isSame = true;
												}
											}
											if (!isSame) {
												ciList.add(tki);
											}
										}
									} else {
										ciList = mlist.getList();
									}
									// The adapter is created on the first successful load with cb
									// for its row buttons. Later loads pass the merged list to
									// updateData.
									if (mAdapter == null) {
										mAdapter = new TKListAdapter(context, ciList, R.layout.commonlistitem);
										mAdapter.setCb(cb);
										tklist.setAdapter(mAdapter);
									} else {
										mAdapter.updateData(ciList);
									}

									// Removing before posting leaves only one polling runnable
									// queued. The poll then runs once now and keeps repeating only
									// while a download is in progress.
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
					// Reached on every success path, as onFail is on failure, so the refresh
					// indicator always stops.
					common_lv.onRefreshComplete();
				}

				@Override
				public void onFail(int requestCode) {
					common_lv.onRefreshComplete();
				}
			};
		}

		// Keywords come from the search box on every request, so any reload uses the box's current
		// text even if search was not pressed.
		this.keywords = this.search_et.getText().toString();
		params.put("tokenid", UserSetting.instant(context).getTokenID());
		params.put("type", "" + type);
		params.put("keywords", keywords);
		params.put("sortord", "" + sortord);
		params.put("sorttype", "" + sorttype);
		params.put("pagesize", "" + pagesize);
		params.put("pagenum", "" + pagenum);
		params.put("companyid", companyid);
		params.put("filtrate", filtrate);

		// The filter label turns dark red while a filter is active and green otherwise.
		if (!TextUtils.isEmpty(filtrate)) {
			select_tv.setTextColor(getResources().getColor(R.color.darkred));
		} else {
			select_tv.setTextColor(getResources().getColor(R.color.green));
		}

		requestNet("TK/GetList ", params, mlistener);
	}

	@Override
	public void bindOnClick() {
		select_tv.setOnClickListener(this);
		sort_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					sorttype = 1;
				} else {
					sorttype = 0;
				}
				ciList.clear();
				pagenum = 1;
				initData();
			}
		});
		search_et.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// Hides the keyboard only when both the input manager and a window token are
					// available, then restarts the list with the new keywords.
					InputMethodManager imm = (InputMethodManager) search_et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					IBinder iBinder = getCurrentFocus().getWindowToken();
					if (imm != null && iBinder != null) {
						imm.hideSoftInputFromWindow(iBinder, InputMethodManager.HIDE_NOT_ALWAYS);
					}
					pagenum = 1;
					ciList.clear();
					initData();
					return true;
				}
				return false;
			}
		});
		tk_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rq_rb:
					sortord = 1;
					break;
				case R.id.pinglv_rb:
					sortord = 2;
					break;
				case R.id.nametk_rb:
					sortord = 0;
					break;
				default:
					break;
				}
				pagenum = 1;
				ciList.clear();
				initData();
			}
		});
		tklist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position is one more than the ciList index, so the first list row maps
				// to no bank.
				TKDetail tkDetail = ciList.get(position - 1);
				// Only a bank in the END download state opens the local detail screen, and every
				// other state opens the download detail screen.
				if (tkDetail.getDownloadState(context) == EDownloadState.END) {
					startPage(MyTKDetailActivity.class, tkDetail.getTkid());
				} else {
					startPage(TKDetailActivity.class, tkDetail.getTkid());
				}
			}
		});
		common_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				pagenum = 1;
				ciList.clear();
				initData();

			}
		});
		common_lv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Loads the next page only while fewer items are loaded than the server total.
				// With tkNum 40 and pagesize 15, pages 1 to 3 are fetched (15, 30, 40); a page that
				// failed is asked for again.
				if (ciList.size() < tkNum) {
					pagenum = ciList.size() / pagesize + 1;
					initData();
				} else {
					showToast("没有更多数据了", false);
				}
			}
		});
		((RadioButton) choose_sg.getChildAt(1)).setChecked(true);
		// all_rb selects type 1 and department_rb type 2, and the list restarts from page 1.
		choose_sg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.all_rb:
					type = 1;
					break;
				case R.id.department_rb:
					type = 2;
					break;
				}
				pagenum = 1;
				ciList.clear();
				initData();
			}
		});
	}

	@Override
	public void rightAction() {
	}

	@Override
	protected void onRestart() {
		// Reloads from page 1 when the user returns to this screen, so changes made in the detail
		// screens show up.
		ciList.clear();
		pagenum = 1;
		initData();
		super.onRestart();
	}

	/************ 下载处理 ****************/

	private Handler handler = new MyHandler(this);
	/**
	 * Checks every loaded bank's download state and reports to the handler. Message 1 means at
	 * least one is in START, and message 2 means none is.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			Log.i("NETTRMP_COURSE", "CourseActivity:UpdateListView");
			boolean isStart = false;
			if (ciList != null && ciList.size() > 0) {
				for (TKDetail ci : ciList) {
					EDownloadState state = ci.getDownloadState(context);
					if (state == EDownloadState.START) {
						isStart = true;
						break;
					}
				}
			}
			Message message = Message.obtain();
			if (isStart) {
				message.what = 1;
				handler.sendMessage(message);
			} else {
				message.what = 2;
				handler.sendMessage(message);
			}
		}
	};

	/**
	 * Holds the activity through a weak reference so queued messages do not keep it alive. Message
	 * 1 refreshes the rows and queues the next poll in 2000 ms. Message 2 refreshes once and
	 * queues nothing, which ends the polling. Any other value is ignored.
	 */
	private static class MyHandler extends Handler {
		WeakReference<TKActivity> that;

		MyHandler(TKActivity tkActivity) {
			that = new WeakReference<TKActivity>(tkActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the activity has already been collected, the message is dropped.
			TKActivity refer = that.get();
			if (refer == null)
				return;
			switch (msg.what) {
			case 1:
				if (refer.mAdapter != null) {
					refer.mAdapter.notifyDataSetChanged();
				}
				refer.handler.removeCallbacks(refer.runnable);
				refer.handler.postDelayed(refer.runnable, 2000);
				break;
			case 2:
				break;
			default:
				return;
			}
			if (refer.mAdapter != null) {
				refer.mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the polling, and the queued poll results that would post it again, so the
		// runnable is not run after destroy.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private OnNetResponseListener detailListener;

	/**
	 * Row actions. download checks the local DB first. A bank that is not stored yet needs its
	 * detail from "TK/GetDetail" before startDownload, and a stored bank starts at once. Either
	 * way, polling begins one second later.
	 */
	public TKListAdapter.Callback cb = new TKListAdapter.Callback() {
		@Override
		public void download(final TKDetail tki) {
			TKDetail tkf = DBDaoTKDetail.instant(context).getByID(tki.getTkid());
			if (tkf == null) {
				if (detailListener == null) {
					detailListener = new OnNetResponseListener() {
						@Override
						public void onSucceed(int requestCode, Object result) {
							if (result != null) {
								ResponseData<TKDetail> rd = GsonUtil.instance().fromJson((String) result, new TypeToken<ResponseData<TKDetail>>() {
								}.getType());
								if (rd != null) {
									if (rd.getStatus() == 0) {
										TKDetail tkd = rd.getData();
										tkd.startDownload(context);
										handler.postDelayed(runnable, 1000);
									} else if (rd.getStatus() == 2) {
										showToast("用户尚未登录！", false);
										startPage(LoginActivity.class, true, 2);
									} else if (rd.getStatus() == 1) {
										showToast(rd.getMsg(), false);
									}
								}
							}
						}

						@Override
						public void onFail(int requestCode) {
						}
					};
				}
				// A separate map per detail request, so the list's params are left untouched.
				HashMap<String, String> hm = new HashMap<String, String>();
				hm.put("tokenid", UserSetting.instant(context).getTokenID());
				hm.put("tkid", tki.getTkid());
				requestNet("TK/GetDetail", hm, detailListener);
			} else {
				tki.startDownload(context);
				handler.postDelayed(runnable, 1000);
			}
		}

		@Override
		public void deleteDownload(TKDetail t) {
			// Deleting or stopping changes the stored state, so the rows are redrawn at once
			// instead of waiting for a poll.
			t.deleteFromDB(context);
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void stopDownload(TKDetail t) {
			t.stopDownload(context);
			mAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request code 40, result 1 reloads the list and result 2 asks the user to tap
		// download again. Other codes pass straight to the superclass.
		if (requestCode == 40) {
			switch (resultCode) {
			case 1:
				initData();
				break;
			case 2:
				showToast("请重新点击下载", false);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
