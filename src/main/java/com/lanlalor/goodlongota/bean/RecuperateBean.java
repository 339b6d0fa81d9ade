package com.lanlalor.goodlongota.bean;

import java.util.ArrayList;

/**
 * 首页疗养院（HTTP_HOME 的 recuperateList），由 JsonUitl.stringToList 按字段名填充，
 * 字段名即 JSON 键名。
 */
public class RecuperateBean {
    private String id;
    private String logo;        // 疗养院 logo
    private String shortName;   // 简称
    private ArrayList<ActivityBean> activityList;   // 该疗养院的活动

    public String getId() {
        return id;
    }

    public String getLogo() {
        return logo;
    }

    public String getShortName() {
        return shortName;
    }

    public ArrayList<ActivityBean> getActivityList() {
        return activityList;
    }
}
