/*
 * Turns JSON text into objects of a given class with Gson; both methods do the same conversion and
 * differ only in return type.
 */
package com.jalbeno.kpmarket.utils.json;

import com.google.gson.Gson;

/**
 * Json解析
 */
public class JsonUtils {

    public static <T> T parseJson(String json, Class<T> clazz) {
        // A new Gson is built on every call; malformed JSON makes Gson throw a
        // JsonSyntaxException.
        return new Gson().fromJson(json, clazz);
    }

    /**
     * 解析含数组数据的返回，结果为clazz的对象
     */
    public static Object parseJsonArray(String json, Class<?> clazz) {
        // Returns Object, so callers must cast the result back to clazz.
        return new Gson().fromJson(json, clazz);
    }
}
