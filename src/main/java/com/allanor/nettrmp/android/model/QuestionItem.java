/*
 * Read-only legacy question consumed by Question.fromOldType; it keeps points as a String and
 * options as Option objects, and no method here assigns any field.
 */
package com.allanor.nettrmp.android.model;

import java.io.Serializable;
import java.util.List;

public class QuestionItem implements Serializable{
    private String questionid;
    private String title;
    /**
     * Kept as text; Question.fromOldType parses it with Float.parseFloat, so it must hold a valid
     * number by then.
     */
    private String points;
    private String filetype;
    private String fileurl;
    private int type;//题型 1单选 2多选 3判断 4填空
    private String answer;
    private List<Option> options;
    private String myanswer;//用户答案
    private String parentid;
    private boolean islastone;

    public boolean isIslastone() {
        return islastone;
    }

    public String getMyanswer() {
        return myanswer;
    }

    public String getParentid() {
        return parentid;
    }


    public String getQuestionid() {
        return questionid;
    }

    public String getTitle() {
        return title;
    }

    public String getPoints() {
        return points;
    }

    public String getFiletype() {
        return filetype;
    }

    public String getFileurl() {
        return fileurl;
    }

    public int getType() {
        return type;
    }

    public String getAnswer() {
        return answer;
    }

    public List<Option> getOptions() {
        return options;
    }
}
