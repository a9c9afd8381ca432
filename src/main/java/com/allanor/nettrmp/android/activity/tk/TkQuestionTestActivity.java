/*
 * Question-bank test page built on QuestionStudyBasePage in test mode; submitting grades every
 * question and returns OK to the page that started it.
 */
package com.allanor.nettrmp.android.activity.tk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.allanor.nettrmp.android.activity.common.QuestionStudyBasePage;
import com.allanor.nettrmp.android.activity.common.QuestionTestResultActivity;
import com.allanor.nettrmp.android.model.Question;
import com.allanor.nettrmp.android.util.TextUtil;
import com.allanor.nettrmp.android.widget.QuestionLayout;

public class TkQuestionTestActivity extends QuestionStudyBasePage {

	@Override
	protected QuestionLayout.QuestionLayoutCallBack getmQuestionLayoutCallBack() {
		return new QuestionLayout.QuestionLayoutCallBack() {

			// Test mode never advances to the next page on its own.
			@Override
			public void nextPage(int thispostion) {
			}

			@Override
			public void submit() {
				// Opens the result screen, then marks each question: an empty answer is 0, an
				// answer that TextUtil.isRight accepts is 1, and anything else is 2, the codes
				// that TKTestActivity filters and counts on.
				Intent i = new Intent(context, QuestionTestResultActivity.class);
				startActivity(i);
				for (int j = 0; j < mlist.size(); j++) {
					Question item = mlist.get(j);
					if (TextUtils.isEmpty(item.getMyanswer()))
						item.setIsRight(0);
					else if (TextUtil.isRight(item.getAnswer(),
							item.getMyanswer()))
						item.setIsRight(1);
					else
						item.setIsRight(2);
				}
				// RESULT_OK is what makes TKTestActivity update the study record.
				setResult(Activity.RESULT_OK);
				finish();
			}
		};
	}

	@Override
	public void initData() {
		super.initData();
		if (mlist != null)
			dealTitle(
					"题库测试" + "("
							+ mlist.size() + "题)", true, "跳转");
	}

	@Override
	protected boolean getIsTest() {
		return true;
	}

	@Override
	public void rightAction() {
		showChangePageAlert();
	}
}
