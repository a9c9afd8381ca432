/*
 * Read-only app version data: a numeric version for comparison, its display text and the app URL.
 */
package com.allanor.nettrmp.android.model;

public class VersionInfo {
    private int newversion;
    private String showversion;
    private String appurl;

    public int getNewversion() {
        return newversion;
    }

    public String getShowversion() {
        return showversion;
    }

    public String getAppurl() {
        return appurl;
    }
}
