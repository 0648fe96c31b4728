/*
 * Volley callback for the advertisement request. A successful response is parsed into a HomeBean
 * and stored in the activity's homeData field, and then showBanners is called to render it. A
 * failed request is only logged.
 */
package com.jalbeno.kpmarket.activity;

import android.util.Log;

import com.android.volley.VolleyError;
import com.jalbeno.kpmarket.bean.HomeBean;
import com.jalbeno.kpmarket.utils.json.JsonUtils;
import com.jalbeno.kpmarket.utils.volley.VolleyListener;

/**
 * 广告数据返回后显示广告
 */
class AdvertisementCallback implements VolleyListener {
    private AdvertisementActivity activity;

    AdvertisementCallback(AdvertisementActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        Log.d("Error", "连接失败---");
    }

    @Override
    public void onResponse(String response) {
        activity.homeData = JsonUtils.parseJson(response, HomeBean.class);
        activity.showBanners();
    }
}
