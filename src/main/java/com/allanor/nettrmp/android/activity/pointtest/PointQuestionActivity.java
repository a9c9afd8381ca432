/*
 * Runs one round of a point test. initView records the start time and content id, and initData
 * fetches that content's questions from PointTest/GetContent into the inherited mlist and passes
 * them to setPage. The layout's submit callback and the submit menu item both go through Submit,
 * which counts unanswered questions and asks for confirmation before uploadExam posts every
 * answer. A successful upload opens PointResultActivity with the result id and closes this screen;
 * back navigation asks before leaving.
 */
package com.allanor.nettrmp.android.activity.pointtest;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.activity.LoginActivity;
import com.allanor.nettrmp.android.activity.common.QuestionStudyBasePage;
import com.allanor.nettrmp.android.common.ResponseData;
import com.allanor.nettrmp.android.common.UserSetting;
import com.allanor.nettrmp.android.model.ExamData;
import com.allanor.nettrmp.android.model.PointResult;
import com.allanor.nettrmp.android.model.Question;
import com.allanor.nettrmp.android.net.OnNetResponseListener;
import com.allanor.nettrmp.android.util.CommonUtil;
import com.allanor.nettrmp.android.util.GsonUtil;
import com.allanor.nettrmp.android.widget.MyAlertDialog;
import com.allanor.nettrmp.android.widget.QuestionLayout;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PointQuestionActivity extends QuestionStudyBasePage {
	private Long begintime;
	private String contentid;

	@Override
	protected QuestionLayout.QuestionLayoutCallBack getmQuestionLayoutCallBack() {
		// Only submit is wired; nextPage does nothing here.
		return new QuestionLayout.QuestionLayoutCallBack() {
			@Override
			public void nextPage(int thispostion) {

			}

			@Override
			public void submit() {
				Submit();
			}
		};
	}

	@Override
	protected boolean getIsTest() {
		return true;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void rightAction() {
		// The title's right button opens the options menu built from popmenu.
		openOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.popmenu, menu);
		return true;
	}

	@Override
	public void initView() {
		// Start time taken before super.initView and later sent as btime.
		begintime = System.currentTimeMillis();
		contentid = getIntent().getStringExtra("contentid");
		super.initView();
	}

	@Override
	public void back() {
		onBackPressed();
	}

	/**
	 * Replaces the default back behavior with a yes/no dialog; only yes finishes the activity.
	 */
	@Override
	public void onBackPressed() {

		final MyAlertDialog mad = new MyAlertDialog(context);
		mad.setMessage("确定要退出本次闯关吗？");
		mad.setPositiveButton("是", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PointQuestionActivity.this.finish();
				mad.dismiss();
			}
		});
		mad.setNegativeButton("否", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mad.dismiss();
			}
		});
	}

	private OnNetResponseListener onNetResponseListener;

	@Override
	public void initData() {
		// Built on the first call and reused by later fetches.
		if (onNetResponseListener == null) {
			onNetResponseListener = new OnNetResponseListener() {

				@SuppressWarnings("unchecked")
				@Override
				public void onSucceed(int status, Object data) {
					if (data != null) {
						ResponseData<ArrayList<Question>> rd = GsonUtil
								.instance()
								.fromJson(
										data.toString(),
										new TypeToken<ResponseData<ArrayList<Question>>>() {
										}.getType());
						if (rd != null) {
							// Status 0 replaces the question list and puts its size in the title;
							// status 2 means not logged in and opens the login screen; status 1
							// shows the server message.
							if (rd.getStatus() == 0) {
								mlist = rd.getData();
								if (mlist != null) {
									dealTitle("闯关(" + mlist.size() + "题)", true,
											"更多");
									setPage();
								}
							} else if (rd.getStatus() == 2) {
								showToast("用户尚未登录！", false);
								startPage(LoginActivity.class, true, 1);
							} else if (rd.getStatus() == 1) {
								showToast(rd.getMsg(), false);
							}
						}

					} else {
						showToast("获取信息失败，请联系管理员！", false);
					}

				}

				@Override
				public void onFail(int status) {
				}
			};
		}
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("tokenid", UserSetting.instant(context).getTokenID());
		hm.put("contentid", contentid);
		requestNet("PointTest/GetContent", hm, onNetResponseListener);
	}

	// 点击交卷后弹出的询问信息界面
	private void Submit() {
		// A question counts as undone when its answer is null or empty.
		int undo = 0;
		for (int i = 0; i < mlist.size(); i++) {
			if (TextUtils.isEmpty(mlist.get(i).getMyanswer())) {
				undo++;
			}
		}

		final MyAlertDialog mad = new MyAlertDialog(context);
		mad.setMessage("共" + mlist.size() + "道题,其中" + undo
				+ "道题没有做，确定要提交本次闯关结果吗？");
		mad.setPositiveButton("是", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				uploadExam();
				mad.dismiss();
			}
		});
		mad.setNegativeButton("否", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mad.dismiss();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.item_problem_choice:
			super.showChangePageAlert();
			break;
		case R.id.submit:
			Submit();
			break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	private void uploadExam() {
		if (mlist == null || mlist.size() < 1) {// 若没有题库，不上传考试结果
			return;
		}
		List<ExamData> edlist = new ArrayList<ExamData>();
		for (Question qi : mlist) {

			// Null or empty answers are sent as empty strings, so every question appears in the
			// payload.
			if (TextUtils.isEmpty(qi.getMyanswer())) {
				edlist.add(new ExamData(qi.getQuestionid(), ""));
			} else {
				edlist.add(new ExamData(qi.getQuestionid(), qi.getMyanswer()));
			}
		}

		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("tokenid", UserSetting.instant(context).getTokenID());
		hm.put("username", UserSetting.instant(context).getUsername());
		hm.put("password", UserSetting.instant(context).getPassword());
		hm.put("contentid", contentid);
		// Start time recorded in initView, formatted by CommonUtil.
		hm.put("btime", CommonUtil.longToStr(begintime));
		hm.put("answer",GsonUtil.instance().toJson(edlist));
		requestNetNoLoading("PointTest/Submit", hm,
				new OnNetResponseListener() {

					@SuppressWarnings("unchecked")
					@Override
					public void onSucceed(int status, Object data) {
						// A null body does nothing.
						if (data != null) {

							ResponseData<PointResult> rd = GsonUtil
									.instance()
									.fromJson(
											(String) data,
											new TypeToken<ResponseData<PointResult>>() {
											}.getType());
							if (rd != null) {
								// On status 0 with a result, the message is shown, the result
								// screen gets the result id and this activity finishes; a null
								// result does nothing.
								if (rd.getStatus() == 0) {
									PointResult result = rd.getData();
									if (result != null) {
										showToast(rd.getMsg(), true);
										Intent i = new Intent(context,
												PointResultActivity.class);
										i.putExtra("resultid",result.getResultid());
										startActivityForResult(i, 10);
										finish();
									}
								} else if (rd.getStatus() == 2) {
									showToast("用户尚未登录！", false);
									startPage(LoginActivity.class, true, 2);
								} else if (rd.getStatus() == 1) {
									showToast(rd.getMsg(), false);
								} else {
									// Unknown statuses, like an unparsable body below, report a
									// failed submission.
									showToast("提交失败", false);
								}
							} else {
								showToast("提交失败", false);

							}

						}
					}

					// Network failures report a failed submission.
					@Override
					public void onFail(int status) {
						showToast("提交失败", false);
					}
				});
	}

}
