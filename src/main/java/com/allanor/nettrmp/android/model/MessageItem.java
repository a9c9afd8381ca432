/*
 * Read-only message record: no method here assigns its fields, so they keep Java defaults (null,
 * 0) unless something fills them reflectively.
 */
package com.allanor.nettrmp.android.model;

public class MessageItem {
    private String messageid;
    private String content;
    private String author;
    private String publishtime;
    private int type;   //0：文本 1：图片

    public String getMessageid() {
        return messageid;
    }

    public String getContent() {
        return content;
    }

    public String getAuthor() {
        return author;
    }

    public String getPublishtime() {
        return publishtime;
    }

    public int getType() {
        return type;
    }
}
