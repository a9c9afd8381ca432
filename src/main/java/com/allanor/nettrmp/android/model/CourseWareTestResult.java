/*
 * Holds one courseware test result: ware id, owning project id and its type, study start and end
 * times, and the answers as one serialized string. The fields match the coursewaretestresult
 * table, which has no primary key.
 */
package com.allanor.nettrmp.android.model;

/**
 * 课件测试结果信息
 * 
 *
 */
public class CourseWareTestResult {
	private String wareid;//课件ID
	private String projectid;//任务或课程ID
	private int belongtype;//课件所属项目类型
	private String btime;//课件学习开始时间
	private String etime;//课件学习的结束时间
	private String tmlist;//序列化的题目答案列表
	
	public String getTmlist() {
		return tmlist;
	}
	public void setTmlist(String tmlist) {
		this.tmlist = tmlist;
	}
	public String getWareid() {
		return wareid;
	}
	public void setWareid(String wareid) {
		this.wareid = wareid;
	}
	public String getBtime() {
		return btime;
	}
	public void setBtime(String btime) {
		this.btime = btime;
	}
	public String getEtime() {
		return etime;
	}
	public void setEtime(String etime) {
		this.etime = etime;
	}
	public String getProjectid() {
		return projectid;
	}
	public void setProjectid(String projectid) {
		this.projectid = projectid;
	}
	public int getBelongtype() {
		return belongtype;
	}
	public void setBelongtype(int belongtype) {
		this.belongtype = belongtype;
	} 
}
