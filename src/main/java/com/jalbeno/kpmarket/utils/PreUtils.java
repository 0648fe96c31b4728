/*
 * Reads and writes string entries in the private SharedPreferences file "Search_History". Every
 * method opens that same file by name, so data written by putString is seen by getString, getAll
 * and clearAll. Writes use apply(), which updates the in-memory copy at once and saves to disk in
 * the background.
 */
package com.jalbeno.kpmarket.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * 搜索历史的本地存储
 */
public class PreUtils {
    public static void putString(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences("Search_History",
                Context.MODE_PRIVATE);
        sp.edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        SharedPreferences sp = context.getSharedPreferences("Search_History",
                Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }

    public static HashMap<String,String> getAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences("Search_History",
                Context.MODE_PRIVATE);
        return (HashMap<String,String>) sp.getAll();
    }


    public static void clearAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences("Search_History",
                Context.MODE_PRIVATE);
        // 清空所有缓存
        sp.edit().clear().apply();
    }
}
