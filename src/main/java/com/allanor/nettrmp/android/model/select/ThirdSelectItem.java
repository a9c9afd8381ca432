/*
 * Leaf of the selection tree: an id and name from its constructor, plus a checked flag that starts
 * false.
 */
package com.allanor.nettrmp.android.model.select;

public class ThirdSelectItem extends SelectItem {

    public ThirdSelectItem(String classifyid, String classifyname) {
        super(classifyid, classifyname);
    }

    boolean ischecked;

    public boolean isIschecked() {
        return ischecked;
    }

    public void setIschecked(boolean ischecked) {
        this.ischecked = ischecked;
    }
}
