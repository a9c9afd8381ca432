package com.allanor.nettrmp.android.model;

/**
 * 在线考试提交的数据对象
 * 
 *
 */
public class ExamData {

	/**
	 * 题ID
	 */
	private String questionid;
	/**
	 * 答案
	 */
	private String answer;

	/**
	 * 构造方法
	 * 
	 * @param questionid
	 * @param answer
	 */
	public ExamData(String questionid, String answer) {
		// There are no accessors, so after construction the fields are reachable only
		// reflectively.
		this.questionid = questionid;
		this.answer = answer;
	}
}
