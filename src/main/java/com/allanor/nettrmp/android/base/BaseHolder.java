/*
 * View holder contract: view lookup, per-position event binding, data binding.
 */
package com.allanor.nettrmp.android.base;

import android.view.View;

public interface BaseHolder<T> {

	void initView(View convertView);

	void bindComponentEvent(int position);

	void initData(T data);
}
