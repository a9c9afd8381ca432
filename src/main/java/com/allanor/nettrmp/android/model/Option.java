/*
 * Read-only answer option of a legacy question; Question.fromOldType copies its four values into a
 * new QuestionOption field by field.
 */
package com.allanor.nettrmp.android.model;

import java.io.Serializable;

public class Option implements Serializable{
    private String label;
    private int isimage;
    private String image;
    private String content;

    public String getLabel() {
        return label;
    }

    public int getIsimage() {
        return isimage;
    }


    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }
}
