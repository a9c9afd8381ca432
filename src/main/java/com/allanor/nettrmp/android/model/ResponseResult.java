/*
 * Read-only reply holding a result code, a float score and a checkid string.
 */
package com.allanor.nettrmp.android.model;

public class ResponseResult {
    private int result;
    private float score;
    private String checkid;

    public String getCheckid() {
        return checkid;
    }

    public float getScore() {
        return score;
    }

    public int getResult() {
        return result;
    }
}
