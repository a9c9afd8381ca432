/*
 * Survey option whose label, content, isedit and selectnum are read-only, while edittext and
 * iseditvisible can be changed by callers; nothing here ties iseditvisible to isedit.
 */
package com.allanor.nettrmp.android.model;

import java.io.Serializable;

public class SurveyQuestionOption implements Serializable{
    private String label;
    private String content;
    private int isedit;//0不能输入 1可以输入内容
    private String edittext;
    private int iseditvisible;
    private int selectnum;   //1 被选中， 0未被选中

    public int getSelectnum() {
        return selectnum;
    }

    public String getEdittext() {
        return edittext;
    }

    public void setEdittext(String edittext) {
        this.edittext = edittext;
    }

    /**
     * Stored as an int flag; no method here limits it to particular values.
     */
    public int getIseditvisible() {
        return iseditvisible;
    }

    public void setIseditvisible(int iseditvisible) {
        this.iseditvisible = iseditvisible;
    }


    public int getIsedit() {
        return isedit;
    }

    public String getLabel() {
        return label;
    }

    public String getContent() {
        return content;
    }


}
