/*
 * Result screen for a practice. initData asks DataBean to build the result list, grades each
 * question and shows the total, wrong and right counts. It then shows one grid cell per question.
 * The toggle button switches the grid between all questions and wrong-only by changing mlist
 * itself, which the adapter shares. Tapping a cell opens that question in
 * QuestionTestResultViewActivity, and leaving returns result code 30.
 */
package com.allanor.nettrmp.android.activity.common;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.base.BaseActivity;
import com.allanor.nettrmp.android.base.BaseHolder;
import com.allanor.nettrmp.android.base.LBaseAdapter;
import com.allanor.nettrmp.android.model.Question;
import com.allanor.nettrmp.android.util.DataBean;
import com.allanor.nettrmp.android.util.TextUtil;
import com.allanor.nettrmp.android.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

//练习结果页面：统计对错题数，可切换只看错题
public class QuestionTestResultActivity extends BaseActivity {
	private TextView total, error, right;
	private MyGridView result;
	private TextView goerror;
	/**
	 * 0 while all questions are shown, 1 while only wrong ones are. onClick flips it together with
	 * the button text.
	 */
	int filterMode = 0;
	private MyGridAdapter mga;
	private List<Question> mlist;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_error_back:
			// The button text names the view it will switch to next, so it reads "查看全部" while the
			// wrong-only view is shown.
			if (filterMode == 0) {
				goerror.setText("查看全部");
				mga.showWrongOnly();
				filterMode++;

			} else {
				goerror.setText("只看错题");
				mga.showAll();
				filterMode = 0;
			}
			break;
		case R.id.result_back:
			onBackPressed();
			break;
		default:
			break;
		}

	}

	@Override
	public void setLayout() {
		setContentView(R.layout.item_question_testresult);
	}

	@Override
	public void initView() {
		dealTitle("练习结果", true,"");
		getIntent().getIntExtra("position", 0);
		goerror = (TextView) findViewById(R.id.get_error_back);
		total = (TextView) findViewById(R.id.total);
		error = (TextView) findViewById(R.id.error);
		right = (TextView) findViewById(R.id.right);
		result = (MyGridView) findViewById(R.id.result_gv);
	}

	@Override
	public void initData() {
		DataBean.instance().CreatResultQuestionList();
		mlist = DataBean.instance().getResultQuestionList();
		// Blank answers (0) count as wrong along with incorrect ones (2). With 10 questions, 2
		// blank and 3 incorrect, wrong is 5 and the screen shows "做对5题".
		int wrong = 0;
		for(int i=0;i<mlist.size();i++){
			Question item = mlist.get(i);
			if(TextUtils.isEmpty(item.getMyanswer())){
				item.setIsRight(0);
				wrong++;
			}else if(TextUtil.isRight(item.getAnswer(), item.getMyanswer())){
				item.setIsRight(1);
			}else{
				item.setIsRight(2);
				wrong++;
			}
		}
		
		total.setText("共" + mlist.size() + "题");
		error.setText("做错" + wrong + "题");
		right.setText("做对" + (mlist.size()-wrong) + "题");
		// The adapter gets mlist itself, and showWrongOnly/showAll filter that same list in place.
		mga = new MyGridAdapter(context, mlist,
				R.layout.item_question_testresult_plus);
		result.setAdapter(mga);
	}

	@Override
	public void bindOnClick() {
		goerror.setOnClickListener(this);
		findViewById(R.id.result_back).setOnClickListener(this);
	}

	@Override
	public void rightAction() {

	}

	class MyGridAdapter extends LBaseAdapter<Question> {

		public MyGridAdapter(Context _context, List<Question> list, int resId) {
			super(_context, list, resId);
		}

		private List<Question> fullListCopy = new ArrayList<Question>();
		private List<Question> rightlist = new ArrayList<Question>();

		@Override
		public BaseHolder<Question> getBaseHolder() {
			return new MyHolder();
		}

		class MyHolder implements BaseHolder<Question> {
			private TextView result_tv;

			@Override
			public void initView(View view) {
				result_tv = (TextView) view.findViewById(R.id.result_tv);

			}

			@Override
			public void bindComponentEvent(int position) {

			}

			@Override
			public void initData(final Question t) {
				
				
				
				// The cell label is the 1-based index of t in mlist; the third entry shows "第3题".
				final int i = mlist.indexOf(t);
				result_tv.setText("第" + (i+1) +"题");
				// Only 1 gets the correct icon; blank (0) and incorrect (2) both get the wrong
				// icon.
				if (t.getIsRight() == 1)// 判断用户提交的答案是否正确
					result_tv.setBackgroundResource(R.drawable.icon_correct);
				else
					result_tv.setBackgroundResource(R.drawable.icon_wrong);
				result_tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								QuestionTestResultViewActivity.class);
						// Sends the 0-based index, which the view screen uses as its starting
						// pager item.
						intent.putExtra("page", i);
						startActivity(intent);
					}

				});
			}
		}

		/**
		 * Takes a snapshot of the full list in fullListCopy before removing anything, so showAll can
		 * restore the original order. Removal happens in a separate loop, so mlist is never
		 * changed while it is being iterated.
		 */
		public void showWrongOnly() {
			this.fullListCopy.clear();
			this.rightlist.clear();
			for (Question questionItem : mlist) {
				this.fullListCopy.add(questionItem);
				if (questionItem.getIsRight() == 1) {
					this.rightlist.add(questionItem);
				}
			}
			for (Question questionItem : rightlist) {
				mlist.remove(questionItem);
			}

			notifyDataSetChanged();
		}

		/**
		 * Restores only what the last showWrongOnly saved. It depends on the toggle always calling
		 * showWrongOnly first.
		 */
		public void showAll() {
			mlist.clear();
			for (Question questionItem : this.fullListCopy) {
				mlist.add(questionItem);
			}
			notifyDataSetChanged();
		}

	}
	@Override
	public void onBackPressed() {
		// 30 is the result code the caller sees when this screen is closed by back or by the back
		// button.
		setResult(30);
		finish();
	}
}
