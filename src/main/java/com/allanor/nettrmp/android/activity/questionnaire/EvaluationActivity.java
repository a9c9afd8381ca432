/*
 * Runs a multi-page evaluation survey. initData fetches the items for the surveyid in the
 * launching intent, and setPage shows one EvaluationQuestionLayout per item in a ViewPager. The
 * layouts report through mCallback, which reads thisPage to decide whether to advance, go back or,
 * on the last page, confirm submission. sendEvaluation turns the answers stored on the items into
 * EvaluationData lists, posts them as JSON to Survey/SubmitTest, and on success finishes with
 * result code 20. Back presses go through a confirmation dialog instead of closing directly.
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
import com.allanor.nettrmp.android.model.EvaluationData;
import com.allanor.nettrmp.android.model.EvalutionItem;
import com.allanor.nettrmp.android.model.Point;
import com.allanor.nettrmp.android.model.ResponseResult;
import com.allanor.nettrmp.android.net.OnNetResponseListener;
import com.allanor.nettrmp.android.util.GsonUtil;
import com.allanor.nettrmp.android.widget.EvaluationQuestionLayout;
import com.allanor.nettrmp.android.widget.MyAlertDialog;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EvaluationActivity extends BaseFragmentActivity {

	private ViewPager evalution_viewpager;
	private List<EvalutionItem> evalutionList;
	private PagerAdapter qpAdapter;
	/**
	 * Highest page index selected so far; only onPageSelected writes it.
	 */
	private int scrollMaxPage;
	private String surveyid;
	
	/**
	 * Decides what a return from request code 10 does: finish with result 30 when true, otherwise
	 * show the exit confirmation.
	 */
	private boolean isFromCourse;
	
	/**
	 * Index of the selected page, kept by onPageSelected and read by mCallback when its delayed
	 * actions run.
	 */
	private int thisPage;

	@Override
	public void onClick(View v) {

	}

	@Override
	public void setLayout() {
		setContentView(2131361849);
	}

	@Override
	public void initView() {
		evalution_viewpager = (ViewPager) findViewById(R.id.evalution_viewpager);
	}

	@Override
	public void initData() {
		dealTitle("开始测评", true, "");
		// Also sent again as testid by sendEvaluation.
		surveyid = getIntent().getStringExtra("surveyid");

		params.put("tokenid", UserSetting.instant(context).getTokenID());
		params.put("testid", surveyid);
		requestNet("Survey/GetTestContent", params, new OnNetResponseListener() {

			@Override
			public void onSucceed(int flag, Object obj) {
				Log.e("hxl", obj.toString());
				ResponseData<List<EvalutionItem>> rd = GsonUtil
						.instance().fromJson(
								(String) obj,
								new TypeToken<ResponseData<List<EvalutionItem>>>() {
								}.getType());

				// Status 0 is success and 1 carries a server message. Other statuses, and an empty
				// reply, show nothing.
				if (rd == null) {
					return;
				}
				if (rd.getStatus() == 0) {
					evalutionList = rd.getData();
					// An empty or missing item list never builds the pager, so no pages appear.
					if (evalutionList != null && evalutionList.size() > 0) {
						setPage();
					}

				} else if (rd.getStatus() == 2) { // 用户没有登录
					showToast("用户尚未登录！", false);
					startPage(LoginActivity.class, true, 1);

				} else if (rd.getStatus() == 1) {
					showToast(rd.getMsg(), false);
				}

			}

			@Override
			public void onFail(int error) {

			}
		});
	}

	@Override
	public void bindOnClick() {

	}

	@Override
	public void rightAction() {

	}

	/**
	 * One callback instance is shared by every page layout; the page it acts on comes from
	 * thisPage, not from the layout that called it.
	 */
	private EvaluationQuestionLayout.Callback mCallback = new EvaluationQuestionLayout.Callback() {

		@Override
		public void nextPage(final boolean isEmpty) {
			// The layout reports whether its answers are incomplete, and an incomplete page blocks
			// advancing.
			if (isEmpty) {
				showToast("请填写完整", false);
			} else {
				// The action runs 300 ms later and reads thisPage at that moment.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						// With 5 items, thisPage 4 gives 4+1 == 5, so the last page opens the
						// submit confirmation instead of advancing.
						if (thisPage + 1 == evalutionList.size()) { // 最后一页，确认提交
							final MyAlertDialog mad = new MyAlertDialog(context);
							mad.setMessage("确定要提交本次测评吗？");
							mad.setPositiveButton("是", new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									sendEvaluation();
									mad.dismiss();
								}
							});

							mad.setNegativeButton("否", new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									mad.dismiss();
								}
							});

						} else {
							evalution_viewpager.setCurrentItem(thisPage + 1);
						}
					}
				}, 300);
			}
		}

		@Override
		public void previousPage() {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// On the first page, going back goes through back(), which leads to the exit
					// confirmation.
					if (thisPage - 1 < 0) {
						back();
					} else {
						evalution_viewpager.setCurrentItem(thisPage - 1);
					}
				}
			}, 300);
		}
	};

	public void setPage() {
		qpAdapter = new PagerAdapter() {

			@Override
			public int getCount() {
				return evalutionList == null ? 0 : evalutionList.size();
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// Each page object is the layout view itself, so an identity check matches them.
				return arg0 == arg1;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView((View) object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {

				// The first item is marked 1 and the last item 2; with a single item the first
				// check wins and it gets 1. Middle items keep the position they already had. A new
				// layout is built each time a page is instantiated.
				if (position == 0) {
					evalutionList.get(position).setPosition(1);
				} else if (position == evalutionList.size() - 1) {
					evalutionList.get(position).setPosition(2);
				}

				EvaluationQuestionLayout layout = new EvaluationQuestionLayout(
						context, evalutionList.get(position));
				layout.setCallback(mCallback);
				layout.setData();
				container.addView(layout);
				return layout;
			}
		};
		evalution_viewpager.setAdapter(qpAdapter);
		evalution_viewpager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int arg0) {
						evalution_viewpager.setCurrentItem(arg0);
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
		// Starts on the first page.
		evalution_viewpager.setCurrentItem(0);
	}

	@Override
	public void back() {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		final MyAlertDialog mad = new MyAlertDialog(context);
		mad.setMessage("确定要退出本次测评吗？");
		mad.setPositiveButton("是", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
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

	// 点击完成提交调查问卷
	private void sendEvaluation() {

		// Builds one EvaluationData per item, in list order. Items with teachers give one Point
		// per satisfaction entry of each teacher, tagged with that teacher's id. Other items give
		// one Point per satisfaction entry with an empty teacher id. The int cast truncates
		// mypoint if it holds a fraction (4.7 becomes 4), and text is sent only for type 1
		// entries.
		List<EvaluationData> edlist = new ArrayList<EvaluationData>();
		for (EvalutionItem ei : evalutionList) {
			List<Point> points = new ArrayList<Point>();

			if (ei.getTeachers() != null && ei.getTeachers().size() > 0) {

				for (EvalutionItem.Teacher teacher : ei.getTeachers()) {
					List<EvalutionItem.Satisfaction> saList = teacher.getSatisfaction();
					for (EvalutionItem.Satisfaction s : saList) {
						Point p = new Point(s.getSaid(), teacher.getTeacherid(), (int) s.getMypoint(), s.getType() == 1 ? s.getEditText() : "");
						points.add(p);
					}

				}

			} else {
				List<EvalutionItem.Satisfaction> saList = ei.getSatisfaction();
				for (EvalutionItem.Satisfaction s : saList) {

					Point p = new Point(s.getSaid(), "", (int) s.getMypoint(), s.getType() == 1 ? s.getEditText() : "");
					points.add(p);
				}

			}

			EvaluationData ed = new EvaluationData(ei.getEvaluationid(), points);
			edlist.add(ed);

		}

		// A fresh map is used, so only these three keys are sent.
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("tokenid", UserSetting.instant(context).getTokenID());
		hm.put("testid", surveyid);
		hm.put("evaluation", GsonUtil.instance().toJson(edlist));

		requestNet("Survey/SubmitTest", hm, new OnNetResponseListener() {

			@Override
			public void onSucceed(int flag, Object obj) {
				Log.e("hxl", obj.toString());
				ResponseData<ResponseResult> rd = GsonUtil.instance()
						.fromJson((String) obj,
								new TypeToken<ResponseData<ResponseResult>>() {
								}.getType());

				// When the reply does not parse into the typed result, it is parsed again loosely,
				// only to show its message; an empty reply reads as a failed upload.
				if (rd == null) {
					ResponseData<Object> nord = GsonUtil.instance()
							.fromJson((String) obj,
									new TypeToken<ResponseData<Object>>() {
									}.getType());
					showToast(nord == null ? "上传失败" : nord.getMsg(), false);
				} else {
					if (rd.getStatus() == 0) {
						ResponseResult rr = rd.getData();
						// Result 0 counts as success; setResult(20) is called before finish so the
						// caller receives it.
						if (rr.getResult() == 0) {
							showToast("上传成功", false);
							setResult(20);
							finish();
						} else {
							showToast("上传失败", false);
						}

					} else if (rd.getStatus() == 2) { // 用户没有登录
						showToast("用户尚未登录！", false);
						startPage(LoginActivity.class, true,
								2);

					} else if (rd.getStatus() == 1) {
						showToast(rd.getMsg(), false);
					}
				}

			}

			@Override
			public void onFail(int error) {
				showToast("上传失败", false);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 10 either finishes or asks to exit. For request code 40, result 1 reloads
		// the items and result 2 resubmits; other codes only reach super.
		if (requestCode == 10) {
			if (isFromCourse) {
				setResult(30);
				finish();
			}else{
				onBackPressed();
			}
		}else if(requestCode == 40){
			switch(resultCode){
			case 1:
				initData();
				break;
			case 2:
				sendEvaluation();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
