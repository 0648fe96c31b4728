/*
 * Shows a single banner image, taken from either a drawable resource id or an image URL that must
 * be set before the view is created. onCreateView loads it with Glide into the item layout's
 * ImageView and shows a default picture until it arrives.
 */
package com.jalbeno.kpmarket.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalbeno.kpmarket.R;
import com.jalbeno.kpmarket.application.MyApp;

public class BannerItemFragment extends Fragment implements View.OnClickListener {

    private ImageView mImageView;
    private String mImgUrls;
    private int image;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View bannerView = inflater.inflate(R.layout.item_fragment_banner, container, false);
        mImageView = (ImageView) bannerView.findViewById(R.id.iv_banner_item);
        // A non-zero resource id wins over the URL: setBannerList(0) leaves image at 0, so the URL
        // is loaded instead, and the Object cast lets both kinds share one load call.
        Glide.with(MyApp.getMyContext())
                .load(image != 0 ? (Object) image : mImgUrls)
                .placeholder(R.drawable.img_detail_default)
                .into(mImageView);
        return bannerView;
    }

    public void setBannerList(String img_urls) {
        this.mImgUrls = img_urls;
    }

    public void setBannerList(int image) {
        this.image = image;
    }

    @Override
    public void onClick(View v) {

    }
}
