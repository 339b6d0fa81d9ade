package com.teltetra.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存储工具。
 */
public class SharedPreferenceUtils {
    private static SharedPreferenceUtils instance;

    public static synchronized SharedPreferenceUtils getInstance() {
        if (instance == null) {
            instance = new SharedPreferenceUtils();
        }
        return instance;
    }

    /**
     * 保存 long 数据
     *
     * @param context  上下文
     * @param fileName 文件名
     * @param key      键
     * @param value    值
     */
    public void put(Context context, String fileName, String key, long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.apply();
    }
}
