/*
 * Chapter record that drives offline study. StartDownload saves it, registers its file under the
 * chapterid, starts the download and, when the chapter has questions but none are stored, fetches
 * and saves them. GetQuestionListForTest draws a random subset of stored questions, and
 * ChangeStatus derives status from learntime and totaltime. delete removes this record and, once
 * no other record shares its chapterid, the shared files, download state and questions. chapterid
 * links FileInfo, DownloadState and question rows to a chapter; recid identifies one stored
 * record.
 */
package com.allanor.nettrmp.android.model;

import android.content.Context;
import android.util.Log;

import com.allanor.nettrmp.android.common.ResponseData;
import com.allanor.nettrmp.android.common.UserSetting;
import com.allanor.nettrmp.android.db.DBDaoDownloadState;
import com.allanor.nettrmp.android.db.DBDaoFileInfo;
import com.allanor.nettrmp.android.db.DBDaoQuestionItem;
import com.allanor.nettrmp.android.db.DBDaoSectionItem;
import com.allanor.nettrmp.android.net.BaseNetAgent;
import com.allanor.nettrmp.android.net.OnNetResponseListener;
import com.allanor.nettrmp.android.service.NetTrmpService;
import com.allanor.nettrmp.android.util.FileOperate;
import com.allanor.nettrmp.android.util.GsonUtil;
import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class SectionItem implements Serializable {
    /**
     * A fresh random UUID per instance; delete uses it to remove only this record, while chapterid
     * can be shared by several records.
     */
    private String recid = UUID.randomUUID().toString();
    private String courseid;
    private int btn1clickable;
    private int btn2clickable;
    private int havequestion;
    private String chapterid;   //章节id
    private int order;  //章节序号
    private String chaptername; //章节名称
    private int totaltime;
    private int learntime;  //学习时间
    private int randomquestioncount;
    private int exercisepassingrate;    //及格分数
    private String filetype;    //文件类型
    private String fileurl;
    private int status;

    /**
     * Averages the progress of every FileInfo linked to the chapters in itemList, weighting each
     * file equally, and returns -1 when no file is linked. Example: two files at 40 and 75 average
     * 57.5, which intValue truncates to 57.
     */
    static int GetDownloadProcess(Context context, List<SectionItem> itemList) {
        double sum = 0;
        int num = 0;
        for (SectionItem item : itemList) {
            List<FileInfo> fileInfoList = DBDaoFileInfo.instant(context).getByLinkId(item.getChapterid());
            num += fileInfoList.size();
            for (FileInfo fileInfo : fileInfoList) {
                sum += fileInfo.getDownLoadProcess(context);
            }
        }
        return num == 0 ? -1 : Double.valueOf(sum / num).intValue();
    }

    public String getRecid() {
        return recid;
    }

    public void setRecid(String recid) {
        this.recid = recid;
    }

    public String getCourseid() {
        return courseid;
    }

    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    /**
     * Backed by the btn1clickable field; the test-button accessors below use btn2clickable.
     */
    public int getBtnLearnClickable() {
        return btn1clickable;
    }

    public void setBtnLearnClickable(int btn1clickable) {
        this.btn1clickable = btn1clickable;
    }

    public int getBtnTestClickable() {
        return btn2clickable;
    }

    public void setBtnTestClickable(int btn2clickable) {
        this.btn2clickable = btn2clickable;
    }

    public int getHavequestion() {
        return havequestion;
    }

    public void setHavequestion(int havequestion) {
        this.havequestion = havequestion;
    }

    public String getChapterid() {
        return chapterid;
    }

    public void setChapterid(String chapterid) {
        this.chapterid = chapterid;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getChaptername() {
        return chaptername;
    }

    public void setChaptername(String chaptername) {
        this.chaptername = chaptername;
    }

    public int getTotaltime() {
        return totaltime;
    }

    public void setTotaltime(int totaltime) {
        this.totaltime = totaltime;
    }

    public int getLearntime() {
        return learntime;
    }

    public void setLearntime(int learntime) {
        this.learntime = learntime;
    }

    public int getRandomquestioncount() {
        return randomquestioncount;
    }

    public void setRandomquestioncount(int randomquestioncount) {
        this.randomquestioncount = randomquestioncount;
    }

    public int getExercisepassingrate() {
        return exercisepassingrate;
    }

    public void setExercisepassingrate(int exercisepassingrate) {
        this.exercisepassingrate = exercisepassingrate;
    }

    public String getFiletype() {
        return filetype;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    public String getFileurl() {
        return fileurl;
    }

    public void setFileurl(String fileurl) {
        this.fileurl = fileurl;
    }

    /**
     * Swaps each position with a randomly chosen one, then drops items from the end so only the
     * first randomquestioncount remain. Example: with 10 stored questions and a count of 3,
     * indices 9 down to 3 are removed; a count of 10 or more removes nothing, and 0 returns an
     * empty list.
     */
    public List<Question> GetQuestionListForTest(Context context) {
        List<Question> questionList = DBDaoQuestionItem.instant(context).getByLinkId(chapterid);
        Random random = new Random();
        int length = questionList.size();
        for (int i = 0; i < length; i++) {
            int index = random.nextInt(length);
            Question temp = questionList.get(index);
            questionList.set(index, questionList.get(i));
            questionList.set(i, temp);
        }
        for (int j = length - 1; j > randomquestioncount - 1; j--) {
            questionList.remove(j);
        }
        return questionList;
    }

    void StartDownload(final Context context, String courseid) {
        // The course id is set before add so the saved row carries it.
        setCourseid(courseid);
        DBDaoSectionItem.instant(context).add(this);
        // The name chapterid + filetype matches the path getLocalFilePath builds, so the
        // downloaded file is found there later.
        FileInfo.addFileInfo(context, getFileurl(), getChapterid() + getFiletype(), getChapterid());
        DownloadState.start(context, getChapterid());
        NetTrmpService.getInstant(context).start();
        // Questions are fetched only when havequestion is not 0 and none are stored yet; a failed
        // request leaves none stored, so the next StartDownload tries again.
        if (getHavequestion() != 0 && DBDaoQuestionItem.instant(context).getByLinkId(getChapterid()).size() <= 0) {
            // Keeps a reference to this item for use inside the anonymous listener.
            final SectionItem section = this;
            OnNetResponseListener tkListener = new OnNetResponseListener() {
                @Override
                public void onSucceed(int status, Object data) {
                    final ResponseData<CommonList<Question>> rd = GsonUtil.instance().fromJson((String) data, new TypeToken<ResponseData<CommonList<Question>>>() {
                    }.getType());
                    // Only status 0 with non-null data is processed; any other reply is ignored.
                    if (rd != null && rd.getStatus() == 0) {
                        CommonList<Question> mCL = rd.getData();
                        if (mCL != null) {
                            List<Question> qiList = mCL.getList();
                            for (Question questionItem : qiList) {
                                // linkId must be set before StartDownload because the question's
                                // file names and FileInfo link come from it.
                                questionItem.setLinkId(section.getChapterid());
                                questionItem.StartDownload(context);
                            }
                            // The download state and service start are repeated after the question
                            // files have been registered.
                            DownloadState.start(context, section.getChapterid());
                            NetTrmpService.getInstant(context).start();
                        }
                    }
                }

                @Override
                public void onFail(int status) {

                }
            };
            HashMap<String, String> hm = new HashMap<>();
            hm.put("tokenid", UserSetting.instant(context).getTokenID());
            hm.put("id", getChapterid());
            BaseNetAgent.instance(context).requestNet(Request.Method.POST, UserSetting.instant(context).getBaseUrl() + "Course/GetPractice ", hm, tkListener, null);
        }
    }

    /**
     * Always returns true. Deletes this record by recid, and only if no record with the same
     * chapterid is left does it remove the chapter's download state, its files on disk, their
     * FileInfo rows and, when havequestion is not 0, its questions.
     */
    public boolean delete(Context context) {
        Log.i("NETTRMP_CHAPTER", "deleteFromDB:RECDelete:" + recid);
        DBDaoSectionItem.instant(context).delete(recid);
        List<SectionItem> list = DBDaoSectionItem.instant(context).getByChapterID(chapterid);
        if (list.size() <= 0) {
            Log.i("NETTRMP_CHAPTER", "deleteFromDB:FileAndQuestionDelete:" + chapterid);
            DBDaoDownloadState.instant(context).delete(chapterid);
            List<FileInfo> fileinfolist = DBDaoFileInfo.instant(context).getByLinkId(chapterid);
            for (FileInfo file : fileinfolist) {
                // Files are deleted on disk before their FileInfo rows are removed, since the file
                // names come from those rows.
                FileOperate.deleteFile(UserSetting.instant(context).getDownloadPath() + file.getFileName());
            }
            DBDaoFileInfo.instant(context).delteByLinkId(chapterid);
            if (havequestion != 0)
                DBDaoQuestionItem.instant(context).deleteByLinkId(chapterid);
        }
        return true;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Status 3 is final and is never changed here. Otherwise learntime >= totaltime gives 2 when
     * havequestion is 1 and 3 when it is not, and anything less gives 1. Example: totaltime 600
     * with learntime 600 and havequestion 1 gives 2, while learntime 300 gives 1; totaltime 0
     * counts as finished at once.
     */
    public void ChangeStatus() {
        if (status != 3) {
            if (learntime >= totaltime) {
                if (havequestion == 1) {
                    status = 2;
                } else
                    status = 3;
            } else
                status = 1;
        }
    }

    /**
     * Builds the same name StartDownload registers: the download folder plus chapterid plus
     * filetype.
     */
    public String getLocalFilePath(Context context) {
        return UserSetting.instant(context).getDownloadPath() + getChapterid() + getFiletype();
    }
}
