/*
 * Renders survey results one question per row. Each row shows the question text. Types 1 to 3 list
 * every option with its selection count in a nested MyListView, fed by a new MyAdapter built on
 * each bind. Types 4 to 6 hide the list and show the nochoose text instead.
 */
package com.allanor.nettrmp.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.base.BaseHolder;
import com.allanor.nettrmp.android.base.LBaseAdapter;
import com.allanor.nettrmp.android.model.SurveyQuestionItem;
import com.allanor.nettrmp.android.model.SurveyQuestionOption;
import com.allanor.nettrmp.android.widget.MyListView;

import java.util.List;

/**
 * 问卷调查结果adapter
 *
 */

public class QuestionnaireResultAdapter extends LBaseAdapter<SurveyQuestionItem> {
	
	public QuestionnaireResultAdapter(Context _context,List<SurveyQuestionItem> _List,int _res) {
		super(_context, _List, _res);
	}

	@Override
	public BaseHolder<SurveyQuestionItem> getBaseHolder() {
		return new QuestionnaireHolder();
	}
	
	/**
	 * Binds one question row; the nested options list is re-fed on every bind.
	 */
	class QuestionnaireHolder implements BaseHolder<SurveyQuestionItem> {
		private TextView question_tv;
		private TextView nochoose_tv;
		private MyListView options_lv;
		
		@Override
		public void initView(View view) {
			question_tv = (TextView) view.findViewById(R.id.question_tv);
			nochoose_tv = (TextView) view.findViewById(R.id.nochoose_tv);
			options_lv = (MyListView) view.findViewById(R.id.options_lv);
		}

		@Override
		public void bindComponentEvent(final int position) {
		}

		@Override
		public void initData(final SurveyQuestionItem qi) {
			// Turns the question text back on each bind in case a reused row had it hidden.
			question_tv.setVisibility(View.VISIBLE);
			question_tv.setText(qi.getContent());
			// Types outside 1 to 6 change neither the options list nor the nochoose text.
			switch (qi.getType()) {
			case 1:
			case 2:
			case 3:
				nochoose_tv.setVisibility(View.GONE);
				options_lv.setVisibility(View.VISIBLE);
				// A new adapter is built for each bind, so a reused row never shows the previous
				// question's options.
				MyAdapter adapter = new MyAdapter(qi.getOptions());
				options_lv.setAdapter(adapter);
				break;
			case 4:
			case 5:
			case 6:
				nochoose_tv.setVisibility(View.VISIBLE);
				options_lv.setVisibility(View.GONE);
				break;
			}
			
		}
		
		/**
		 * A plain BaseAdapter over one question's options. It is inner to the holder so it can use
		 * the outer adapter's _context for inflating.
		 */
		class MyAdapter extends BaseAdapter {
			
			List<SurveyQuestionOption> options;
			
			
			
			public MyAdapter(List<SurveyQuestionOption> options) {
				this.options = options;
			}

			@Override
			public int getCount() {
				// The count follows the list handed in, so the nested list view shows every
				// option.
				return options.size();
			}

			@Override
			public SurveyQuestionOption getItem(int position) {
				return options.get(position);
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				MyHolder holder = null;
				// The first use inflates the option layout and caches its views in the tag. Later
				// uses take the holder back from the tag, skipping the findViewById lookups.
				if(convertView==null){
					convertView =LayoutInflater.from(_context).inflate(R.layout.questionnaireresult_option_item, null);
					holder = new MyHolder();
					holder.label_tv = (TextView) convertView.findViewById(R.id.label_tv);
					holder.content_tv = (TextView) convertView.findViewById(R.id.content_tv);
					holder.num_tv = (TextView) convertView.findViewById(R.id.num_tv);
					convertView.setTag(holder);
				}else{
					holder = (MyHolder) convertView.getTag();
				}
				
				SurveyQuestionOption op = getItem(position);
				// An option labelled "A" that was picked 12 times shows as "A.", its content, and
				// "(12)".
				holder.label_tv.setText(op.getLabel()+".");
				holder.content_tv.setText(op.getContent());
				holder.num_tv.setText("("+op.getSelectnum()+")");
				
				return convertView;
			}
			
			/**
			 * Caches an option row's three text views inside the row's tag.
			 */
			class MyHolder {
				TextView label_tv;
				TextView content_tv;
				TextView num_tv;
			}

		}
	}

}
