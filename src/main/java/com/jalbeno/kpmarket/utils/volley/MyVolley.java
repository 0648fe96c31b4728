/*
 * Lazily creates one shared Volley RequestQueue and an ImageLoader built on it, both held in
 * static fields. getRequestQueue creates both on first call. getImageLoader throws
 * IllegalStateException until that has happened. The bitmap cache is assigned only in the
 * constructor, and init passes whatever cache is set at that moment to the ImageLoader.
 */
package com.jalbeno.kpmarket.utils.volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class MyVolley {

    private static RequestQueue mRequestQueue;
    private static ImageLoader mImageLoader;
    // 图片缓存
    private static BitmapCache mbitmapcCache;

    public MyVolley() {
        mbitmapcCache = new BitmapCache();
    }

    /**
     * 初始化
     *
     * @param context
     */
    static void init(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
        mImageLoader = new ImageLoader(mRequestQueue, mbitmapcCache);
    }

    /**
     * 返回RequestQueue
     */
    public static RequestQueue getRequestQueue(Context context) {
        if (mRequestQueue == null) {
            init(context);
        }

        return mRequestQueue;
    }

    public static ImageLoader getImageLoader() {
        if (mRequestQueue != null) {
            return mImageLoader;
        } else {
            throw new IllegalStateException("ImageLoader 没有实例化");
        }
    }

}
