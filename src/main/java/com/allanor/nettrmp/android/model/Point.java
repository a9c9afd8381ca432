/*
 * Holds four values fixed by its constructor; it declares no getters or setters, so nothing shown
 * reads them back.
 */
package com.allanor.nettrmp.android.model;

//点赞实体
public class Point {
    private String said;
    private String teacherid;
    private int point;
    private String contant;

    public Point(String said, String teacherid, int point, String contant) {
        this.said = said;
        this.teacherid = teacherid;
        this.point = point;
        this.contant = contant;
    }
}
