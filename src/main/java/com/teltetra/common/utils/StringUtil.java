package com.teltetra.common.utils;

/**
 * 字符串工具，转换失败时返回0。
 */
public class StringUtil {

    /**
     * 是否为空（null、空串或只有空白）
     */
    public static boolean isNull(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * 字符串转int，如 "3"、"3.0"；失败返回0
     */
    public static int stringToInt(String str) {
        if (isNull(str)) {
            return 0;
        }
        try {
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return (int) stringToDouble(str);
        }
    }

    /**
     * 字符串转float；失败返回0
     */
    public static float stringToFloat(String str) {
        return (float) stringToDouble(str);
    }

    /**
     * 字符串转double；失败返回0
     */
    public static double stringToDouble(String str) {
        if (isNull(str)) {
            return 0;
        }
        try {
            return Double.parseDouble(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
