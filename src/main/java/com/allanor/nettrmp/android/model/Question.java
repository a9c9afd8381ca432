/*
 * Builds and stores question records: fromOldType turns a legacy QuestionItem into a Question tied
 * to a linkId and marks whether its saved answer is right. StartDownload then saves the question
 * through DBDaoQuestionItem and registers its attached file and each image option with FileInfo
 * under the same linkId. File names are built from linkId and questionid, so linkId must be set
 * before StartDownload or GetFileName is called.
 */
package com.allanor.nettrmp.android.model;

import android.content.Context;
import android.text.TextUtils;

import com.allanor.nettrmp.android.db.DBDaoQuestionItem;
import com.allanor.nettrmp.android.util.TextUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Question implements Serializable {
    private String questionid;
    private String title;
    private float points;
    private String filetype;
    private String fileurl;
    private int type;//题型 1单选 2多选 3判断 4填空
    private String answer;
    private List<QuestionOption> options;
    private String myanswer;//用户答案
    private int isRight;//0未标识 1答对 2答错
    private String parentid;
    private String linkId;
    private boolean islastone;
    /**
     * Each new instance gets a fresh random UUID as its record id, independent of questionid.
     */
    private String recid=UUID.randomUUID().toString();

    /**
     * Copies every field of oldQ; oldQ.getOptions() must not be null, since the for-each loop
     * dereferences it.
     */
    public static Question fromOldType(QuestionItem oldQ, String linkId) {
        Question newQ = new Question();
        newQ.answer = oldQ.getAnswer();
        newQ.filetype = oldQ.getFiletype();
        newQ.fileurl = oldQ.getFileurl();
        newQ.islastone = oldQ.isIslastone();
        // Null or empty myanswer means unanswered (0); otherwise TextUtil.isRight compares it with
        // answer to pick 1 or 2.
        newQ.isRight = TextUtils.isEmpty(oldQ.getMyanswer()) ? 0 :
                TextUtil.isRight(oldQ.getAnswer(), oldQ.getMyanswer()) ? 1 : 2;
        newQ.linkId = linkId;
        newQ.myanswer = oldQ.getMyanswer();
        newQ.parentid = oldQ.getParentid();
        // The legacy score is text: "2.5" becomes 2.5f, while null throws NullPointerException and
        // non-numeric text throws NumberFormatException.
        newQ.points = Float.parseFloat(oldQ.getPoints());
        newQ.questionid = oldQ.getQuestionid();
        newQ.title = oldQ.getTitle();
        newQ.type = oldQ.getType();
        // Options are rebuilt as new QuestionOption objects, so the result shares no option
        // instances with oldQ.
        newQ.options = new ArrayList<>();
        for(Option option : oldQ.getOptions()) {
            QuestionOption qo = new QuestionOption();
            qo.setContent(option.getContent());
            qo.setImage(option.getImage());
            qo.setIsimage(option.getIsimage());
            qo.setLabel(option.getLabel());
            newQ.options.add(qo);
        }
        return newQ;
    }

    public String getRecid() {
        return recid;
    }

    public void setRecid(String recid) {
        this.recid = recid;
    }

    public boolean isIslastone() {
        return islastone;
    }

    public void setIslastone(boolean islastone) {
        this.islastone = islastone;
    }

    public String getMyanswer() {
        return myanswer;
    }

    public void setMyanswer(String myanswer) {
        this.myanswer = myanswer;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public int getIsRight() {
        return isRight;
    }

    public void setIsRight(int isRight) {
        this.isRight = isRight;
    }

    public String getQuestionid() {
        return questionid;
    }

    public void setQuestionid(String questionid) {
        this.questionid = questionid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public float getPoints() {
        return points;
    }

    public void setPoints(float points) {
        this.points = points;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public List<QuestionOption> getOptions() {
        return options;
    }

    public void setOptions(List<QuestionOption> options) {
        this.options = options;
    }

    public String getLinkId() {
        return linkId;
    }

    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    public void StartDownload(Context context) {
        // The question row is saved first, whether or not the question has any files.
        DBDaoQuestionItem.instant(context).add(this);
        String fileUrl = getFileurl();
        // An empty or null fileurl skips the main file; for linkId c1, questionid q7 and filetype
        // .mp4 the stored name is c1q7.mp4.
        if (!TextUtils.isEmpty(fileUrl))
            FileInfo.addFileInfo(context, fileUrl, GetFileName(), getLinkId());
        List<QuestionOption> options = getOptions();
        if (options != null && options.size() > 0) {
            for (QuestionOption item : options) {
                // Only options flagged isimage == 1 get a file; their image URL is stored under
                // the name from GetOptionName.
                if (item.getIsimage() == 1) {
                    FileInfo.addFileInfo(context, item.getImage(), GetOptionName(item.getLabel()), getLinkId());
                }
            }
        }
    }

    public String GetFileName() {
        return getLinkId() + getQuestionid() + getFiletype();
    }

    /**
     * Example: linkId c1, questionid q7 and label A give c1q7A.jpg; a null part is concatenated as
     * the text null.
     */
    public String GetOptionName(String Lable) {
        return getLinkId() + getQuestionid() + Lable + ".jpg";
    }
}
