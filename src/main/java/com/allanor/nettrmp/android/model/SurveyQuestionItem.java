/*
 * Survey question whose id, text, type and options are read-only here, while myanswer, editcontent
 * and islastone can be set by callers.
 */
package com.allanor.nettrmp.android.model;

import java.io.Serializable;
import java.util.List;

public class SurveyQuestionItem implements Serializable{
    private String questionid;
    private String content;
    private int type;   //0:单选 1:多选 2:问答
    private List<SurveyQuestionOption> options;
    private  String myanswer;
    private String editcontent;
    private boolean islastone;


    public String getQuestionid() {
        return questionid;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns the stored list itself, so option changes such as setEdittext are visible through
     * this question.
     */
    public List<SurveyQuestionOption> getOptions() {
        return options;
    }

    public String getMyanswer() {
        return myanswer;
    }

    public void setMyanswer(String myanswer) {
        this.myanswer = myanswer;
    }

    public String getEditcontent() {
        return editcontent;
    }

    public void setEditcontent(String editcontent) {
        this.editcontent = editcontent;
    }

    public boolean isIslastone() {
        return islastone;
    }

    public void setIslastone(boolean islastone) {
        this.islastone = islastone;
    }
}
