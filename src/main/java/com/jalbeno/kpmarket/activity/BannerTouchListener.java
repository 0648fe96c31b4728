/*
 * Pauses the banner auto-scroll while the user touches the pager. DOWN and MOVE clear every
 * pending autoScrollHandler message, and UP posts message 0 again after 3000 ms to resume
 * scrolling.
 */
package com.jalbeno.kpmarket.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * 广告栏滑动时暂停自动轮播，松开三秒后继续
 */
class BannerTouchListener implements View.OnTouchListener {
    private AdvertisementActivity activity;

    BannerTouchListener(AdvertisementActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //移除所有的消息
                activity.autoScrollHandler.removeCallbacksAndMessages(null);
                break;
            case MotionEvent.ACTION_UP:
                //继续发送消息，三秒后自动切换广告
                activity.autoScrollHandler.sendEmptyMessageDelayed(0, 3000);
                break;
            case MotionEvent.ACTION_MOVE:
                activity.autoScrollHandler.removeCallbacksAndMessages(null);
                break;
        }
        // Returning false leaves the event unconsumed, so the pager still receives it and handles
        // the swipe itself.
        return false;
    }
}
