package com.allanor.nettrmp.android.model;

import java.util.List;

/**
 * 培训满意度提交的数据model
 * 
 *
 */
public class EvaluationData {
	/**
	 * 培训项目ID
	 */
	private String evaluationid;
	/**
	 * 提交数据集合
	 */
	private List<Point> points;

	/**
	 * 构造方法
	 * 
	 * @param evaluationid
	 * @param points
	 */
	public EvaluationData(String evaluationid, List<Point> points) {
		// The list is stored as passed, not copied, so later changes to it are what gets
		// submitted.
		this.evaluationid = evaluationid;
		this.points = points;
	}

}
