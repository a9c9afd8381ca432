/*
 * Course data with its section list, plus helpers that tie the course to the local database and to
 * per-section download state. Download progress, download state, stopping and deleting all read
 * the sections stored for this courseid, not the in-memory list. startDownload resumes stored
 * sections or stores the course and starts its in-memory sections. ChangeSectionStudyType sets
 * each in-memory section's status from its learning time.
 */
package com.allanor.nettrmp.android.model;

import android.content.Context;
import android.util.Log;

import com.allanor.nettrmp.android.db.DBDaoCourseDetail;
import com.allanor.nettrmp.android.db.DBDaoSectionItem;
import com.allanor.nettrmp.android.service.NetTrmpService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 课程信息数据对象
 * 
 *
 */
public class CourseDetail implements Serializable {
	/**
	 * 课程ID
	 */
	private String courseid;
	/**
	 * 课程名称
	 */
	private String coursename;
	/**
	 * 公司名
	 */
	private String companyname;
	/**
	 * 课程时长
	 */
	private int coursetime;
	/**
	 * 作者
	 */
	private String author;
	/**
	 * 课程评价
	 */
	private float evaluation;
	/**
	 * 课程进度
	 */
	private int schedule;
	/**
	 * 发布时间
	 */
	private String releasetime;
	/**
	 * 课程简介
	 */
	private String introduction;

	/**
	 * 是否在编辑里面被选择
	 */
	private boolean isCheck;

	/**
	 * 课程小节列表
	 */
	private List<SectionItem> list = new ArrayList<SectionItem>();

	public String getCourseid() {
		return courseid;
	}

	public void setCourseid(String courseid) {
		this.courseid = courseid;
	}

	public String getCoursename() {
		return coursename;
	}

	public void setCoursename(String coursename) {
		this.coursename = coursename;
	}

	public String getCompanyname() {
		return companyname;
	}

	public void setCompanyname(String companyname) {
		this.companyname = companyname;
	}

	public int getCoursetime() {
		return coursetime;
	}

	public void setCoursetime(int coursetime) {
		this.coursetime = coursetime;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public float getEvaluation() {
		return evaluation;
	}

	public void setEvaluation(float evaluation) {
		this.evaluation = evaluation;
	}

	public int getSchedule() {
		return schedule;
	}

	public void setSchedule(int schedule) {
		this.schedule = schedule;
	}

	public String getReleasetime() {
		return releasetime;
	}

	public void setReleasetime(String releasetime) {
		this.releasetime = releasetime;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public List<SectionItem> getList() {
		return list;
	}

	public void setList(List<SectionItem> list) {
		this.list = list;
	}

	/**
	 * 获取当前课程的下载进度
	 * 
	 * @param context
	 * @return
	 */
	public int getDownloadProgress(Context context) {
		// Passes the sections stored for this course, not the in-memory list, to
		// SectionItem.GetDownloadProcess.
		return SectionItem.GetDownloadProcess(context, DBDaoSectionItem.instant(context).getByCourseID(courseid));
	}

	/**
	 * 获取当前课程的下载状态
	 * 
	 * @param context
	 * @return
	 */
	public EDownloadState getDownloadState(Context context) {
		// A course that is not stored reports NONE. Otherwise the first section in STOP returns
		// STOP at once, and any section in START makes the result START. NONE, END and ERROR
		// sections count as finished. An empty section list gives END. For example, [END, START,
		// END] gives START, and [START, STOP] returns STOP at the second item.
		CourseDetail dbv = DBDaoCourseDetail.instant(context).getByID(courseid);
		if (dbv != null) {
			List<SectionItem> list = DBDaoSectionItem.instant(context).getByCourseID(courseid);
			boolean isAllEnd = true;
			for (SectionItem item : list) {
				EDownloadState state = DownloadState.GetDownloadState(context, item.getChapterid());
				switch (state) {
				case STOP:
					return EDownloadState.STOP;
				case START:
					isAllEnd = false;
					break;
				default:
					break;
				}
			}
			if (isAllEnd) {
				return EDownloadState.END;
			} else {
				return EDownloadState.START;
			}
		} else {
			return EDownloadState.NONE;
		}
	}

	/**
	 * 获取下载时在编辑模式下是否被选中
	 * 
	 * @return
	 */
	public boolean getIsCheck() {
		return isCheck;
	}

	/**
	 * 设置下载时的点击选择状态
	 * 
	 * @param isCheck
	 */
	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	/**
	 * 开始下载
	 * 
	 * @param context
	 */
	public void startDownload(Context context) {
		// If the course is already stored, each stored section's chapter is marked START
		// (DownloadState.start leaves END alone), and then NetTrmpService is started. If it is not
		// stored, this object is saved first and each in-memory section starts itself through
		// StartDownload. That branch does not start the service here.
		CourseDetail dbinfo = DBDaoCourseDetail.instant(context).getByID(courseid);
		if (dbinfo != null) {
			List<SectionItem> seclist = DBDaoSectionItem.instant(context).getByCourseID(dbinfo.getCourseid());
			for (SectionItem item : seclist) {
				DownloadState.start(context, item.getChapterid());
			}
			NetTrmpService.getInstant(context).start();
		} else {
			DBDaoCourseDetail.instant(context).add(this);
			for (SectionItem item : list) {
				item.StartDownload(context, courseid);
			}
		}
	}

	/**
	 * 停止下载
	 * 
	 * @param context
	 */
	public void stopDownload(Context context) {
		// Marks each stored section's chapter STOP. Chapters with no state record, or already at
		// END, are left unchanged by DownloadState.stop.
		List<SectionItem> list = DBDaoSectionItem.instant(context).getByCourseID(courseid);
		for (SectionItem item : list) {
			DownloadState.stop(context, item.getChapterid());
		}
	}

	/**
	 * 清空当前课程相关的所有小结及资料
	 * 
	 * @param context
	 * @return
	 */
	public boolean deleteFromDB(Context context) {
		// Deletes the course row first, then each stored section through item.delete. It returns
		// true in every case.
		Log.i("NETTRMP_COURSE", "deleteFromDB: CourseDelete");
		DBDaoCourseDetail.instant(context).delete(courseid);
		List<SectionItem> list = DBDaoSectionItem.instant(context).getByCourseID(courseid);
		for (SectionItem item : list) {
			item.delete(context);
		}
		return true;
	}

	/**
	 * 修改该课程的列表学习状态
	 */
	public void ChangeSectionStudyType() {
		// If learntime < totaltime, status is 0 when learntime <= 0 and 1 otherwise. If learntime
		// >= totaltime, status is 2 when havequestion is 1 and 3 otherwise. For example, 30 of 60
		// gives 1; 60 of 60 with no questions gives 3; 0 of 0 falls into the second branch. Only
		// the in-memory list changes.
		for (int i = 0; i < list.size(); i++) {
			SectionItem item = list.get(i);
			if (item.getLearntime() < item.getTotaltime()) {
				if (item.getLearntime() <= 0) {
					item.setStatus(0);
				} else {
					item.setStatus(1);
				}
			} else {
				if (item.getHavequestion() == 1) {
					item.setStatus(2);
				} else {
					item.setStatus(3);
				}
			}
		}
	}

}
