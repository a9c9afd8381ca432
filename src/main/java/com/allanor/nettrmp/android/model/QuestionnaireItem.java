/*
 * Read-only survey list entry: surveyid identifies the survey, and the other fields are text
 * values plus the int type and join codes; no method here changes any field.
 */
package com.allanor.nettrmp.android.model;

public class QuestionnaireItem {
    private String surveyid;
    private String surveyname;
    private String companyname;
    private String author;
    private int type;
    private String indate;
    private int join;

    public String getSurveyid() {
        return surveyid;
    }

    public String getSurveyname() {
        return surveyname;
    }

    public String getCompanyname() {
        return companyname;
    }

    public String getAuthor() {
        return author;
    }

    public int getType() {
        return type;
    }

    public String getIndate() {
        return indate;
    }

    public int getJoin() {
        return join;
    }
}
