/*
 * Holds the text of a single notice attached to a task, read-only.
 */
package com.allanor.nettrmp.android.model;

import java.io.Serializable;

public class TaskNotice implements Serializable {
    private String noticedetail;

    public String getNoticedetail() {
        return noticedetail;
    }
}
