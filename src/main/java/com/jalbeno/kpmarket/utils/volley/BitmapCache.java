/*
 * Keeps decoded bitmaps in memory for volley's ImageLoader, keyed by URL, evicting the least
 * recently used once the total passes 10 MB.
 */
package com.jalbeno.kpmarket.utils.volley;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * 图片内存缓存
 */
public class BitmapCache implements ImageLoader.ImageCache {

    private LruCache<String, Bitmap> mCache;

    public BitmapCache() {
        // The cap is in bytes, since sizeOf below measures each entry in bytes rather than
        // counting entries.
        int maxSize = 10 * 1024 * 1024;
        mCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // A 100 x 100 ARGB_8888 bitmap has 400 bytes per row, so it counts 400 x 100 =
                // 40000 bytes toward the cap.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    @Override
    public Bitmap getBitmap(String url) {
        return mCache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        mCache.put(url, bitmap);
    }
}
