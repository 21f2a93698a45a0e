/*
 * Converts between JSON and objects with one Gson instance shared by every call.
 */
package com.pelneno.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

/**
 * JSON 与对象互转
 */
public class JsonUtil {

    private static final Gson gson = new Gson();

    /** 输入为空或不是合法 JSON 时返回 null */
    public static <T> T fromJson(String json, Class<T> clazz) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    /** type 为 List 类型，返回 ArrayList */
    public static List<?> getList(String json, Type type) {
        // Parse errors from Gson reach the caller here; type is usually built with Gson's
        // TypeToken for a List.
        return gson.fromJson(json, type);
    }

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }
}
