/*
 * Answer record for one question, serialized into TKProgress's JSON; isselect carries "1" or "2"
 * as text, and score is either the question's full points or 0.
 */
package com.allanor.nettrmp.android.model;

public class TKQuestion {
    private String questionid;
    private String isselect;
    private String answer;
    private float score;


    public TKQuestion(String questionid, String isselect, String answer, float score) {
        this.questionid = questionid;
        this.isselect = isselect;
        this.answer = answer;
        this.score = score;
    }
}
