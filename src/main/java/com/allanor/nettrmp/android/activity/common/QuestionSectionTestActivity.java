/*
 * Chapter practice screen on top of the shared question pager. The base class loads the questions;
 * this class titles the screen with the count and opens the jump dialog from the title's right
 * action. On submit it grades every question, opens the result screen and closes itself.
 */
package com.allanor.nettrmp.android.activity.common;

import android.content.Intent;
import android.text.TextUtils;

import com.allanor.nettrmp.android.model.Question;
import com.allanor.nettrmp.android.util.TextUtil;
import com.allanor.nettrmp.android.widget.QuestionLayout;

public class QuestionSectionTestActivity extends QuestionStudyBasePage {

	@Override
	protected QuestionLayout.QuestionLayoutCallBack getmQuestionLayoutCallBack() {
		return new QuestionLayout.QuestionLayoutCallBack() {
			@Override
			public void submit() {
				
				Intent i = new Intent(context, QuestionTestResultActivity.class);
				startActivity(i);
				
				// Grades each question from its saved answer: 0 when left blank, 1 when
				// TextUtil.isRight accepts it, 2 otherwise.
				for(int j=0;j<mlist.size();j++){
					Question item = mlist.get(j);
					if(TextUtils.isEmpty(item.getMyanswer())){
						item.setIsRight(0);
					}else if(TextUtil.isRight(item.getAnswer(), item.getMyanswer())){
						item.setIsRight(1);
					}else{
						item.setIsRight(2);
					}
				}
				
				// 100012 is the result code the launching screen gets back after a submitted
				// practice.
				setResult(100012);
				//不返回提交界面，顾关闭
				finish();
			}

			@Override
			public void nextPage(int thispostion) {
				

			}
		};
	}
	@Override
	public void initData() {
		super.initData();
		if(mlist!=null){
			// The title carries the loaded count; for 15 questions it reads "章节练习(15题)". It is
			// skipped when no list came back.
			dealTitle("章节练习("+mlist.size()+"题)", true,"跳转");
		}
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
