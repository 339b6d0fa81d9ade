/*
 * Stand-in for the JPush SDK (cn.jpush.android.api.JPushInterface), which no package registry serves.
 * Only the alias calls the app makes are kept: the alias is held in memory. No push connection is made.
 */
package cn.jpush.android.api;

import android.content.Context;

/**
 * 极光推送接口的替身：只保存别名。
 */
public class JPushInterface {
    private static String alias = "";

    /**
     * 设置别名
     *
     * @param context  上下文
     * @param sequence 请求序号
     * @param alias    别名
     */
    public static synchronized void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias == null ? "" : alias;
    }

    /**
     * 删除别名
     *
     * @param context  上下文
     * @param sequence 请求序号
     */
    public static synchronized void deleteAlias(Context context, int sequence) {
        alias = "";
    }
}
