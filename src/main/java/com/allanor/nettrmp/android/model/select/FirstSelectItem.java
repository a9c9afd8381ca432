/*
 * Selection item that adds classification text and an int field with only a getter; its protected
 * constructor leaves id and name null.
 */
package com.allanor.nettrmp.android.model.select;

public class FirstSelectItem extends SelectItem {

    private String classifycontent;
    private int iscompany;

    public String getClassifycontent() {
        return classifycontent;
    }

    public void setClassifycontent(String classifycontent) {
        this.classifycontent = classifycontent;
    }

    public int getIscompany() {
        return iscompany;
    }

    protected FirstSelectItem() {
        super(null, null);
    }
}
