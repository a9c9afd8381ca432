/*
 * Holds one study session of a question bank: its id, the formatted start and end times and the
 * answered questions.
 */
package com.allanor.nettrmp.android.model;

import com.allanor.nettrmp.android.util.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class TKProgress {
    private String tkid;
    private String begintime;
    private String endtime;
    private List<TKQuestion> question;

    /**
     * The question list is exposed only as JSON text; getQuestionstr and setQuestionstr convert it
     * through the same GsonUtil instance, so a string from one can be read back by the other.
     */
    public String getQuestionstr() {
        return GsonUtil.instance().toJson(question);
    }

    public void setQuestionstr(String questionstr) {
        this.question = GsonUtil.instance().fromJson(questionstr,
                new TypeToken<List<TKQuestion>>() {
                }.getType());
    }

    public String getTkid() {
        return tkid;
    }

    public void setTkid(String tkid) {
        this.tkid = tkid;
    }

    public String getBegintime() {
        return begintime;
    }

    public void setBegintime(String begintime) {
        this.begintime = begintime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }
}
