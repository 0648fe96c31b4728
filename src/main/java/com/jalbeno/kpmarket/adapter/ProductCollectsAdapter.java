/*
 * Does the same job as the SwipeLayout-based favourites adapter, but on SwipeLayoutAdapter, which
 * supplies each row as a content view and an action view for this class to fill. The content view
 * shows the image, name and price, and tapping it opens DetailActivity with the product as
 * "to_detail". The action view's delete button either posts the collect URL with the product id
 * (flag 1) or deletes the local SQLite entry by product name (flag 2). The row is then removed
 * from the list at once and the list redrawn.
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
import com.jalbeno.kpmarket.activity.DetailActivity;
import com.jalbeno.kpmarket.application.MyApp;
import com.jalbeno.kpmarket.bean.ProductBean;
import com.jalbeno.kpmarket.bean.ProductInfo;
import com.jalbeno.kpmarket.utils.URLUtil;
import com.jalbeno.kpmarket.utils.json.JsonUtils;
import com.jalbeno.kpmarket.utils.sqlite.MySqliteUtil;
import com.jalbeno.kpmarket.utils.swipe.SwipeLayoutAdapter;
import com.jalbeno.kpmarket.utils.volley.HttpUtils;
import com.jalbeno.kpmarket.utils.volley.VolleyListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用途: 商品收藏的Adapter
 */

public class ProductCollectsAdapter extends SwipeLayoutAdapter {
  private Context context;
  private List<ProductInfo> list;
  /**
   * 1 means server-side favourites and 2 means local SQLite favourites; any other value only
   * removes the row.
   */
  private int flag;
  public ProductCollectsAdapter(Context context, int contentViewResourceId,
                                int actionViewResourceId, List<ProductInfo> objects,int flag) {
    // The same list is handed to the base class and also kept here for binding and deletion.
    super(context, contentViewResourceId, actionViewResourceId, objects);
    this.context=context;
    this.list=objects;
    this.flag=flag;
  }
  /**
   * Swaps the list this class reads and requests a redraw.
   */
  public void setnotify(List<ProductInfo> list){
    this.list=list;
    notifyDataSetChanged();
  }
  /**
   * Called for each row's front view; the child views are looked up on every bind because no
   * holder is cached.
   */
  @Override
  public void setContentView(View contentView, final int position,
                             HorizontalScrollView parent) {
    ImageView item_product_img= (ImageView) contentView.findViewById(R.id.item_product_img);
    TextView item_product_name= (TextView) contentView.findViewById(R.id.item_product_name);
    TextView item_product_price= (TextView) contentView.findViewById(R.id.item_product_price);
    item_product_name.setText(list.get(position).productName);
    item_product_price.setText("￥"+list.get(position).productPrice);
    Glide.with(MyApp.getMyContext())
         .load(list.get(position).productImage)
         .into(item_product_img);
    // The position is captured at bind time, so the tap opens the product at that index.
    contentView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("to_detail", list.get(position));
        context.startActivity(intent);
      }
    });
  }

  @Override
  public void setActionView(View actionView, final int position, HorizontalScrollView parent) {
    // The delete button sits inside the action view, which is revealed by scrolling the row
    // horizontally.
    actionView.findViewById(R.id.action).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (flag==1){
              final Map<String, String> map = new HashMap<>();
              map.put("username", MyApp.getUserName());
              map.put("token", MyApp.getUserToken());
              // The URL is built by appending the product id to PRO_ADD_COLLECT, with the user's
              // credentials as POST fields.
              postvolley(URLUtil.PRO_ADD_COLLECT+list.get(position).id,map);
            }else if (flag==2){
              MySqliteUtil sqlites = new MySqliteUtil(context);
              // Local favourites are matched by product name.
              sqlites.delete(list.get(position).productName);
            }
            // The row is removed before any server reply arrives, whatever the flag.
            list.remove(position);
            setnotify(list);
          }
        });
  }

  /**
   * Sends the logged-in favourite request; errors are only logged.
   */
  private void postvolley(String url, Map<String, String> map){
    HttpUtils.postVolley(MyApp.getMyContext(), url, map, new VolleyListener() {
      @Override
      public void onErrorResponse(VolleyError volleyError) {
        Log.d("Error", "连接失败---");

      }

      @Override
      public void onResponse(String response) {
        // A result code of 0 leads to no further action, and other codes are ignored.
        ProductBean reg = JsonUtils.parseJson(response,ProductBean.class);
        if (reg.code == 0) {

        }
      }
    });
  }
}
