/*
 * Checks JSON text for emptiness and maps JSON text onto entity classes through one shared Gson
 * instance, which matches fields by name.
 */
package com.lanlalor.goodlongota.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON 工具：判空，JSON 转实体（Gson按字段名映射）。
 */
public class JsonUitl {
    private static final Gson gson = new Gson();

    /**
     * 是否为空：null、空串、"null"、"[]"、"{}"
     */
    public static boolean isNull(String json) {
        if (json == null) {
            return true;
        }
        String s = json.trim();
        // Only surrounding whitespace is trimmed, so " [] " counts as empty but "[ ]" does not.
        return s.length() == 0 || s.equals("null") || s.equals("[]") || s.equals("{}");
    }

    /**
     * JSON数组文本转为实体列表
     *
     * @param json JSON数组文本
     * @param cls  实体类
     */
    public static <T> List<T> stringToList(String json, Class<T> cls) {
        List<T> list = new ArrayList<T>();
        // Text that is not a JSON array fails here with an exception from getAsJsonArray instead
        // of giving an empty list.
        JsonArray array = JsonParser.parseString(json).getAsJsonArray();
        for (JsonElement element : array) {
            list.add(gson.fromJson(element, cls));
        }
        return list;
    }

    /**
     * JSON对象文本转为实体
     *
     * @param json JSON对象文本
     * @param cls  实体类
     */
    public static <T> T stringToObject(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }
}
