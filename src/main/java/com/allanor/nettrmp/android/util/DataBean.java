/*
 * Holds one shared question list and a snapshot of it for results. initQuestionList and
 * CreatResultQuestionList copy the list through a Gson round trip, which produces new Question
 * objects.
 */
package com.allanor.nettrmp.android.util;

import com.allanor.nettrmp.android.model.Question;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DataBean {
	private static DataBean item;
	private List<Question> mList = new ArrayList<Question>();

	private List<Question> mResultList;// 用于显示结果试卷

	private DataBean() {

	}

	public static synchronized DataBean instance() {
		if (item == null) {
			item = new DataBean();
		}
		return item;
	}

	public List<Question> getQuestionList() {
		return mList;
	}

	/**
	 * A null argument is stored as an empty list.
	 */
	public void setQuestionList(List<Question> list) {
		this.mList = list;
		if (this.mList == null) {
			this.mList = new ArrayList<Question>();
		}
	}

	// 初始化question 我的答案
	public void initQuestionList() {
		if (mList == null || mList.size() == 0) {
			return;
		}
		// 答案初始化
		String json = GsonUtil.instance().toJson(mList);
		// Swaps in fresh copies, so clearing answers leaves the objects the caller passed in
		// untouched.
		mList = GsonUtil.instance().fromJson(json, new TypeToken<List<Question>>() { }.getType());
		for (Question item : mList) {
			item.setMyanswer("");
			item.setIsRight(0);
			item.setIslastone(false);
		}
		// Only the last question is flagged; the loop cleared the flag on all the others.
		mList.get(mList.size() - 1).setIslastone(true);
	}

	// 将questionlist按照questionid升序排列
	public void OrderQuestionList() {
		if (mList == null || mList.size() == 0) {
			return;
		}
		Collections.sort(mList, new Comparator<Question>() {

			@Override
			public int compare(Question arg0, Question arg1) {
				// Ids are compared as integers, so "10" sorts after "9"; a non-numeric id makes
				// parseInt throw NumberFormatException.
				return Integer.parseInt(arg0.getQuestionid()) - Integer.parseInt(arg1.getQuestionid());
			}
		});

	}

	// 用来生成结果试卷
	public void CreatResultQuestionList() {
		String json = GsonUtil.instance().toJson(mList);
		// The snapshot stays null until this runs, and later edits to mList don't reach it.
		mResultList = GsonUtil.instance().fromJson(json, new TypeToken<List<Question>>() {
		}.getType());
	}

	public List<Question> getResultQuestionList() {
		return mResultList;
	}

}
