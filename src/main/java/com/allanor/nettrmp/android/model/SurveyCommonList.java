/*
 * Generic wrapper exposing a single list through getQuestionlist; no method here sets it.
 */
package com.allanor.nettrmp.android.model;

import java.io.Serializable;
import java.util.List;

public class SurveyCommonList<T> implements Serializable{
    private List<T> questionlist;

    public List<T> getQuestionlist() {
        return questionlist;
    }
}
