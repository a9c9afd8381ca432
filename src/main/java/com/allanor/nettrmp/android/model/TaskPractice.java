/*
 * One type serves both practice and exam entries; each getter returns the practice field when it
 * is set, otherwise the exam field.
 */
package com.allanor.nettrmp.android.model;

import java.io.Serializable;

public class TaskPractice implements Serializable {
    private String practiceid;
    private String practicename;

    private String examid;
    private String examname;

    public String getRealName() {
        return (practicename != null) ? practicename : examname;
    }

    public String getRealId() {
        return (practiceid != null) ? practiceid : examid;
    }

}
