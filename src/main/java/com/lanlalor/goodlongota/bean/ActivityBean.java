/*
 * Read-only holder for one activity's id, name, picture and price, all kept as strings. With no
 * setters or constructor arguments, values arrive only by filling the fields by name.
 */
package com.lanlalor.goodlongota.bean;

/**
 * 首页疗养院下的活动（RecuperateBean.activityList 的元素），由 JsonUitl 按字段名填充，
 * 字段名即 JSON 键名。
 */
public class ActivityBean {
    private String id;
    private String activityName;   // 活动名称
    private String activityPic;    // 活动图片
    private String activityPrice;  // 活动价格

    public String getId() {
        return id;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getActivityPic() {
        return activityPic;
    }

    public String getActivityPrice() {
        return activityPrice;
    }
}
