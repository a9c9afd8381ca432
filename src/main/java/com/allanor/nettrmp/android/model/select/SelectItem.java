/*
 * Base of the selection tree: an id and a display name, set only through the constructor and read
 * through getters, which subclasses extend.
 */
package com.allanor.nettrmp.android.model.select;

public class SelectItem {

    public SelectItem(String classifyid, String classifyname) {
        super();
        this.classifyid = classifyid;
        this.classifyname = classifyname;
    }

    private String classifyid;
    private String classifyname;

    public String getClassifyid() {
        return classifyid;
    }

    public String getClassifyname() {
        return classifyname;
    }
}
