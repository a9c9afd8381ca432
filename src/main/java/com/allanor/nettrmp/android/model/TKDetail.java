/*
 * Models a question bank and drives its offline copy: startDownload stores the bank, pages its
 * questions from the server and hands each one to Question.StartDownload. Progress, state and
 * deletion read back the records kept under tkid. Download state, file records and questions are
 * all keyed by tkid, so tkid must be set before any of these methods run. UpdateQuestionStudy
 * saves the answers from a study session, logs a TKProgress record of them and recounts finishnum
 * from the stored questions.
 */
package com.allanor.nettrmp.android.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.allanor.nettrmp.android.common.ResponseData;
import com.allanor.nettrmp.android.common.UserSetting;
import com.allanor.nettrmp.android.db.DBDaoDownloadState;
import com.allanor.nettrmp.android.db.DBDaoFileInfo;
import com.allanor.nettrmp.android.db.DBDaoQuestionItem;
import com.allanor.nettrmp.android.db.DBDaoTKDetail;
import com.allanor.nettrmp.android.db.DBDaoTKProgress;
import com.allanor.nettrmp.android.net.BaseNetAgent;
import com.allanor.nettrmp.android.net.OnNetResponseListener;
import com.allanor.nettrmp.android.service.NetTrmpService;
import com.allanor.nettrmp.android.util.FileOperate;
import com.allanor.nettrmp.android.util.GsonUtil;
import com.allanor.nettrmp.android.util.MyTimeUtils;
import com.allanor.nettrmp.android.util.TextUtil;
import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TKDetail implements Serializable {

    private String tkid;
    private String tkname;
    private String classifyname;
    private String tktime;
    private String author;
    private String companyname;
    private String introduction;
    /**
     * Total question count from the bank record; startDownload uses it to decide how many pages of
     * 1000 to request.
     */
    private int totalnum;
    /**
     * Number of stored questions with a non-empty answer, recomputed by UpdateQuestionStudy.
     */
    private int finishnum;
    private boolean isCheck;

    public String getClassifyname() {
        return classifyname;
    }

    public void setClassifyname(String classifyname) {
        this.classifyname = classifyname;
    }

    public String getTkid() {
        return tkid;
    }

    public void setTkid(String tkid) {
        this.tkid = tkid;
    }

    public String getTkname() {
        return tkname;
    }

    public void setTkname(String tkname) {
        this.tkname = tkname;
    }

    public String getTktime() {
        return tktime;
    }

    public void setTktime(String tktime) {
        this.tktime = tktime;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCompanyname() {
        return companyname;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public int getTotalnum() {
        return totalnum;
    }

    public void setTotalnum(int totalnum) {
        this.totalnum = totalnum;
    }

    public int getFinishnum() {
        return finishnum;
    }

    public void setFinishnum(int finishnum) {
        this.finishnum = finishnum;
    }


    /**
     * If the bank is already stored with questions, only its download state is restarted and the
     * service started. Otherwise the questions are fetched again, and the bank row is added only
     * when missing, so a stored bank with no questions is refetched without a second insert.
     */
    public void startDownload(final Context context) {
        TKDetail dbtk = DBDaoTKDetail.instant(context).getByID(tkid);
        if (dbtk != null) {
            List<Question> tmpList = DBDaoQuestionItem.instant(context).getByLinkId(tkid);
            if (tmpList.size() > 0) {
                DownloadState.start(context, tkid);
                NetTrmpService.getInstant(context).start();
                return;
            }

        } else {
            DBDaoTKDetail.instant(context).add(this);

        }

        // One listener serves every page request; each successful page tags its questions with
        // tkid and starts their downloads, then marks the bank started and starts the service, so
        // those last two steps run once per page.
        OnNetResponseListener tkQuestionListener = new OnNetResponseListener() {
            @Override
            public void onSucceed(int Status, Object resultObj) {
                ResponseData<CommonList<Question>> questionItemdata = GsonUtil.instance().fromJson((String) resultObj,
                        new TypeToken<ResponseData<CommonList<Question>>>() {
                        }.getType());

                // Only a parsed response with status 0 and a non-null data list is processed.
                if ((questionItemdata != null) && (questionItemdata.getStatus() == 0)) {
                    CommonList<Question> mCL = questionItemdata.getData();
                    if (mCL != null) {
                        List<Question> qiList = mCL.getList();
                        Log.i("NETTRMP_TK", "GetQuestion:" + qiList.size());
                        for (Question questionItem : qiList) {
                            questionItem.setLinkId(tkid);
                            questionItem.StartDownload(context);
                        }
                        DownloadState.start(context, tkid);
                        NetTrmpService.getInstant(context).start();
                    }
                }
            }

            @Override
            public void onFail(int httpStatus) {

            }
        };
        // Pages are numbered from 1, and the do-while always sends at least one request, even when
        // totalnum is 0; with totalnum 2500 it requests pages 1, 2 and 3 and stops because 3 *
        // 1000 is not below 2500.
        int questionPage = 0;

        do {
            questionPage += 1;
            HashMap<String, String> hm = new HashMap<String, String>();
            hm.put("tokenid", UserSetting.instant(context).getTokenID());
            hm.put("tkid", tkid);
            hm.put("pagesize", "1000");
            hm.put("pagenum", questionPage + "");
            BaseNetAgent.instance(context)
                    .requestNet(Request.Method.POST, UserSetting.instant(context).getBaseUrl() + "TK/GetQuestion", hm,
                            tkQuestionListener, null);
        } while (questionPage * 1000 < totalnum);

    }


    public void stopDownload(Context context) {
        DownloadState.stop(context, tkid);
    }

    /**
     * Averages the progress of every file stored under tkid and truncates the result, reporting
     * 100 when there are no files; two files at 50 and 75 sum to 125, and 125 / 2 = 62.5 is
     * returned as 62.
     */
    public int getDownloadProgress(Context context) {
        List<FileInfo> fileinfolist = DBDaoFileInfo.instant(context).getByLinkId(tkid);
        int num = fileinfolist.size();
        if (num == 0) return 100;
        double value = 0;
        for (FileInfo file : fileinfolist) {
            value += file.getDownLoadProcess(context);
        }

        return Double.valueOf(value / (double) num).intValue();
    }

    public EDownloadState getDownloadState(Context context) {
        return DownloadState.GetDownloadState(context, tkid);
    }

    /**
     * Removes the bank row, its questions, the downloaded files on disk, the file records and the
     * download state; the file names must be read before their records are deleted. Always returns
     * true.
     */
    public boolean deleteFromDB(Context context) {
        DBDaoTKDetail.instant(context).delete(tkid);
        DBDaoQuestionItem.instant(context).deleteByLinkId(tkid);
        List<FileInfo> fileinfolist = DBDaoFileInfo.instant(context).getByLinkId(tkid);
        for (FileInfo file : fileinfolist) {
            FileOperate.deleteFile(UserSetting.instant(context).getDownloadPath() + file.getFileName());
        }
        DBDaoFileInfo.instant(context).delteByLinkId(tkid);
        DBDaoDownloadState.instant(context).delete(tkid);
        return true;
    }

    public boolean getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    /**
     * Saves the answered questions in list and returns the bank's full question list as re-read
     * from the database, not the list passed in; begintime is formatted the same way as the end
     * time, which is taken from the clock at save.
     */
    public List<Question> UpdateQuestionStudy(Context context, List<Question> list, long begintime) {
        TKProgress tkg = new TKProgress();
        List<TKQuestion> listtkq = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            Question qi = list.get(i);
            // Questions without an answer are neither updated nor recorded.
            if (!TextUtils.isEmpty(qi.getMyanswer())) {
                // A result of 1 does not replace a stored result of 2 unless the clear-record
                // setting is on.
                if (qi.getIsRight() == 1) {
                    Question old = DBDaoQuestionItem.instant(context).getByID(qi.getRecid());
                    if (old != null && old.getIsRight() == 2 && !UserSetting.instant(context).getClearRecord()) {
                        qi.setIsRight(2);
                    }
                }

                // The update comes before the type check, so an answered question of any type is
                // saved, while only types 1 to 5 enter the study record.
                DBDaoQuestionItem.instant(context).update(qi);
                int isselect = 0;
                switch (qi.getType()) {
                    case 1:
                    case 2:
                    case 3:
                        isselect = 1;//选择题
                        break;
                    case 4:
                    case 5:
                        isselect = 2;//简答题
                        break;
                    default:
                        continue;
                }

                String myanswer = qi.getMyanswer();
                float f=0F;
                // Scoring is all or nothing: the question's full points when TextUtil.isRight
                // accepts the answer, otherwise 0.
                if (TextUtil.isRight(qi.getAnswer(), myanswer)) {
                    f = qi.getPoints();
                }

                TKQuestion tkq = new TKQuestion(qi.getQuestionid(), String.valueOf(isselect), myanswer, f);
                listtkq.add(tkq);
            }
        }

        // A progress row is written only when at least one answered question of type 1 to 5 was
        // found.
        if (listtkq.size() > 0) { //保存学习记录
            tkg.setTkid(tkid);
            long endtime = System.currentTimeMillis();
            tkg.setBegintime(MyTimeUtils.formatDateAndTime(begintime));
            tkg.setEndtime(MyTimeUtils.formatDateAndTime(endtime));
            tkg.setQuestionstr(GsonUtil.instance().toJson(listtkq));

            DBDaoTKProgress.instant(context).add(tkg);
        }

        // finishnum is recounted over every stored question of the bank, so answers from earlier
        // sessions still count; the bank row is then saved with the new count.
        List<Question> dblist = DBDaoQuestionItem.instant(context).getByLinkId(getTkid());
        int num = 0;
        for (Question item: dblist) {
            if(!TextUtils.isEmpty(item.getMyanswer())){
                num++;
            }
        }

        setFinishnum(num);
        DBDaoTKDetail.instant(context).update(TKDetail.this);

        return dblist;
    }
}
