/*
 * Stand-in for the JPush SDK (cn.jpush.android.api.JPushInterface), which no package registry serves.
 * Only the alias calls the app makes are kept; they do nothing, as no push connection is made.
 */
package cn.jpush.android.api;

import android.content.Context;

/**
 * 极光推送接口的替身：别名调用不做任何事。
 */
public class JPushInterface {

    /**
     * 设置别名
     *
     * @param context  上下文
     * @param sequence 请求序号
     * @param alias    别名
     */
    public static void setAlias(Context context, int sequence, String alias) {
    }

    /**
     * 删除别名
     *
     * @param context  上下文
     * @param sequence 请求序号
     */
    public static void deleteAlias(Context context, int sequence) {
    }
}
