/*
 * Shared base for question screens that page through questions one at a time. initData takes the
 * question list from the DataBean singleton, and setPage builds a ViewPager adapter that creates
 * one QuestionLayout per question. Every layout gets the one callback supplied by the subclass and
 * the subclass's getIsTest flag. showChangePageAlert lets subclasses jump to a 1-based question
 * number.
 */
package com.allanor.nettrmp.android.activity.common;

import android.content.DialogInterface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.base.BaseFragmentActivity;
import com.allanor.nettrmp.android.model.Question;
import com.allanor.nettrmp.android.util.DataBean;
import com.allanor.nettrmp.android.widget.QuestionLayout;

import java.util.ArrayList;
import java.util.List;

//题目页面的公共基类：读取题目列表，设置题目的viewpager和跳转
public abstract class QuestionStudyBasePage extends BaseFragmentActivity {
	/**
	 * Adapter built in setPage; it reads mlist on every call, so it always reflects the current
	 * list.
	 */
	protected PagerAdapter qpAdapter;
	protected List<Question> mlist;
	protected ViewPager topic_pager;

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
		// The pager is set up only for a non-empty list, so an empty or missing list leaves the
		// screen without pages.
		mlist = (ArrayList<Question>) DataBean.instance().getQuestionList();
		if(mlist!=null&&mlist.size()>0)
			setPage();
	}

	@Override
	public void bindOnClick() {

	}
	protected abstract QuestionLayout.QuestionLayoutCallBack getmQuestionLayoutCallBack();
	/**
	 * Filled once while the object is built, by calling the subclass's getmQuestionLayoutCallBack.
	 * The same instance is then handed to every page made in instantiateItem.
	 */
	protected QuestionLayout.QuestionLayoutCallBack mQuestionLayoutCallBack = getmQuestionLayoutCallBack();
	protected abstract boolean getIsTest();
	/**
	 * Shows a number-only input whose hint gives the valid range, for example "1 - 20" for 20
	 * questions.
	 */
	protected void showChangePageAlert(){
		final EditText pageInput = new EditText(this);
		pageInput.setKeyListener(DigitsKeyListener
				.getInstance("0123456789"));
		pageInput.setHint("1"+" - "+mlist.size());
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				this);
		builder.setTitle("题目跳转").setIcon(android.R.drawable.ic_dialog_info)
				.setView(pageInput).setNegativeButton("取消", null);
		builder.setPositiveButton("跳转", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				int page;
				try {
					page = Integer.parseInt(pageInput.getText().toString());
				} catch (NumberFormatException e) {
					// 输入为空或超出范围时不跳转
					return;
				}
				// Accepts only 1 to mlist.size(); 0, or 21 with 20 questions, closes the dialog
				// without moving.
				if (page<=0||page>mlist.size()) {
					return;
				}
				// Turns the 1-based number into a pager index: entering 5 shows item 4.
				topic_pager.setCurrentItem(page-1);
				
			}
		});
		builder.show(); 
	}
	@Override
	public void rightAction() {

	}

	public void setPage() {
		qpAdapter = new PagerAdapter() {

			@Override
			public int getCount() {
				return mlist == null ? 0 : mlist.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself, so identity is the whole match
				// test.
				return view == object;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				// Pages are rebuilt on demand, so a page removed here is created again from mlist
				// when it comes back into range.
				container.removeView((View) object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page is a fresh QuestionLayout for its position. setData runs after the
				// callback is set and before the view is added to the container.
				QuestionLayout questionlayout = new QuestionLayout(context,
						position, mlist.get(position), getIsTest());
				questionlayout.setCallback(mQuestionLayoutCallBack);
				questionlayout.setData();
				container.addView(questionlayout);
				return questionlayout;
			}
		};

		topic_pager.setAdapter(qpAdapter);

		topic_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Only index 0 triggers the notice that the first question has been reached.
				if (position == 0) {
					showToast("已经到第一题了", false);
				}
				
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		topic_pager.setCurrentItem(0);
	}

	@Override
	public void back() {
		onBackPressed();
	}
}
