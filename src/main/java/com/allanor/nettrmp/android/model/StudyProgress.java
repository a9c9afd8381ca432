package com.allanor.nettrmp.android.model;

/**
 * One study session of a course chapter, stored in studyprocess and uploaded as JSON with these
 * field names. studytime is in minutes.
 */
public class StudyProgress {
	private String chapterid;
	private String courseid;
	private String begintime;
	private String endtime;
	private int studytime;

	public String getChapterid() {
		return chapterid;
	}

	public void setChapterid(String chapterid) {
		this.chapterid = chapterid;
	}

	public String getCourseid() {
		return courseid;
	}

	public void setCourseid(String courseid) {
		this.courseid = courseid;
	}

	public String getBegintime() {
		return begintime;
	}

	public void setBegintime(String begintime) {
		this.begintime = begintime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public int getStudytime() {
		return studytime;
	}

	public void setStudytime(int studytime) {
		this.studytime = studytime;
	}
}
