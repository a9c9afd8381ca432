/*
 * Lists courses in a pull-to-refresh list by requesting pages from Course/GetList with the current
 * type, keywords, sort order, sort type, page, company ids and filter JSON, and merging each page
 * into ciList by course id. Each control that changes a filter clears ciList, sets pagenum to 1
 * and calls initData, and reaching the last row requests the next page until courseNum rows are
 * held. A runnable posted on the handler checks each course's download state and reschedules
 * itself every two seconds while any is START. The row callback starts, stops or deletes
 * downloads, fetching course detail from Course/GetDetail first when the course is not in the
 * local database.
 */
package com.allanor.nettrmp.android.activity.course;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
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
import com.allanor.nettrmp.android.adapter.CourseListAdapter;
import com.allanor.nettrmp.android.base.BaseActivity;
import com.allanor.nettrmp.android.common.ResponseData;
import com.allanor.nettrmp.android.common.UserSetting;
import com.allanor.nettrmp.android.db.DBDaoCourseDetail;
import com.allanor.nettrmp.android.model.CommonList;
import com.allanor.nettrmp.android.model.CourseDetail;
import com.allanor.nettrmp.android.model.EDownloadState;
import com.allanor.nettrmp.android.model.select.SendSelect;
import com.allanor.nettrmp.android.net.OnNetResponseListener;
import com.allanor.nettrmp.android.util.GsonUtil;
import com.allanor.nettrmp.android.widget.SegmentedGroup;
import com.allanor.nettrmp.android.widget.SelectPopupWin;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class CourseActivity extends BaseActivity {
	
	/**
	 * 逻辑控制
	 */
	//请求选择的筛选条件
	private ArrayList<SendSelect> sendList;
	/**
	 * Comma-separated company ids taken from the popup's company selection; empty when none are
	 * chosen.
	 */
	private String companyid;
	private ListView mlistView;
	/**
	 * JSON of the popup selections left after the company entry is removed; empty until the popup
	 * is applied with selections.
	 */
	private String filtrate;
	/**
	 * Courses loaded so far across pages; when it starts empty, a response replaces it with the
	 * response's own list.
	 */
	private List<CourseDetail> ciList;
	private CourseListAdapter mAdapter;
	private String keywords;
	private int sortord;
	private int sorttype;
	private int type;
	private int pagesize;
	private int pagenum;
	/**
	 * Total course count reported by the server; it is 0 until the first successful response, so
	 * until then the last-row handler loads no further page.
	 */
	private int courseNum;
	/**
	 * Both listeners are created on first use and reused for every later request.
	 */
	private OnNetResponseListener mlistener;
	private OnNetResponseListener detailListener;
	
	/**
	 * Message 1 means a download is running, so the list is refreshed and the check runs again
	 * after two seconds; the pending check is removed first so only one stays queued. Message 2
	 * only refreshes, which ends polling once no download is in the START state.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				handler.removeCallbacks(runnable);
				handler.postDelayed(runnable, 2000);
				// falls through
			case 2:
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			}

		}
	};
	
	/**
	 * Scans ciList for any course whose download state is START and reports the result to the
	 * handler as message 1 or 2; a null or empty list counts as nothing running.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			Log.i("NETTRMP_COURSE", "CourseActivity:UpdateListView");
			boolean isRuning = false;
			Message message = Message.obtain();
			if (ciList != null && ciList.size() > 0) {
				for (CourseDetail ci : ciList) {
					EDownloadState state = ci.getDownloadState(context);
					if (state == EDownloadState.START) {
						isRuning = true;
						break;
					}
				}
			}
			if (isRuning) {
				message.what = 1;
				handler.sendMessage(message);
			} else {
				message.what = 2;
				handler.sendMessage(message);
			}
		}
	}; 
	
	/**
	 * 筛选
	 * */
	private SelectPopupWin mPopWin;
	
	/**
	 * Download actions from the list rows; each path refreshes the adapter so row states show the
	 * change.
	 */
	public CourseListAdapter.Callback cb = new CourseListAdapter.Callback() {
		
		@Override
		public synchronized void download(CourseDetail ci) {
			CourseDetail cd = DBDaoCourseDetail.instant(context).getByID(
					ci.getCourseid());
			if (cd == null) {
				if (detailListener == null) {
					detailListener = new OnNetResponseListener() {

						public void onSucceed(int status, Object data) {
							if (data != null) {
								ResponseData<CourseDetail> rd = GsonUtil.instance()
										.fromJson(
												(String) data,
												new TypeToken<ResponseData<CourseDetail>>() {
												}.getType());
								if (rd != null) {
									if (rd.getStatus() == 0) {
										CourseDetail cd = rd.getData();
										cd.ChangeSectionStudyType();
										cd.startDownload(context);								
										// Starts polling one second later so the row shows the new
										// download's progress.
										handler.postDelayed(runnable, 1000);
									} else if (rd.getStatus() == 2) {
										showToast("用户尚未登录！", false);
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
				params.put("tokenid", UserSetting.instant(context)
						.getTokenID());
				params.put("courseid", ci.getCourseid());
				requestNet("Course/GetDetail", params, detailListener);
			} else {
				ci.startDownload(CourseActivity.this);
				mAdapter.notifyDataSetChanged();
			}
		}
		
		@Override
		public void stopDownload(CourseDetail t) {
			t.stopDownload(CourseActivity.this);
			mAdapter.notifyDataSetChanged();
		}
		
		@Override
		public void deleteDownload(CourseDetail t) {
			t.deleteFromDB(CourseActivity.this);	
			mAdapter.notifyDataSetChanged();
		}

	};
	
	/**
	 * 视图
	 */
	PullToRefreshListView common_lv;
	RadioButton publish_rb,per_rb;//按发布，按个人
	EditText search_et;
	RadioGroup course_rg;
	TextView select_tv;
	CheckBox sort_cb;
	SegmentedGroup choose_sg;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_tv:
			dismiss();
			break;
		case R.id.null_tv:
			showSelectPopWin();
			break;
		case R.id.sure_tv:
			requestBySelect();
			break;
		}
	}
	
	/**
	 * Splits the popup's selection: the company entry's ids become companyid and the remaining
	 * entries are sent as filtrate JSON. The list then reloads from page 1 and the popup closes.
	 */
	private void requestBySelect() {
		companyid = "";

		// A copy of the popup's list, so the remove below leaves the company choice in the popup.
		sendList = new ArrayList<SendSelect>(mPopWin.sendList);
		
		if (sendList == null) {
			filtrate = "";
		} else {
			// index starts at the list size, meaning no company entry; it moves to the company
			// entry's position so that entry alone is removed.
			int index = sendList.size();
			if (index == 0) {
				filtrate = "";
			} else {

				for (int i = 0; i < sendList.size(); i++) {
					if (sendList.get(i).getType().equals("company")) {
						SendSelect ss = sendList.get(i);
						if (ss.getList().size() > 0) {

							// Joins the ids with commas and then drops the trailing comma, e.g.
							// ids 3 and 7 give "3,7," and then "3,7".
							for (int j = 0; j < ss.getList().size(); j++) {
								companyid = companyid + ss.getList().get(j) + ",";

							}

							if (companyid.length() > 1) {
								companyid = companyid.substring(0,
										companyid.length() - 1);
							}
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
		// Clearing first makes the merge in initData start from an empty list, so the filtered
		// results replace the old ones.
		ciList.clear();
		pagenum = 1;
		initData();
		dismiss();
	}

	/**
	 * The popup is created once and reused, so earlier selections remain when it is shown again.
	 */
	private void showSelectPopWin() {
		if (mPopWin == null)
			mPopWin = new SelectPopupWin(context, 2131361918, -1, -1,
					this, 1);
		mPopWin.showAtLocation((View) findViewById(R.id.ll), Gravity.RIGHT, 0, 0); 
	}
	
	private void dismiss() {
		if (mPopWin != null) {
			mPopWin.dismiss();
		}

	}

	@Override
	public void setLayout() {
		setContentView(R.layout.fragment_course);

	}

	@Override
	public void initView() {
		search_et = (EditText) findViewById(R.id.search_et);
		course_rg = (RadioGroup) findViewById(R.id.course_rg);
		select_tv = (TextView) findViewById(R.id.null_tv);
		sort_cb = (CheckBox) findViewById(R.id.null_cb);
		common_lv = (PullToRefreshListView) findViewById(R.id.common_lv);
		publish_rb = (RadioButton) findViewById(R.id.rb_publish);
		per_rb = (RadioButton) findViewById(R.id.rb_per);
		choose_sg = (SegmentedGroup)findViewById(R.id.choose_sg);
		per_rb.setChecked(true);
		publish_rb.setChecked(true);
		findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						back();
					}
				});
		mlistView = common_lv.getRefreshableView();
		ciList = new ArrayList<CourseDetail>();
		// Defaults for the first request: type 1, sort order 3, sort type 1, 15 rows per page
		// starting at page 1, with no company ids or filter.
		type=1;
		keywords = "";
		sortord = 3;
		sorttype = 1;
		pagesize = 15;
		pagenum = 1;		
		companyid = "";
		filtrate = "";
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void initData() {
		if (mlistener == null) {
			mlistener = new OnNetResponseListener() {
				@Override
				public void onSucceed(int status, Object data) {
					if (data != null) {
						ResponseData<CommonList<CourseDetail>> rd = GsonUtil
								.instance()
								.fromJson(
										(String) data,
										new TypeToken<ResponseData<CommonList<CourseDetail>>>() {
										}.getType());
						if (rd != null) {
							if (rd.getStatus() == 0) {
								CommonList<CourseDetail> mlist = rd
										.getData();
								if (mlist != null) {
									courseNum = mlist.getTotalnum();
									// Merges by course id: a course already listed only takes the
									// new schedule value and an unseen one is appended, so
									// reloading a page adds no duplicate rows.
									if (ciList != null && ciList.size() > 0) {
										for (CourseDetail courseItem : mlist
												.getList()) {
											int isSame = 0;
											for (CourseDetail ci : ciList) {
												if (ci.getCourseid().equals(
														courseItem.getCourseid())) {
													isSame = 1;
													ci.setSchedule(courseItem.getSchedule());
												}
											}
											if (isSame == 0) {
												ciList.add(courseItem);
											}
										}
									} else {
										ciList = mlist.getList();
									}
									// The adapter is made once, with the row callback attached;
									// later responses hand it the merged list.
									if (mAdapter == null) {
										mAdapter = new CourseListAdapter(
												context, ciList,
												R.layout.item_list_course);
										mAdapter.setCb(cb);
										mlistView.setAdapter(mAdapter);
									} else {
										mAdapter.updateData(ciList);
									}
									// Restarts the download poll at once so the rows reflect
									// current download states.
									handler.removeCallbacks(runnable);
									handler.post(runnable);
								}
							} else if (rd.getStatus() == 2) {
								showToast("用户尚未登录！", false);
								// Status 2 also sends the user to the login screen.
								startPage(LoginActivity.class, true, 1);
							} else if (rd.getStatus() == 1) {
								showToast(rd.getMsg(), false);
							}
						}
					}
					// Runs after every success callback, including replies that cannot be used,
					// and onFail does the same, so the refresh indicator stops on either outcome.
					common_lv.onRefreshComplete();
				}

				@Override
				public void onFail(int status) {
					common_lv.onRefreshComplete();
				}
			};
		}
		
		// Keywords are read from the search box on every request, so paging and filter changes
		// keep the typed search.
		keywords=search_et.getText().toString();
		params.put("tokenid", UserSetting.instant(context)
				.getTokenID());
		params.put("type", type+"");
		params.put("keywords", keywords);
		params.put("sortord", sortord + "");
		params.put("sorttype", sorttype + "");
		params.put("pagesize", pagesize + "");
		params.put("pagenum", pagenum + "");
		params.put("companyid", companyid);
		params.put("filtrate", filtrate);
		// filtrate is only set by the popup, so the gold label marks that a popup filter was sent
		// with this request.
		if (!TextUtils.isEmpty(filtrate)) {
			select_tv.setTextColor(getResources().getColor(R.color.light_gold));
		} else {
			select_tv.setTextColor(getResources().getColor(R.color.black));
		}
		requestNet("Course/GetList", params, mlistener);
	}
	
	@Override
	public void bindOnClick() {
		select_tv.setOnClickListener(this);
		sort_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checked sorts with sorttype 1 and unchecked with 0; either way the list reloads
				// from page 1.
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
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The keyboard's search key hides the keyboard and reloads from page 1 with the
				// typed keywords; other actions return false so their default handling runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) search_et
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					ciList.clear();
					pagenum = 1;
					initData();
					return true;
				}
				return false;
			}
		});
		
		course_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {  
            public void onCheckedChanged(RadioGroup group, int checkedId) {  
                // Maps the chosen sort button to sortord 0 to 3; an unlisted id keeps the previous
                // order but still reloads.
                switch (checkedId) {
				case R.id.rb_hot:
					sortord = 0;
					break;
				case R.id.rb_good:
					sortord = 1;
					break;
				case R.id.rb_new:
					sortord = 2;
					break;
				case R.id.rb_publish:
					sortord = 3;
					break;
				}
                ciList.clear();
                pagenum = 1;
				initData();
            }  
        });
		
		((RadioButton)choose_sg.getChildAt(1)).setChecked(true);
		choose_sg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// rb_per requests type 2 and rb_department type 1; any other id keeps the current
				// type but still reloads.
				switch (checkedId) {
				case R.id.rb_per:
					{
						type=2;
					}
					break;
				case R.id.rb_department:
					{
						type=1;
					}
					break;
				
				}
				ciList.clear();
                pagenum = 1;
				initData();
			}
		});

		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Row positions are offset by one from ciList, so position 1 is index 0; positions
				// past the list end are ignored.
				if ((arg2 - 1) <= ciList.size() - 1) {
					CourseDetail ci = ciList.get(arg2 - 1);
					EDownloadState state = ci.getDownloadState(context);
					// A fully downloaded course (END) opens the local course page by its id; any
					// other state opens the detail page with the course passed in the intent.
					if (state == EDownloadState.END) {
						startPage(MyCourseDetailActivity.class,
								ci.getCourseid());
					} else {
						Intent i = new Intent(context,
								CourseDetailActivity.class);
						i.putExtra("courseItem", ci);
						startActivity(i);
					}
				}

			}
		});
		
		common_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pull-down discards the loaded rows and starts again from page 1.
				ciList.clear();
				pagenum = 1;
				initData();
			}
		});
		common_lv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// 上拉加载更多
				Log.e("devlog", ciList.size() + "----------------------------"+courseNum);
				// E.g. with courseNum 40 and 15 rows per page, pages 1 and 2 give 30 rows, so page
				// 3 is requested; at 40 rows a toast reports that there is no more data.
				if(ciList.size() <courseNum)
				{
					pagenum++;
					initData();
				}else{
					showToast("没有更多数据了", false);
				}
			}
		});
	}

	@Override 
	public void rightAction() {

	}
	
	@Override
	protected void onRestart() {
		// Reloads the current page without clearing it, so the merge updates the schedules of
		// listed courses, then restarts the download poll.
		initData();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		handler.removeCallbacks(runnable);
		handler.post(runnable);
		super.onRestart();
	}
	
	@Override
	protected void onDestroy() {
		// Stops the pending poll, and the queued poll results that would post it again, so the
		// runnable does not keep running after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Request code 40 with result 1 reloads the current page; any other result does nothing
		// here.
		if (requestCode == 40) {
			switch (resultCode) {
			case 1:
				initData();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
