/*
 * Wraps volley string requests: POST with form params, GET with a plain URL, and GET with params
 * added as a query string; every request is queued on the queue from MyVolley.getRequestQueue.
 */
package com.jalbeno.kpmarket.utils.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * volley网络请求：POST表单参数，GET查询参数，返回字符串
 */
public class HttpUtils {

    public static void postVolley(Context context, String url, final Map<String, String> params, VolleyListener listener) {
        // The one listener is passed as both the success and the error listener, so it must handle
        // both cases.
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, listener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the body and form-encodes the map; if the
                // map is null, no body is sent.
                return params;
            }
        };
        MyVolley.getRequestQueue(context).add(request);
    }

    public static void getVolley(Context context, String url, VolleyListener listener) {
        StringRequest request = new StringRequest(Request.Method.GET, url, listener, listener);
        MyVolley.getRequestQueue(context).add(request);
    }

    /**
     * With url "a?x=1" and params {y: "2 3"} the result is "a?x=1&y=2+3".
     */
    public static void getVolley(Context context, String url, Map<String, String> params, VolleyListener listener) {
        StringBuilder sb = new StringBuilder(url);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The first pair gets '?' unless the URL already has one; every later pair gets '&'.
            sb.append(sb.indexOf("?") < 0 ? '?' : '&');
            try {
                // String.valueOf turns a null value into the text "null" rather than throwing.
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        getVolley(context, sb.toString(), listener);
    }
}
