/*
 * Binds first-level filter entries, showing each one's name and a shortened form of its content.
 */
package com.allanor.nettrmp.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.base.BaseHolder;
import com.allanor.nettrmp.android.base.LBaseAdapter;
import com.allanor.nettrmp.android.model.select.FirstSelectItem;

import java.util.List;

public class SelectListAdapter extends LBaseAdapter<FirstSelectItem> {
	public SelectListAdapter(Context _context, List<FirstSelectItem> list,int resId) {
		super(_context, list, resId);
	}
	@Override
	public BaseHolder<FirstSelectItem> getBaseHolder() {
		
		return new SelectHolder();
	}

	class SelectHolder implements BaseHolder<FirstSelectItem> {
		public TextView selectitem_tv;	
		public TextView selectcontent_tv;
		@Override
		public void initView(View view) {
			selectitem_tv = (TextView) view.findViewById(R.id.selectitem_tv);		
			selectcontent_tv = (TextView) view.findViewById(R.id.selectcontent_tv);
		}

		@Override
		public void bindComponentEvent(int position) {
			
		}

		@Override
		public void initData(FirstSelectItem t) {
			// Content longer than 7 characters is cut to its first 6 plus "..": 8 characters show
			// 6, while exactly 7 are shown in full.
			if(!TextUtils.isEmpty(t.getClassifycontent()) && t.getClassifycontent().length() > 7){
				selectcontent_tv.setText(t.getClassifycontent().substring(0, 6)+"..");
			}else{
				selectcontent_tv.setText(t.getClassifycontent());
			}		
			
			selectitem_tv.setText(t.getClassifyname());
		}
		
	}
	
}
