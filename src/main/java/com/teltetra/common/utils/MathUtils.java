/*
 * Formats number strings for display, by rounding to two places or by trimming trailing zeros.
 */
package com.teltetra.common.utils;

import java.math.BigDecimal;

/**
 * 金额、积分等数字的格式化。
 */
public class MathUtils {

    /**
     * 四舍五入保留两位小数，如 "3.456" → "3.46"，"5" → "5.00"；不是数字时返回 "0.00"
     */
    public static String reserved2Decimals(String str) {
        try {
            // BigDecimal keeps the decimal digits exact, so "2.675" rounds half up to "2.68". A
            // null input, non-numeric text or blank text is caught and gives "0.00".
            return new BigDecimal(str.trim()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
        } catch (Exception e) {
            return "0.00";
        }
    }

    /**
     * 去掉小数末尾的0和小数点，如 "45.00" → "45"，"45.50" → "45.5"
     */
    public static String subZeroAndDot(String str) {
        if (str == null) {
            return "";
        }
        // Only strings with a dot after the first character are trimmed, so "100" keeps its zeros
        // and ".50" is unchanged.
        if (str.indexOf(".") > 0) {
            str = str.replaceAll("0+$", "");
            str = str.replaceAll("[.]$", "");
        }
        return str;
    }
}
