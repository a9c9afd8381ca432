/*
 * Hands the pager the views from the constructor's list by position. instantiateItem adds the view
 * at that position to the container and returns the view itself as the page key. isViewFromObject
 * matches by identity, and destroyItem removes that same view again.
 */
package com.allanor.nettrmp.android.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager over a fixed list of views, one view a page.
 */
public class BasePagerAdapter extends PagerAdapter {
	private ArrayList<View> views;

	public BasePagerAdapter(ArrayList<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		// A null list gives zero pages rather than failing.
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
