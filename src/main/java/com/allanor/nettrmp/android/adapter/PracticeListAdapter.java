/*
 * Renders practice rows, each showing the practice's name. Tapping anywhere on the row checks the
 * network through UserSetting. With a connection it opens ExamDetailActivity, passing the
 * practice's real id under "examid". Without one it shows a toast, which needs _context to be a
 * BaseActivity.
 */
package com.allanor.nettrmp.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.activity.exam.ExamDetailActivity;
import com.allanor.nettrmp.android.base.BaseActivity;
import com.allanor.nettrmp.android.base.BaseHolder;
import com.allanor.nettrmp.android.base.LBaseAdapter;
import com.allanor.nettrmp.android.common.UserSetting;
import com.allanor.nettrmp.android.model.TaskPractice;

import java.util.List;

public class PracticeListAdapter extends LBaseAdapter<TaskPractice> {

	public PracticeListAdapter(Context _context, List<TaskPractice> _List,
			int _res) {
		super(_context, _List, _res);
	}

	public Callback cb;

	public void setCb(Callback cb) {
		this.cb = cb;
	}

	@Override
	public BaseHolder<TaskPractice> getBaseHolder() {
		return new PracticeHolder();
	}

	class PracticeHolder implements BaseHolder<TaskPractice> {

		/**
		 * Keeps the row's root view so initData can put the click listener on the whole row.
		 */
		View v;
		TextView practiceName;

		@Override
		public void initView(View view) {
			this.v = view;
			practiceName = (TextView)view.findViewById(R.id.practiceName);
		}

		@Override
		public void bindComponentEvent(final int position) {

		}

		@Override
		public void initData(final TaskPractice t) {
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The network is checked when the row is tapped, not when it is bound.
					UserSetting userSetting = UserSetting.instant(_context);
					if (userSetting.haveNetWork()) {
						String examid=t.getRealId();
						Intent intent = new Intent(_context, ExamDetailActivity.class);
						intent.putExtra("examid", examid);
						_context.startActivity(intent);
					}else{
						((BaseActivity)_context).showToast("当前网络无法连接到服务器", false);
					}
					
				}
			});
			practiceName.setText(t.getRealName());
		}
	}

	public interface Callback {

	}

	
}
