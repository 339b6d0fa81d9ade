/*
 * Wraps android.util.Log for debug, info and error output. All three are gated by the mutable
 * static DEBUG flag, so logging can be switched off at run time.
 */
package com.teltetra.utils;

import android.util.Log;

/**
 * 日志工具，DEBUG 为 false 时不输出。
 */
public class LogUtil {
    /** 是否输出日志 */
    public static boolean DEBUG = true;

    public static void d(String tag, String msg) {
        if (DEBUG) {
            // String.valueOf passes a null message as the text "null" instead of null.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
