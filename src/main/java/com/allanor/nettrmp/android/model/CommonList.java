/*
 * Generic list result holding a total count, a count, the item list and a second classify list of
 * the same element type. Everything is exposed through getters only.
 */
package com.allanor.nettrmp.android.model;

import java.io.Serializable;
import java.util.List;

/**
 * 通用列表返回信息
 * 
 *
 */
public class CommonList<T> implements Serializable {

	private int totalnum;

	private int count;

	private List<T> list;

	private List<T> classify;

	public List<T> getClassify() {
		return classify;
	}

	public int getTotalnum() {
		return totalnum;
	}

	public List<T> getList() {
		return list;
	}

	public int getCount() {
		return count;
	}
}
