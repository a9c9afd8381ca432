/*
 * Read-only result record: a result code, a star count and a float score, none of which any method
 * here changes.
 */
package com.allanor.nettrmp.android.model;

//通关考试结果实体
public class PointResult {
    private String resultid;
    private int result;         //0 未赋值 1通过 2不通过
    private int starnum;
    private float score;

    public String getResultid() {
        return resultid;
    }

    public int getResult() {
        return result;
    }

    public int getStarnum() {
        return starnum;
    }

    public float getScore() {
        return score;
    }
}
