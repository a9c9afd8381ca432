/*
 * Level record holding an id, a name, a pass threshold and a replaceable list of PointContent.
 */
package com.allanor.nettrmp.android.model;

import java.util.ArrayList;

//通关考试关卡实体
public class PointLevel {
    private String levelid;             //通关考试ID
    private String name;                //通关考试名称
    private int passstarnum;            //使用此基本星数过关
    private ArrayList<PointContent> content;    //关卡内容

    public String getLevelid() {
        return levelid;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it show up in this object.
     */
    public ArrayList<PointContent> getContent() {
        return content;
    }

    /**
     * Keeps the given reference rather than a copy; null is accepted.
     */
    public void setContent(ArrayList<PointContent> content) {
        this.content = content;
    }

    public int getPassstarnum() {
        return passstarnum;
    }
}
