package com.allanor.nettrmp.android.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 调用规格的数据展示的适配器
 * 
 *
 */
public class GuigeData {

	/**
	 * 标题内容
	 */
	public static String[] stateLabels = { "全部", "未做试题", "已做试题", "错误试题" };
	/**
	 * 标题内容
	 */
	public static String[] typeLabels = { "全部", "单选题", "多选题", "判断题" };
	/**
	 * 调用规格考试内容
	 */
	public static String[] countLabels = { "20道", "30道", "50道", "全部" };

	/**
	 * 分类 0:按做题目的状态来分配 1：按题型分配 2：按试题来考试
	 */
	private int classify;

	/**
	 * 任务设置的调用规格里面每一项的数据
	 */
	private List<TestData> mlist;

	/**
	 * 构造方法
	 * 
	 * @param classify
	 * @param mlist
	 */
	public GuigeData(int classify, List<TestData> mlist) {
		// classify chooses the label table: 0 uses stateLabels, 1 uses typeLabels, 2 uses countLabels.
		this.classify = classify;
		this.mlist = mlist;
	}

	/**
	 * 获取提交时的数据显示信息
	 * 
	 * @return
	 */
	public List<String> getListString() {
		List<String> result = new ArrayList<String>();
		// Each type indexes a four-entry array, so it must be 0 to 3. Classify 1, type 2, number
		// 15 gives "多选题(15)". Classify 2 drops the count. Any other classify returns an empty
		// list.
		if (classify == 0) {
			for (TestData testData : mlist) {
				result.add(stateLabels[testData.getType()] + "(" + testData.getNumber() + ")");
			}
		} else if (classify == 1) {
			for (TestData testData : mlist) {
				result.add(typeLabels[testData.getType()] + "(" + testData.getNumber() + ")");
			}
		} else if (classify == 2) {
			for (TestData testData : mlist) {
				result.add(countLabels[testData.getType()]);
			}
		}
		return result;
	}

}
