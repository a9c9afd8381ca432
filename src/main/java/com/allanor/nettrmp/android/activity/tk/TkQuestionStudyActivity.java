/*
 * Question-bank study page built on QuestionStudyBasePage in non-test mode, with a title that
 * shows the question count and a right action that opens the page-jump dialog.
 */
package com.allanor.nettrmp.android.activity.tk;

import android.app.Activity;

import com.allanor.nettrmp.android.activity.common.QuestionStudyBasePage;
import com.allanor.nettrmp.android.common.UserSetting;
import com.allanor.nettrmp.android.widget.QuestionLayout;

public class TkQuestionStudyActivity extends QuestionStudyBasePage {

	@Override
	protected QuestionLayout.QuestionLayoutCallBack getmQuestionLayoutCallBack() {
		return new QuestionLayout.QuestionLayoutCallBack() {
			@Override
			public void nextPage(int thisposition) {
				// Moves the pager to the position it receives, but only when the user has enabled
				// auto jump and that position is still inside the list.
				if (UserSetting.instant(context).getAutoJump()
						&& thisposition < mlist.size()) {
					topic_pager.setCurrentItem(thisposition);
				}
			}

			@Override
			public void submit() {
			}
		};
	}

	@Override
	protected boolean getIsTest() {
		return false;
	}

	@Override
	public void initData() {
		super.initData();
		if (mlist != null) {
			dealTitle(
					"题库学习" + "("
							+ mlist.size() + "题)", true, "跳转");
		}
	}

	@Override
	public void rightAction() {
		showChangePageAlert();
	}

	@Override
	public void onBackPressed() {
		// Returns OK to the caller whenever the user leaves with back.
		setResult(Activity.RESULT_OK);
		super.onBackPressed();
	}
}
