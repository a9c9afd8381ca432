/*
 * Renders questionnaire and assessment rows. Each shows a type label, survey name, company, author
 * and date. A finished badge appears when the item's join value is 1. Items without a survey id
 * get nothing set.
 */
package com.allanor.nettrmp.android.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.base.BaseHolder;
import com.allanor.nettrmp.android.base.LBaseAdapter;
import com.allanor.nettrmp.android.model.QuestionnaireItem;

import java.util.List;

public class QuestionnaireAdapter extends LBaseAdapter<QuestionnaireItem> {
	public QuestionnaireAdapter(Context _context,List<QuestionnaireItem> _List,int _res) {
		super(_context,_List, _res);
	}
	
	@Override
	public BaseHolder<QuestionnaireItem> getBaseHolder() {
		return new QuestionnaireHolder();
	}
	
	/**
	 * Holds one row's views for reuse across items.
	 */
	class QuestionnaireHolder implements BaseHolder<QuestionnaireItem> {
		private TextView questiontype_tv;
		private TextView course_title_tv;
		private TextView company_tv;
		private TextView course_author_tv;
		private TextView publish_time_tv;
		private ImageView mycourse_state_iv;
	
		@Override
		public void initView(View view) {
			questiontype_tv = (TextView) view.findViewById(R.id.questiontype_tv);
			course_title_tv = (TextView) view.findViewById(R.id.course_title_tv);
			company_tv = (TextView) view.findViewById(R.id.company_tv);
			course_author_tv = (TextView) view.findViewById(R.id.course_author_tv);
			publish_time_tv = (TextView) view.findViewById(R.id.publish_time_tv);
			mycourse_state_iv = (ImageView) view.findViewById(R.id.mycourse_state_iv);
		}

		@Override
		public void bindComponentEvent(final int position) {
		}

		@Override
		public void initData(final QuestionnaireItem t) {
			// When the survey id is null, none of the row's views are set in this bind.
			if (t.getSurveyid() != null) {
				// Type 1 gets the questionnaire label and type 2 the assessment label; other types
				// leave the label unset.
				if (t.getType() == 1) {
					questiontype_tv.setText("【问卷】");
				} else if (t.getType() == 2) {
					questiontype_tv.setText("【测评】");
				}

				course_title_tv.setText(t.getSurveyname());
				company_tv.setText(t.getCompanyname());
				course_author_tv.setText(t.getAuthor());
				publish_time_tv.setText(t.getIndate());
				// Join 0 hides the badge. Join 1 shows it, with the finished drawable set as the
				// background rather than the image.
				if (t.getJoin() == 0) {
					mycourse_state_iv.setVisibility(View.GONE);
				} else if (t.getJoin() == 1) {
					mycourse_state_iv.setVisibility(View.VISIBLE);
					mycourse_state_iv.setBackgroundResource(R.drawable.course_download_end);
				}
			}
		}
	}


}
