/*
 * Read-through of graded results: pages through DataBean's result question list, starting at the
 * index passed in "page". Each page shows the question with its answer revealed. The page
 * callbacks do nothing here, so pages cannot submit or move on by themselves. onPageSelected
 * records the current page and the furthest page reached.
 */
package com.allanor.nettrmp.android.activity.common;

import android.app.ProgressDialog;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.base.BaseFragmentActivity;
import com.allanor.nettrmp.android.model.Question;
import com.allanor.nettrmp.android.util.DataBean;
import com.allanor.nettrmp.android.widget.QuestionLayout;

import java.util.List;

public class QuestionTestResultViewActivity extends BaseFragmentActivity {
	private ViewPager topic_pager;
	private PagerAdapter qpAdapter;
	private boolean isFromCourse;
	private List<Question> mlist;
	private int page;
	private int scrollMaxPage;
	private int thisPage;
	@Override
	public void onClick(View v) {

	}

	@Override
	public void setLayout() {
		setContentView(R.layout.question_study_page);
	}

	@Override
	public void initView() {
		topic_pager = (ViewPager) findViewById(R.id.topic_pager);
	}

	@Override
	public void initData() {
		// The index sent by the result grid; tapping "第3题" there sends 2.
		page = getIntent().getIntExtra("page", 0);
		isFromCourse=getIntent().getBooleanExtra("isFromCourse", false);
		if(pd==null){
			pd=new ProgressDialog(context);
			pd.setMessage("数据加载中...");
		}
		pd.show();
		mlist = DataBean.instance().getResultQuestionList();
		setPage();
		dealTitle("练习结果("+mlist.size()+"题)", true,"");
		if(pd!=null){
			pd.dismiss();
		}
	}

	@Override
	public void bindOnClick() {

	}

	@Override
	public void rightAction() {

	}

	/**
	 * Both callbacks are empty, so a submit or next request from a page has no effect on this
	 * screen.
	 */
	private QuestionLayout.QuestionLayoutCallBack mQuestionLayoutCallBack = new QuestionLayout.QuestionLayoutCallBack() {

		@Override
		public void submit() {
			
		}

		@Override
		public void nextPage(int thispostion) {

		}
	};

	public void setPage() {
		qpAdapter = new PagerAdapter() {

			@Override
			public int getCount() {
				return mlist == null ? 0 : mlist.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView((View) object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The flag is always false here. ShowAnswer runs after setData so it acts on a
				// layout already filled with its question.
				QuestionLayout questionlayout = new QuestionLayout(context,
						position, mlist.get(position), false);
				questionlayout.setCallback(mQuestionLayoutCallBack);
				questionlayout.setData();
				questionlayout.ShowAnswer();
				container.addView(questionlayout);
				return questionlayout;
			}
		};

		topic_pager.setAdapter(qpAdapter);

		topic_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				topic_pager.setCurrentItem(position);
				if (position == 0) {
					showToast("已经到第一题了", false);
				}
				// scrollMaxPage keeps the highest index selected so far; thisPage keeps the latest
				// one.
				if(scrollMaxPage<position){
					scrollMaxPage=position;
				}
				thisPage=position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// Opens on the tapped question instead of the first one.
		topic_pager.setCurrentItem(page);
	}

	@Override
	public void back() {
		onBackPressed();
	}
}
