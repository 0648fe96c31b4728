/*
 * Handles the skip button on the advertisement screen: it opens MainActivity and then finishes the
 * advertisement activity, so pressing back does not return to the ad.
 */
package com.jalbeno.kpmarket.activity;

import android.content.Intent;
import android.view.View;

/**
 * 跳过广告：进入主页面
 */
class AdButtonClickListener implements View.OnClickListener {
    private AdvertisementActivity activity;

    AdButtonClickListener(AdvertisementActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
