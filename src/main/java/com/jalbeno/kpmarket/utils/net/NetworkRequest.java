/*
 * Gives the app two entry points for network requests, passing each straight to the volley
 * HttpUtils.
 */
package com.jalbeno.kpmarket.utils.net;

import android.content.Context;

import com.jalbeno.kpmarket.utils.volley.HttpUtils;
import com.jalbeno.kpmarket.utils.volley.VolleyListener;

import java.util.Map;

/**
 * 网络请求：GET 与带参数的 POST，交给 volley 的 HttpUtils
 */
public class NetworkRequest {

    public static void send(Context context, String url, VolleyListener listener) {
        // The listener receives both the success body and any error.
        HttpUtils.getVolley(context, url, listener);
    }

    public static void sendWithParams(Context context, String url, Map<String, String> params, VolleyListener listener) {
        // The params are sent as the POST form body; they are not appended to the URL.
        HttpUtils.postVolley(context, url, params, listener);
    }
}
