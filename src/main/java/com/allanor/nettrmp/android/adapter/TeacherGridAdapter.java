/*
 * Adapter that shows each teacher in the list as a radio button and keeps at most one of them
 * selected. The selection lives in a string-keyed map of positions that is shared with the caller.
 * A click clears every stored entry, records the clicked position, and redraws the list. It then
 * hands that teacher's satisfaction list to the callback.
 */
package com.allanor.nettrmp.android.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.model.EvalutionItem;

import java.util.HashMap;
import java.util.List;

public class TeacherGridAdapter extends BaseAdapter {

	private Context context;
	private List<EvalutionItem.Teacher> al;
	/**
	 * Replaced by the caller's map in the constructor, so the caller sees selections as they
	 * change, keyed by position as a decimal string such as "3".
	 */
	private HashMap<String, Boolean> states = new HashMap<String, Boolean>();
	private EvaluationCallBack ecb;

	public TeacherGridAdapter(Context context, List<EvalutionItem.Teacher> al, HashMap<String, Boolean> states, EvaluationCallBack ecb) {
		this.context = context;
		this.al = al;
		this.states = states;
		this.ecb = ecb;
	}

	@Override
	public int getCount() {
		return al.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the teacher object, so callers must index the list
		// themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.evaluation_item, null);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Looked up on every call, including recycled views; the holder only keeps the latest
		// reference.
		final RadioButton radio = (RadioButton) convertView.findViewById(R.id.evaluation_radiobuton);
		holder.teacherRB = radio;
		String name = al.get(position).getName();
		if (name != null) {
			holder.teacherRB.setText(name);
		}
		holder.teacherRB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// single choice: clear every other selection first
				for (String key : states.keySet()) {
					states.put(key, false);
				}
				// A clicked RadioButton is already checked by the time onClick runs, so this
				// normally stores true; every other key was set to false just above.
				states.put(String.valueOf(position), radio.isChecked());
				// Redrawing re-runs getView for visible rows, which unchecks the previously
				// selected button from the map.
				notifyDataSetChanged();
				if (null != ecb) {
					ecb.setEvaluationView(al.get(position).getSatisfaction());
				}
				Log.e("hxl", radio.getText().toString());
			}
		});
		boolean res = false;
		// A missing key counts as unselected and is stored as false, so the clearing loop in
		// onClick reaches every position that has been drawn.
		if (states.get(String.valueOf(position)) == null || states.get(String.valueOf(position)) == false) {
			res = false;
			states.put(String.valueOf(position), false);
		} else {
			res = true;
		}
		holder.teacherRB.setChecked(res);
		return convertView;
	}

	private class ViewHolder {
		RadioButton teacherRB;
	}

	public interface EvaluationCallBack {
		public void setEvaluationView(List<EvalutionItem.Satisfaction> satisfactions);
	}

}
