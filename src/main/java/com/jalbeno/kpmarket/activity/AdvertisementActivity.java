/*
 * Advertisement screen. onCreate inflates the layout, looks up the pager, dot row and button in
 * initViews, then requests the advertisement URL with an AdvertisementCallback that holds this
 * activity. showBanners reads homeData.data.bannerList, so homeData must be filled before it runs.
 * It sets the pager adapter and rebuilds one dot per banner; with more than one banner it also
 * registers the page listener and posts the first BannerHandler message. onPause clears that
 * handler's queue.
 */
package com.jalbeno.kpmarket.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalbeno.kpmarket.R;
import com.jalbeno.kpmarket.application.MyApp;
import com.jalbeno.kpmarket.bean.HomeBean;
import com.jalbeno.kpmarket.utils.URLUtil;
import com.jalbeno.kpmarket.utils.Util;
import com.jalbeno.kpmarket.utils.net.NetworkRequest;

import java.util.ArrayList;
import java.util.List;

public class AdvertisementActivity extends AppCompatActivity {
    ViewPager bannerPager;
    List<ImageView> indicatorViews=new ArrayList<>();//ViewPager下方的指示点
    private LinearLayout indicatorLayout;
    HomeBean homeData=new HomeBean();
    private BannerPageChangeListener pageChangeListener;//ViewPager监听器
    Handler autoScrollHandler = new BannerHandler(this);


    public  void loadAdvertisements(){
        String url = URLUtil.advertisement;
        NetworkRequest.send(MyApp.getMyContext(), url, new AdvertisementCallback(this));
    }
    /**
     * Must run after setContentView and before showBanners, which uses the views found here.
     */
    public void initViews() {
        bannerPager=(ViewPager)findViewById(R.id.viewpager_banners);
        ((Button) findViewById(R.id.button)).setOnClickListener(new AdButtonClickListener(this));
        //存放ViewPager下方的点
        indicatorLayout=(LinearLayout)findViewById(R.id.linearlayout_indicators);
        bannerPager.setOnTouchListener(new BannerTouchListener(this));

    }


    public void showBanners(){
            //设置ViewPager适配器
            BannerPagerAdapter bannerPagerAdapter=new BannerPagerAdapter(AdvertisementActivity.this,homeData.data.bannerList);
            bannerPager.setAdapter(bannerPagerAdapter);
            //设置ViewPager初始位置
        if (homeData.data.bannerList.size()>1){
            // ViewPager clamps this index to the adapter count minus one, so page 6000 is reached
            // only if BannerPagerAdapter reports more than 6000 pages.
            bannerPager.setCurrentItem(6000);
        }

            //清空所有ImageView
        if (!indicatorViews.isEmpty() || indicatorLayout.getChildCount()>0){
            indicatorViews.clear();
            indicatorLayout.removeAllViews();
        }
            //添加并将ImageView添加到ViewPager下方的LinearLayout中
             for (int i=0;i<homeData.data.bannerList.size();i++){
                ImageView imageView=new ImageView(MyApp.getMyContext());
                imageView.setImageResource(R.drawable.icon_today_cart_not_select);
                 LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
                         ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT
                 );
                 // Dot 0 keeps the not_select icon and no margin; each later dot gets the select
                 // icon and a left margin from Util.dp2px(10, ...). For example, 3 banners give 3
                 // dots with 2 gaps.
                 if (i>0) {
                     params.leftMargin = Util.dp2px(10, MyApp.getMyContext());
                     imageView.setImageResource(R.drawable.icon_today_cart_select);
                 }
                 imageView.setLayoutParams(params);
                 indicatorViews.add(imageView);
                 indicatorLayout.addView(imageView);
                //指示点布局通过imageView添加
             }
        //结束添加并设置指示点

        if (pageChangeListener==null){
            pageChangeListener=new BannerPageChangeListener(this);
        }

        if (homeData.data.bannerList.size()>1){
            bannerPager.addOnPageChangeListener(pageChangeListener);
        }


        //开启Handler
        if (homeData.data.bannerList.size()>1){
            // Posts an empty message with what 0, which BannerHandler receives after 3000 ms.
            autoScrollHandler.sendEmptyMessageDelayed(0,3000);//发送延迟消息
        }


    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertisement);
        initViews();
        loadAdvertisements();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true without calling super, so every key counts as handled and the default
        // handling, Back included, is skipped.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A null token removes every pending message; in this class only showBanners posts a new
        // one.
        autoScrollHandler.removeCallbacksAndMessages(null);

    }

}
