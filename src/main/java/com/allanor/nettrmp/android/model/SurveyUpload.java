/*
 * One answer record: questionid and answer are fixed by the constructor, and editcontent stays
 * null unless setEditcontent is called.
 */
package com.allanor.nettrmp.android.model;

import java.io.Serializable;

public class SurveyUpload implements Serializable{
    private String questionid;
    private String answer;
    private String editcontent;


    public SurveyUpload(String questionid, String answer) {
        this.questionid = questionid;
        this.answer = answer;
    }

    public void setEditcontent(String editcontent) {
        this.editcontent = editcontent;
    }
}
