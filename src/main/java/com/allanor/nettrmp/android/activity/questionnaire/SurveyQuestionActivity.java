/*
 * Loads one survey's questions from the server using the survey id passed in the starting Intent
 * and shows them one per page in a ViewPager. Each page is a SurveyQuestionLayout sharing
 * mCallback, whose nextPage either moves the pager forward or, on the last question, asks whether
 * to submit. Submitting turns every question's answer in mlist into a JSON list and posts it. The
 * page listener keeps thisPage current, and nextPage relies on it. Responses from both requests
 * use status 0 for success, 1 for a server message and 2 for not logged in, which opens the login
 * page.
 */
package com.allanor.nettrmp.android.activity.questionnaire;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.activity.LoginActivity;
import com.allanor.nettrmp.android.base.BaseFragmentActivity;
import com.allanor.nettrmp.android.common.ResponseData;
import com.allanor.nettrmp.android.common.UserSetting;
import com.allanor.nettrmp.android.model.ResponseResult;
import com.allanor.nettrmp.android.model.SurveyCommonList;
import com.allanor.nettrmp.android.model.SurveyQuestionItem;
import com.allanor.nettrmp.android.model.SurveyUpload;
import com.allanor.nettrmp.android.net.OnNetResponseListener;
import com.allanor.nettrmp.android.util.GsonUtil;
import com.allanor.nettrmp.android.widget.MyAlertDialog;
import com.allanor.nettrmp.android.widget.SurveyQuestionLayout;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SurveyQuestionActivity extends BaseFragmentActivity {
	private ViewPager topic_pager;
	private PagerAdapter qpAdapter;
	private List<SurveyQuestionItem> mlist;
	private String surveyid;
	private OnNetResponseListener onNetResponseListener;

	/**
	 * Index of the page most recently selected, written by onPageSelected; scrollMaxPage keeps the
	 * highest index selected so far.
	 */
	private int thisPage;
	private int scrollMaxPage;

	private SurveyQuestionLayout.Callback mCallback = new SurveyQuestionLayout.Callback() {
		@Override
		public void nextPage() { // 进下一页
			// thisPage is read when the delayed runnable runs, 300 ms after the call, not at the
			// moment nextPage is called.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					// With 5 questions and thisPage 4, 4 + 1 == 5 so the submit dialog is built;
					// on earlier pages setCurrentItem fires onPageSelected, which advances
					// thisPage.
					if (thisPage + 1 == mlist.size()) {
						final MyAlertDialog mad = new MyAlertDialog(context);
						mad.setMessage("确定要提交本次问卷吗？");
						mad.setPositiveButton("是", new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								submitSurvey();
								mad.dismiss();
							}
						});
						mad.setNegativeButton("否", new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								mad.dismiss();
							}
						});

					} else {
						topic_pager.setCurrentItem(thisPage + 1);
					}
				}
			}, 300);
		}
	};

	@Override
	public void onClick(View v) {

	}

	@Override
	public void setLayout() {
		setContentView(R.layout.activity_survey_question_list);
	}

	@Override
	public void initView() {
		topic_pager = (ViewPager) findViewById(R.id.topic_pager);
	}

	@Override
	public void initData() {
		surveyid = getIntent().getStringExtra("surveyid");

		// The listener is built once and reused when initData runs again from onActivityResult.
		if (onNetResponseListener == null) {
			onNetResponseListener = new OnNetResponseListener() {
				@Override
				public void onSucceed(int code, Object obj) {
					if (obj != null) {
						Log.e("hxl", obj.toString());
						ResponseData<SurveyCommonList<SurveyQuestionItem>> rd = GsonUtil
								.instance()
								.fromJson(
										(String) obj,
										new TypeToken<ResponseData<SurveyCommonList<SurveyQuestionItem>>>() {
										}.getType());

						if (rd != null) {
							// Status values other than 0, 1 and 2, and a null parse result, are
							// ignored silently.
							if (rd.getStatus() == 0) {
								// mlist must be set before setPage, because the adapter reads it
								// for its count and pages.
								mlist = rd.getData().getQuestionlist();
								setPage();
								// The title shows the question count, for example "问卷(5题)" for
								// five questions.
								dealTitle("问卷(" + mlist.size() + "题)", true, "");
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
				public void onFail(int code) {

				}
			};
		}
		// tokenid comes from the stored user setting and surveyid from the Intent extra read
		// above.
		params.put("tokenid", UserSetting.instant(context).getTokenID());
		params.put("surveyid", surveyid);
		requestNet("Survey/GetSurveyContent", params, onNetResponseListener);
	}

	@Override
	public void bindOnClick() {

	}

	@Override
	public void rightAction() {

	}

	public void setPage() {
		// A new adapter is built on each successful load, so reloading replaces all pages.
		qpAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// instantiateItem returns the layout view itself, so identity comparison is
				// enough.
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return mlist == null ? 0 : mlist.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView((View) object);
			}

			@Override
			public Object instantiateItem(ViewGroup container,
					final int position) {
				// The last-question flag is set on the item every time its page is built, so it
				// stays right after mlist is replaced.
				if (mlist.size() == position + 1) {
					mlist.get(position).setIslastone(true);
				} else {
					mlist.get(position).setIslastone(false);
				}
				SurveyQuestionLayout layout = new SurveyQuestionLayout(context,
						position, mlist.get(position));
				layout.setCallback(mCallback);
				layout.setData();
				container.addView(layout);
				return layout;
			}
		};
		topic_pager.setAdapter(qpAdapter);
		topic_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// This shows a toast on the first question, then records the page for nextPage.
				topic_pager.setCurrentItem(arg0);
				if (arg0 == 0) {
					showToast("已经到第一题了", false);
				}

				if (scrollMaxPage < arg0) {
					scrollMaxPage = arg0;
				}
				thisPage = arg0;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// Always starts from the first question after a load.
		topic_pager.setCurrentItem(0);
	}

	@Override
	public void back() {
		onBackPressed();
	}

	/**
	 * Back never leaves at once; finish runs only after the user confirms.
	 */
	@Override
	public void onBackPressed() {
		final MyAlertDialog mad = new MyAlertDialog(context);
		mad.setMessage("确定要退出本次问卷吗？");
		mad.setPositiveButton("是", new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mad.dismiss();
				finish();
			}
		});
		mad.setNegativeButton("否", new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mad.dismiss();
			}
		});
	}

	/**
	 * Each question becomes one SurveyUpload of its id and chosen answer; the edit text is copied
	 * only when it is not null. The list is sent as a JSON string under answerlist.
	 */
	private void submitSurvey() {
		List<SurveyUpload> sulist = new ArrayList<SurveyUpload>();
		for (SurveyQuestionItem questionItem : mlist) {
			SurveyUpload surveyUpload = new SurveyUpload(
					questionItem.getQuestionid(),
					questionItem.getMyanswer());
			if (questionItem.getEditcontent() != null) {
				surveyUpload.setEditcontent(questionItem.getEditcontent());
			}
			sulist.add(surveyUpload);
		}
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("tokenid", UserSetting.instant(context).getTokenID());
		hm.put("surveyid", surveyid);
		hm.put("answerlist", GsonUtil.instance().toJson(sulist));

		requestNet("Survey/SubmitSurvey", hm, new OnNetResponseListener() {
			@Override
			public void onSucceed(int arg0, Object obj) {
				if (obj != null) {
					Log.e("hxl", obj.toString());
					ResponseData<ResponseResult> rd = GsonUtil
							.instance()
							.fromJson(
									(String) obj,
									new TypeToken<ResponseData<ResponseResult>>() {
									}.getType());
					if (rd != null) {
						if (rd.getStatus() == 0) {
							ResponseResult responseResult = rd.getData();
							// Only a result of 0 counts as success, which returns result code 20
							// to the caller and closes the activity.
							if (responseResult.getResult() == 0) {
								showToast("提交成功", false);
								setResult(20);
								finish();
							} else {
								showToast("提交失败", false);
							}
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
			public void onFail(int arg0) {
				// A network failure shows the same toast as a non-zero result.
				showToast("提交失败", false);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Request code 10 brings up the exit confirmation; for request code 40, result 1 reloads
		// the survey and result 2 resubmits it.
		if (requestCode == 10) {
			onBackPressed();
		}
		if (requestCode == 40) {
			switch (resultCode) {
			case 1:
				this.initData();
				break;
			case 2:
				this.submitSurvey();
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
