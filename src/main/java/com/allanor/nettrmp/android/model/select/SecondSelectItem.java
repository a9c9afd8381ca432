/*
 * Middle level of a selection tree that holds third-level items as children; its protected no-arg
 * constructor leaves id and name null.
 */
package com.allanor.nettrmp.android.model.select;

import java.util.List;

public class SecondSelectItem extends SelectItem {

    private List<ThirdSelectItem> children;

    public List<ThirdSelectItem> getChildren() {
        return children;
    }

    public void setChildren(List<ThirdSelectItem> children) {
        this.children = children;
    }

    protected SecondSelectItem() {
        super(null, null);
    }
}
