/*
 * Models a learning task with its notices, chapters, practices and exams, and manages the offline
 * copy of its chapters. The stored copy is looked up by taskid, type and currentperiodid, and its
 * recid keys the stored chapters. Download state is tracked per chapter id. Because every new
 * instance gets a random recid, the methods that act on an already stored task use the stored
 * copy's recid, not this object's.
 */
package com.allanor.nettrmp.android.model;

import android.content.Context;
import android.util.Log;

import com.allanor.nettrmp.android.db.DBDaoSectionItem;
import com.allanor.nettrmp.android.db.DBDaoTaskDetail;
import com.allanor.nettrmp.android.service.NetTrmpService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TaskDetail implements Serializable {
    private String taskid;
    private int type;
    private String taskname;
    private int coursetime;
    private int totalperiod;
    private int currentperiod;
    /**
     * Together with taskid and type, identifies the stored copy of the task.
     */
    private String currentperiodid;
    private String fromtime;
    private String totime;
    private String creator;
    private String companyname;
    private int isallowskip;
    /**
     * Only chapterlist takes part in downloads; the other lists are plain data.
     */
    private List<TaskNotice> noticelist;
    private List<SectionItem> chapterlist;
    private List<TaskPractice> practicelist;
    private List<TaskPractice> examlist;

    private String recid;//用来做ID索引
    private int schedule;

    private int state;//任务状态

    private int progress;//任务学习进度
    private boolean isCheck;

    public String getRecid() {
        return recid;
    }

    public void setRecid(String recid) {
        this.recid = recid;
    }

    /**
     * Starts with a fresh random recid and empty lists, so two instances built for the same task
     * differ in recid.
     */
    public TaskDetail() {
        recid = UUID.randomUUID().toString();
        noticelist = new ArrayList<TaskNotice>();
        chapterlist = new ArrayList<SectionItem>();
        practicelist = new ArrayList<TaskPractice>();
        examlist = new ArrayList<TaskPractice>();
    }

    public String getTaskid() {
        return taskid;
    }

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }

    public int getSchedule() {
        return schedule;
    }

    public void setSchedule(int schedule) {
        this.schedule = schedule;
    }

    public String getTaskname() {
        return taskname;
    }

    public void setTaskname(String taskname) {
        this.taskname = taskname;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsallowskip() {
        return isallowskip;
    }

    public void setIsallowskip(int isallowskip) {
        this.isallowskip = isallowskip;
    }

    public List<TaskNotice> getNoticelist() {
        return noticelist;
    }

    public void setNoticelist(List<TaskNotice> noticelist) {
        this.noticelist = noticelist;
    }

    public List<SectionItem> getChapterlist() {
        return chapterlist;
    }

    public void setChapterlist(List<SectionItem> chapterlist) {
        this.chapterlist = chapterlist;
    }

    public List<TaskPractice> getPracticelist() {
        return practicelist;
    }

    public void setPracticelist(List<TaskPractice> practicelist) {
        this.practicelist = practicelist;
    }

    public List<TaskPractice> getExamlist() {
        return examlist;
    }

    public void setExamlist(List<TaskPractice> examlist) {
        this.examlist = examlist;
    }

    public int getTotalperiod() {
        return totalperiod;
    }

    public void setTotalperiod(int totalperiod) {
        this.totalperiod = totalperiod;
    }

    public int getCurrentperiod() {
        return currentperiod;
    }

    public void setCurrentperiod(int currentperiod) {
        this.currentperiod = currentperiod;
    }

    public String getCurrentperiodid() {
        return currentperiodid;
    }

    public void setCurrentperiodid(String currentperiodid) {
        this.currentperiodid = currentperiodid;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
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

    public String getFromtime() {
        return fromtime;
    }

    public void setFromtime(String fromtime) {
        this.fromtime = fromtime;
    }

    public String getTotime() {
        return totime;
    }

    public void setTotime(String totime) {
        this.totime = totime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * If a stored copy exists, every chapter stored under its recid is marked started and the
     * service is started. Otherwise this task is added and each chapter in chapterlist starts its
     * own download under this instance's recid, the one just added.
     */
    public void startDownload(Context context) {
        TaskDetail dbinfo = DBDaoTaskDetail.instant(context)
                .getModelByTaskIdAndPeriodId(taskid, type, currentperiodid);
        if (dbinfo != null) {
            List<SectionItem> seclist = DBDaoSectionItem.instant(context).getByCourseID(dbinfo.recid);
            for (SectionItem item : seclist) {
                DownloadState.start(context, item.getChapterid());
            }
            NetTrmpService.getInstant(context).start();
        } else {
            DBDaoTaskDetail.instant(context).add(this);
            for (SectionItem item : chapterlist) {
                item.StartDownload(context, recid);
            }
        }
    }


    /**
     * Stops the chapters stored under the stored copy's recid. The task must already be stored.
     */
    public void stopDownload(Context context) {
        TaskDetail dbinfo = DBDaoTaskDetail.instant(context).getModelByTaskIdAndPeriodId(taskid, type, currentperiodid);
        // Stops by chapter id, the same key that startDownload and getDownloadState use.
        List<SectionItem> list = DBDaoSectionItem.instant(context).getByCourseID(dbinfo.recid);
        for (SectionItem item : list) {
            DownloadState.stop(context, item.getChapterid());
        }
    }

    /**
     * Combines the chapter states: any STOP returns STOP at once, otherwise any START gives START,
     * otherwise END; other states leave the result unchanged. A stored task with no chapters
     * reports END, and a task with no stored copy reports NONE. For chapters END, START, STOP the
     * loop returns STOP on the third; for END, START it returns START.
     */
    public EDownloadState getDownloadState(Context context) {
        TaskDetail dbv = DBDaoTaskDetail.instant(context)
                .getModelByTaskIdAndPeriodId(taskid, type, currentperiodid);
        if (dbv != null) {
            List<SectionItem> list = DBDaoSectionItem.instant(context).getByCourseID(dbv.recid);
            boolean isAllEnd = true;
            for (SectionItem item : list) {
                EDownloadState state = DownloadState.GetDownloadState(context, item.getChapterid());
                switch (state) {
                    case STOP:
                        return EDownloadState.STOP;
                    case START:
                        isAllEnd = false;
                        break;
                }
            }
            return (isAllEnd) ? EDownloadState.END : EDownloadState.START;
        }
        return EDownloadState.NONE;
    }

    /**
     * Expects the task to be stored: the task row is deleted by the stored copy's recid, then each
     * chapter stored under that recid deletes itself. Always returns true.
     */
    public boolean deleteFromDB(Context context) {
        Log.i("NETTRMP_TASK", "deleteFromDB: TaskDelete");
        TaskDetail dbinfo = DBDaoTaskDetail.instant(context).getModelByTaskIdAndPeriodId(taskid, type, currentperiodid);
        DBDaoTaskDetail.instant(context).delete(dbinfo.recid);

        List<SectionItem> list = DBDaoSectionItem.instant(context).getByCourseID(dbinfo.recid);
        for (SectionItem item : list) {
            item.delete(context);
        }
        return true;
    }

}
