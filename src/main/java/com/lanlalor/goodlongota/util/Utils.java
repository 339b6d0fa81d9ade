/*
 * Collects small helpers: relative time labels for timestamps, masking of phone numbers, and the
 * app's version code and name. The version helpers fall back to 0 and an empty string when package
 * info cannot be found.
 */
package com.lanlalor.goodlongota.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.teltetra.common.utils.DateUtils;

import java.util.Date;

/**
 * 常用工具。
 */
public class Utils {

    /**
     * 时间转为相对当前的提示：刚刚、N分钟前、N小时前、N天前，超过30天显示日期 yyyy-MM-dd
     *
     * @param time 格式 yyyy-MM-dd HH:mm:ss
     */
    public static String dateDiffNotice(String time) {
        Date date = DateUtils.dateStringToDate(time);
        // diff is in whole seconds, and each branch divides with truncation. For example, 3 hours
        // 20 minutes ago is 12000 s and shows 3小时前, while a future time gives a negative diff and
        // shows 刚刚.
        long diff = (System.currentTimeMillis() - date.getTime()) / 1000;
        if (diff < 60) {
            return "刚刚";
        } else if (diff < 60 * 60) {
            return diff / 60 + "分钟前";
        } else if (diff < 24 * 60 * 60) {
            return diff / (60 * 60) + "小时前";
        } else if (diff < 30L * 24 * 60 * 60) {
            return diff / (24 * 60 * 60) + "天前";
        }
        return DateUtils.dateToString(date, "yyyy-MM-dd");
    }

    /**
     * 手机号中间四位显示为*，如 13812345678 → 138****5678
     */
    public static String dosubtext(String phone) {
        // Needs at least 7 characters; the first three characters and everything from index 7 on
        // are kept.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * 应用版本号
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * 应用版本名称
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
