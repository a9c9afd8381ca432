/*
 * Read-only detail record except for complement, which setComplement can overwrite; all has no
 * setter, and nothing here checks complement against all.
 */
package com.allanor.nettrmp.android.model;

//通关考试详情实体
public class PointTestDetail {
    private String infoid;
    private String name;
    private String coverurl;
    private String company;
    private int complement;
    private int all;

    public String getInfoid() {
        return infoid;
    }

    public String getName() {
        return name;
    }

    public String getCoverurl() {
        return coverurl;
    }

    public String getCompany() {
        return company;
    }

    public int getComplement() {
        return complement;
    }

    public void setComplement(int complement) {
        this.complement = complement;
    }

    public int getAll() {
        return all;
    }
}
