/*
 * Holds one task chapter session as plain fields with no checks or derived values. The no-argument
 * constructor lets Gson or setter-by-setter code fill an instance. The full constructor sets all
 * seven fields at once.
 */
package com.allanor.nettrmp.android.model;

/**
 * One study session of a task chapter, stored in taskprocess and uploaded as JSON with these field
 * names. studytime is in minutes.
 */
public class TaskProgress {
	private String chapterid;
	private String taskid;
	private int type;
	private String currentperiodid;
	/**
	 * begintime and endtime are kept as text and never parsed here, so their format is whatever
	 * the caller stores.
	 */
	private String begintime;
	private String endtime;
	/**
	 * Stored as given and not worked out from begintime and endtime, so nothing here keeps the
	 * three consistent.
	 */
	private int studytime;

	public TaskProgress() {
	}

	/**
	 * Arguments follow the field order; chapterid comes before taskid, and both are Strings, so
	 * swapping them still compiles.
	 */
	public TaskProgress(String chapterid, String taskid, int type, String currentperiodid,
			String begintime, String endtime, int studytime) {
		this.chapterid = chapterid;
		this.taskid = taskid;
		this.type = type;
		this.currentperiodid = currentperiodid;
		this.begintime = begintime;
		this.endtime = endtime;
		this.studytime = studytime;
	}

	public String getChapterid() {
		return chapterid;
	}

	public void setChapterid(String chapterid) {
		this.chapterid = chapterid;
	}

	public String getTaskid() {
		return taskid;
	}

	public void setTaskid(String taskid) {
		this.taskid = taskid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCurrentperiodid() {
		return currentperiodid;
	}

	public void setCurrentperiodid(String currentperiodid) {
		this.currentperiodid = currentperiodid;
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
