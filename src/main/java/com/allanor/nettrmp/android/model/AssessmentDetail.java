/*
 * Read-only holder for an assessment project's basic details: survey name, company, issue number,
 * place, and start and end times as strings. It has getters only.
 */
package com.allanor.nettrmp.android.model;

/**
 * 测评项目的基本信息
 * 
 *
 */
public class AssessmentDetail {

	private String surveyname;

	private String companyname;

	private int issue;

	private String place;

	private String fromtime;

	private String totime;

	public String getSurveyname() {
		return surveyname;
	}

	public String getCompanyname() {
		return companyname;
	}

	public int getIssue() {
		return issue;
	}

	public String getPlace() {
		return place;
	}

	public String getFromtime() {
		return fromtime;
	}

	public String getTotime() {
		return totime;
	}

}
