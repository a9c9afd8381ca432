/*
 * Read-only survey summary with a name, an introduction and two int flags, canread and join, that
 * no method here changes.
 */
package com.allanor.nettrmp.android.model;

public class QuestionnaireDetail {
    private String surveyname;
    private String introduction;
    private int canread;
    private int join;


    public String getSurveyname() {
        return surveyname;
    }

    public String getIntroduction() {
        return introduction;
    }

    public int getCanread() {
        return canread;
    }

    public int getJoin() {
        return join;
    }
}
