/*
 * Supplies the pages for the advertisement screen's banner pager. getCount reports
 * Integer.MAX_VALUE so the pager can keep scrolling forward, and each position is folded back onto
 * bannerList with a modulo. Each page inflates an image view and loads the banner's src into it
 * with Glide. A click opens DetailActivity for a product banner or WebViewActivity for a link
 * banner.
 */
package com.jalbeno.kpmarket.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalbeno.kpmarket.R;
import com.jalbeno.kpmarket.application.MyApp;
import com.jalbeno.kpmarket.bean.HomeBean;
import com.jalbeno.kpmarket.bean.ProductInfo;

import java.util.ArrayList;

/**
 * 广告页ViewPager适配器，无限循环
 */
class BannerPagerAdapter extends PagerAdapter {
    private AdvertisementActivity activity;
    private ArrayList<HomeBean.Banner> bannerList;

    BannerPagerAdapter(AdvertisementActivity activity, ArrayList<HomeBean.Banner> bannerList) {
        this.activity = activity;
        this.bannerList = bannerList;
    }

    @Override
    public int getCount() {
        // The page count is effectively endless. Real data is read with position %
        // bannerList.size(), so bannerList must hold at least one banner before any page is
        // created.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View view = View.inflate(MyApp.getMyContext(), R.layout.item_fragment_banner, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_banner_item);

        //将网络获取的图片设置给pager容器
        Glide.with(MyApp.getMyContext())
                .load(bannerList.get(position % bannerList.size()).src)
                .placeholder(R.drawable.img_banner_default)
                .into(imageView);
        //设置点击事件
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // productId is checked first: a banner with both a productId and a url opens the
                // product detail, and a banner with neither does nothing when clicked.
                if (bannerList.get(position % bannerList.size()).productId != null) {
                    ProductInfo productInfo = new ProductInfo();
                    productInfo.id = bannerList.get(position % bannerList.size()).productId;
                    Intent intent = new Intent(MyApp.getMyContext(), DetailActivity.class);
                    intent.putExtra("to_detail", productInfo);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } else if (bannerList.get(position % bannerList.size()).url != null) {
                    Intent intent = new Intent(MyApp.getMyContext(), WebViewActivity.class);
                    intent.putExtra("url", bannerList.get(position % bannerList.size()).url);
                    activity.startActivity(intent);
                }
            }   //点击图片打开商品详情或链接
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem returned; isViewFromObject matches pages to their
        // keys by identity.
        container.removeView((View) object);
    }
}
