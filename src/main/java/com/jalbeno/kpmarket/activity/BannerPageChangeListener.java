/*
 * Keeps the indicator dots in step with the banner pager. On each page selection it maps the
 * unbounded pager position onto the dot list, then moves the highlight from the previously
 * selected dot to the current one.
 */
package com.jalbeno.kpmarket.activity;

import android.support.v4.view.ViewPager;

import com.jalbeno.kpmarket.R;

/**
 * 页面切换时更新指示点
 */
class BannerPageChangeListener implements ViewPager.OnPageChangeListener {
    private AdvertisementActivity activity;
    private int oldPosition = 0;

    BannerPageChangeListener(AdvertisementActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Pager positions run far past the number of dots. With 3 dots, position 7 maps to dot 1.
        int currentItemPos = position % activity.indicatorViews.size();
        //与showBanners一致：当前页的点为not_select，其余为select
        activity.indicatorViews.get(oldPosition).setImageResource(R.drawable.icon_today_cart_select);
        activity.indicatorViews.get(currentItemPos).setImageResource(R.drawable.icon_today_cart_not_select);
        oldPosition = currentItemPos;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
