/*
 * Read-only login result: token id, real name, company name and headurl, exposed through getters
 * only.
 */
package com.allanor.nettrmp.android.model;

/**
 * 登录返回对象信息
 * 
 *
 */
public class Login {

	private String tokenid;

	private String realname;

	private String companyname;

	private String headurl;

	public String getTokenid() {
		return tokenid;
	}

	public String getRealname() {
		return realname;
	}

	public String getCompanyname() {
		return companyname;
	}

	public String getHeadurl() {
		return headurl;
	}
}
