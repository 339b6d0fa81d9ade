/*
 * Converts between JSON text and flat string maps, and turns parameter maps into request bodies
 * and signature input. Parsing keeps only the first level: every value becomes a string, JSON null
 * becomes an empty string, and nested objects or arrays stay as JSON text. Writing turns every map
 * value into a JSON string. It also computes hex MD5 digests and sorts city lists.
 */
package com.lanlalor.goodlongota.exchange;

import com.lanlalor.goodlongota.bean.CityBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * 数据转换工具：JSON 与 HashMap 互转、请求参数拼接、签名。
 */
public class DataUtils {

    /**
     * 解析JSON数组，每个元素转为一个 HashMap 追加到 list 末尾（分页时逐页累加）。
     * 元素中嵌套的对象、数组保持为JSON文本，JSON null 转为空串。
     *
     * @param list 要追加的列表
     * @param json JSON数组文本
     */
    public static void parseList(ArrayList<HashMap<String, String>> list, String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            // Elements are added one at a time, so if a later element is not an object, the
            // earlier ones are already in the list when the JSONException is thrown.
            list.add(toMap(array.getJSONObject(i)));
        }
    }

    /**
     * 解析JSON对象的第一层为 HashMap，嵌套的对象、数组保持为JSON文本
     *
     * @param json JSON对象文本
     */
    public static HashMap<String, String> parseDatas(String json) throws JSONException {
        return toMap(new JSONObject(json));
    }

    private static HashMap<String, String> toMap(JSONObject object) {
        HashMap<String, String> map = new HashMap<String, String>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // For example, {"a":1,"b":null,"c":{"d":2}} maps to a="1", b="" and c="{"d":2}".
            map.put(key, object.isNull(key) ? "" : object.optString(key));
        }
        return map;
    }

    /**
     * HashMap 转为JSON对象文本（parseDatas 的逆操作）
     */
    public static String setMapToJson(HashMap<String, String> map) {
        return toJson(map).toString();
    }

    /**
     * 列表转为JSON数组文本，每个 HashMap 为一个对象
     */
    public static String setListToJson(ArrayList<HashMap<String, String>> list) {
        JSONArray array = new JSONArray();
        for (HashMap<String, String> map : list) {
            array.put(toJson(map));
        }
        return array.toString();
    }

    private static JSONObject toJson(HashMap<String, String> map) {
        JSONObject object = new JSONObject();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            try {
                // Every value is stored as a JSON string and null becomes an empty string, so a
                // number parsed as "1" is written back as the string "1", not as the number 1.
                object.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    /**
     * 参数拼成表单内容 k=v&k=v（UTF-8编码），用于 POST 提交
     */
    public static String setData(HashMap<String, String> map) {
        StringBuilder sb = new StringBuilder();
        if (map == null) {
            return "";
        }
        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (sb.length() > 0) {
                    sb.append("&");
                }
                // Keys and values are URL-encoded, with a space becoming +, so {a: "x y"} gives
                // a=x+y. Pairs follow the HashMap's iteration order.
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * 参数按键名排序后拼成 k=v&k=v（不编码），用于计算签名
     */
    public static String setDataToSort(HashMap<String, String> map) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap copy orders keys by case-sensitive String order, with uppercase before
        // lowercase. Values are not encoded, and a null value appears as the text null; for
        // example, {b:2, a:1} gives a=1&b=2.
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(map).entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return sb.toString();
    }

    /**
     * MD5摘要，返回32位小写十六进制
     *
     * @param s       原文
     * @param charset 编码，如 "utf-8"
     */
    public static String MD5Encoder(String s, String charset) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(s.getBytes(charset));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff turns the signed byte into 0 to 255, so -1 becomes 255 and
                // prints as ff. A one-digit value such as 10 (a) gets a leading 0, so each byte
                // gives two characters.
                String hex = Integer.toHexString(b & 0xff);
                if (hex.length() == 1) {
                    sb.append("0");
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as an unknown charset name or a null input, returns an empty
            // string instead of throwing.
            return "";
        }
    }

    /**
     * 城市按首字母排序，首字母相同的按全拼排序
     */
    public static void sortData(ArrayList<CityBean> list) {
        Collections.sort(list, new Comparator<CityBean>() {
            @Override
            public int compare(CityBean b1, CityBean b2) {
                int result = sortKey(b1.getArea_initial()).compareTo(sortKey(b2.getArea_initial()));
                if (result == 0) {
                    result = sortKey(b1.getArea_full_spelling()).compareTo(sortKey(b2.getArea_full_spelling()));
                }
                return result;
            }
        });
    }

    private static String sortKey(String s) {
        // Uppercasing makes the order ignore case, and a null spelling counts as an empty string,
        // which sorts before any letter.
        return s == null ? "" : s.toUpperCase();
    }
}
