/*
 * Holds one app-usage record: log id, app type and version, company address, user name, start and
 * end times, and a newadd flag. Each field matches a column of the AppUseInfo table. apptype
 * starts at 0, newadd at 1, and both times at the value MyTimeUtils.getNow(0) returns when the
 * object is created.
 */
package com.allanor.nettrmp.android.model;

import com.allanor.nettrmp.android.util.MyTimeUtils;

import java.util.Date;

/**
 * 软件使用情况
 * 
 *
 */
public class AppUseInfo {
	/**
	 * 使用记录的唯一ID
	 */
	private String logid;
	/**
	 * app类型，默认0
	 */
	private int apptype = 0;
	/**
	 * app版本号
	 */
	private int appversion;
	/**
	 * 当前登录公司地址
	 */
	private String companyurl;
	/**
	 * 当前登录用户
	 */
	private String username;
	/**
	 * 登录时间
	 */
	private Date starttime = MyTimeUtils.getNow(0);
	/**
	 * 退出软件的时间
	 */
	private Date endtime = MyTimeUtils.getNow(0);
	/**
	 * 是否是新增这一条记录，默认1
	 */
	private int newadd = 1;
	
	public String getLogid() {
		return logid;
	}
	public void setLogid(String logid) {
		this.logid = logid;
	}
	public int getAppversion() {
		return appversion;
	}
	public void setAppversion(int appversion) {
		this.appversion = appversion;
	}
	public String getCompanyurl() {
		return companyurl;
	}
	public void setCompanyurl(String companyurl) {
		this.companyurl = companyurl;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	/**
	 * Unless set, starttime and endtime both hold the time the object was created, so a record
	 * that is never updated shows zero duration.
	 */
	public Date getStarttime() {
		return starttime;
	}
	public void setStarttime(Date starttime) {
		this.starttime = starttime;
	}
	public Date getEndtime() {
		return endtime;
	}
	public void setEndtime(Date endtime) {
		this.endtime = endtime;
	}
	
	/**
	 * Every new object starts with 1 here; it changes only through setNewadd.
	 */
	public int getNewadd() {
		return newadd;
	}
	public void setNewadd(int newadd) {
		this.newadd = newadd;
	}
	
}
