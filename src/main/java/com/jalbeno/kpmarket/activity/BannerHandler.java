/*
 * Drives the banner auto-scroll. Each message 0 moves bannerPager forward by one page and posts
 * the next message 0 after 3000 ms, so the loop keeps running until its messages are removed.
 */
package com.jalbeno.kpmarket.activity;

import android.os.Handler;
import android.os.Message;

/**
 * 广告轮播：每三秒切换到下一张
 */
class BannerHandler extends Handler {
    private AdvertisementActivity activity;

    BannerHandler(AdvertisementActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                activity.bannerPager.setCurrentItem(activity.bannerPager.getCurrentItem() + 1);
                sendEmptyMessageDelayed(0, 3000);
                break;
        }
    }
}
