/*
 * Read-only holder for an exam's details: id, name, company, duration, start and end times as
 * strings, introduction, and an integer state code. Every field has a getter and none has a
 * setter.
 */
package com.allanor.nettrmp.android.model;

/**
 * 考试详情的基本信息
 * 
 *
 */
public class ExamDetail {

	private String examid;

	private String examname;

	private String companyname;

	private int examtime;

	private String begintime;

	private String endtime;

	private String introduction;

	private int state;

	public String getExamid() {
		return examid;
	}

	public String getExamname() {
		return examname;
	}

	public String getCompanyname() {
		return companyname;
	}

	public int getExamtime() {
		return examtime;
	}

	public String getBegintime() {
		return begintime;
	}

	public String getEndtime() {
		return endtime;
	}

	public String getIntroduction() {
		return introduction;
	}

	public int getState() {
		return state;
	}

}
