package com.allanor.nettrmp.android.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over _List: each new row view is inflated from the layout resource. Every bind,
 * on a new or a reused row view, gets a new holder from getBaseHolder, so subclasses that work
 * out their rows there see the current list, and then calls bindComponentEvent and initData.
 * Subclasses may replace _List; the count always follows the current list.
 */
public abstract class LBaseAdapter<T> extends BaseAdapter {
	protected Context _context;
	protected List<T> _List;
	private int layoutRes;

	public LBaseAdapter(Context _context, List<T> _List, int layoutRes) {
		this._context = _context;
		this._List = _List;
		this.layoutRes = layoutRes;
	}

	public abstract BaseHolder<T> getBaseHolder();

	@Override
	public int getCount() {
		return _List == null ? 0 : _List.size();
	}

	@Override
	public T getItem(int position) {
		return _List.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			Context context = _context != null ? _context : parent.getContext();
			convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
		}
		BaseHolder<T> holder = getBaseHolder();
		holder.initView(convertView);
		holder.bindComponentEvent(position);
		holder.initData(getItem(position));
		return convertView;
	}
}
