/*
 * Swipeable list of followed stores, built on SwipeLayoutAdapter, which fills each row through
 * setContentView and setActionView. The content side shows the store's avatar, name and follower
 * count, and a click opens BrandShopActivity with the storeId. The action button posts the store
 * id, user name and token to the storeCancel URL. It then removes the row from the list right
 * away, without waiting for the response.
 */
package com.jalbeno.kpmarket.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.jalbeno.kpmarket.R;
import com.jalbeno.kpmarket.activity.BrandShopActivity;
import com.jalbeno.kpmarket.application.MyApp;
import com.jalbeno.kpmarket.bean.StoreCollectBean;
import com.jalbeno.kpmarket.utils.URLUtil;
import com.jalbeno.kpmarket.utils.swipe.SwipeLayoutAdapter;
import com.jalbeno.kpmarket.utils.volley.HttpUtils;
import com.jalbeno.kpmarket.utils.volley.VolleyListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用途: 店铺关注的Adapter
 */

public class StoreAttentsAdapter extends SwipeLayoutAdapter<StoreCollectBean> {
  private Context context;
  /**
   * Holds the same list reference that was handed to the superclass constructor. Rows are read
   * from it, and removed from it, directly.
   */
  private List<StoreCollectBean> list;

  public StoreAttentsAdapter(Context context, int contentViewResourceId,
                             int actionViewResourceId, List<StoreCollectBean> objects) {
    super(context, contentViewResourceId, actionViewResourceId, objects);
    this.context = context;
    this.list = objects;
  }

  @Override
  public void setContentView(View contentView, final int position,
                             HorizontalScrollView parent) {
    ImageView item_store_avatar = (ImageView) contentView.findViewById(R.id.item_store_avatar);
    TextView item_store_name = (TextView) contentView.findViewById(R.id.item_store_name);
    TextView item_store_follow = (TextView) contentView.findViewById(R.id.item_store_follow);
    item_store_name.setText(list.get(position).storeName);
    item_store_follow.setText(list.get(position).followCount + "人关注");
    Glide.with(MyApp.getMyContext())
         .load(list.get(position).storeAvatar)
         .placeholder(R.drawable.img_store_default)
         .into(item_store_avatar);
    contentView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(context, BrandShopActivity.class);
        // storeId is boxed and is unboxed to int for the to_store extra, so it must be non-null.
        intent.putExtra("to_store", list.get(position).storeId.intValue());
        context.startActivity(intent);
      }
    });
  }

  @Override
  public void setActionView(View actionView, final int position, HorizontalScrollView parent) {
    actionView.findViewById(R.id.action).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Map<String, String> map = new HashMap<>();
            map.put("username", MyApp.getUserName());
            map.put("token", MyApp.getUserToken());
            // ids carries a single store id, converted to text.
            map.put("ids", list.get(position).storeId + "");
            postvolley(URLUtil.storeCancel, map);
            // The row is dropped locally as soon as the request is queued, so the list shrinks
            // whatever the server replies.
            list.remove(position);
            notifyDataSetChanged();
          }
        });
  }

  /**
   * POST whose error and response are only logged. Nothing in the list is changed or restored
   * based on the result.
   */
  private void postvolley(String url, Map<String, String> map) {
    HttpUtils.postVolley(MyApp.getMyContext(), url, map, new VolleyListener() {
      @Override
      public void onErrorResponse(VolleyError volleyError) {
        Log.d("Error", "连接失败---");
      }

      @Override
      public void onResponse(String response) {
        Log.d("storeCancel", response);
      }
    });
  }
}
