/*
 * Read-only level-content record whose only mutable value is ispass, set through setIspass; ispass
 * is stored separately from complete, and nothing here keeps the two in step.
 */
package com.allanor.nettrmp.android.model;

//通关考试关卡实体
public class PointContent {
    private String contentid;           //通关考试内容ID
    private int heightstarnum;          //最高得星数
    private int complete;               //是否完成 0：未完成 1：完成
    private boolean ispass;

    public String getContentid() {
        return contentid;
    }

    public int getHeightstarnum() {
        return heightstarnum;
    }

    public int getComplete() {
        return complete;
    }

    public boolean ispass() {
        return ispass;
    }

    public void setIspass(boolean ispass) {
        this.ispass = ispass;
    }
}
