/*
 * Pairs an id with a display name for one entry of a choice list; only the name can be read back.
 */
package com.lanlalor.goodlongota.bean;

/**
 * 选择列表的一项（ChooseTypeDialog / SortPopupWindow）
 */
public class TypeBean {
    private String id;
    private String name;

    public TypeBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
