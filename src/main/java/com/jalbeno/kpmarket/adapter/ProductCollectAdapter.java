/*
 * Backs a list of collected products where each row is a SwipeLayout. The front of the row shows
 * the image, name and price, and swiping reveals a delete action behind it. Tapping the row or its
 * image button opens DetailActivity with the row's ProductInfo as the "to_detail" extra. Delete
 * either posts to the server collect URL (flag 1) or deletes a local SQLite entry by product name
 * (flag 2). In every case the row is dropped from the list at once, without waiting for a
 * response. opendItems is shared by all rows, so starting to open one row closes any row that is
 * already open.
 */
package com.jalbeno.kpmarket.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.jalbeno.kpmarket.utils.volley.HttpUtils;
import com.jalbeno.kpmarket.utils.volley.VolleyListener;
import com.jalbeno.kpmarket.view.SwipeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用途: 商品收藏的adapter
 */

public class ProductCollectAdapter extends BaseAdapter {
  private List<ProductInfo> list;
  private Context context;
  /**
   * 1 means server-side favourites and 2 means local SQLite favourites; any other value only
   * removes the row from the list.
   */
  private int flag;//判断登录还是未登录收藏状态
  public ProductCollectAdapter(List<ProductInfo> list, Context context,int flag) {
    this.list=list;
    this.context=context;
    this.flag=flag;
  }
  /**
   * Replaces the list and redraws; the delete handler passes the same list back after removing a
   * row.
   */
  public void setnotify(List<ProductInfo> list){
    this.list=list;
    notifyDataSetChanged();
  }
  @Override
  public int getCount() {
    return list.size();
  }

  @Override
  public Object getItem(int position) {
    return list.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    // A new row caches its views in a ViewHolder tag; a recycled row reuses it.
    if (convertView==null){
      convertView=View.inflate(context, R.layout.item_product_collet, null);
      holder=new ViewHolder();
      holder.item_product_img= (ImageView) convertView.findViewById(R.id.item_product_img);
      holder.item_product_name= (TextView) convertView.findViewById(R.id.item_product_name);
      holder.item_product_price= (TextView) convertView.findViewById(R.id.item_product_price);
      holder.item_product_del= (TextView) convertView.findViewById(R.id.item_product_del);
      holder.item_product_sw= (SwipeLayout) convertView.findViewById(R.id.item_product_sw);
      holder.image_button= (ImageView) convertView.findViewById(R.id.image_button);
      convertView.setTag(holder);
    }else{
      holder= (ViewHolder) convertView.getTag();
    }
    holder.item_product_name.setText(list.get(position).productName);
    holder.item_product_price.setText("￥"+list.get(position).productPrice);
    Glide.with(MyApp.getMyContext())
         .load(list.get(position).productImage)
         .into(holder.item_product_img);
    // Both this listener and the one on the SwipeLayout open the same detail screen for this
    // position.
    holder.image_button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(context, DetailActivity.class);
        // The ProductInfo object is passed as the extra, so it must be Serializable or Parcelable.
        intent.putExtra("to_detail", list.get(position));
        context.startActivity(intent);
      }
    });

    holder.item_product_del.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // In logged-in mode, the server URL is built by appending the product id, for example
        // PRO_ADD_COLLECT followed by 15 for id 15.
        if (flag==1){
          final Map<String, String> map = new HashMap<>();
          map.put("username", MyApp.getUserName());
          map.put("token", MyApp.getUserToken());
         postvolley(URLUtil.PRO_ADD_COLLECT+list.get(position).id,map);
        }else if (flag==2){
          MySqliteUtil sqlites = new MySqliteUtil(context);
          // In local mode the SQLite row is matched by product name, not by id.
          sqlites.delete(list.get(position).productName);
        }
        // Removal happens whatever the flag and before any server reply, so a failed request still
        // leaves the row gone from the screen.
        list.remove(position);
        setnotify(list);

      }
    });

    holder.item_product_sw.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("to_detail", list.get(position));
        context.startActivity(intent);
      }
    });

    // These callbacks keep opendItems limited to the rows that are currently swiped open.
    holder.item_product_sw.setSwipeLayoutListener(new SwipeLayout.OnSwipeLayoutListener() {

      // A row that closes fully is no longer tracked as open.
      @Override
      public void onClose(SwipeLayout layout) {
        //when the SurfaceView totally cover the BottomView.
        opendItems.remove(layout);
      }

      @Override
      public void onDraging(SwipeLayout layout) {

      }

      @Override
      public void onStartClose(SwipeLayout layout) {

      }

      // Before a row opens, every other open row is closed and the list is cleared, so at most one
      // row stays open.
      @Override
      public void onStartOpen(SwipeLayout layout) {




        for(SwipeLayout l :opendItems){
          l.close();
        }
        opendItems.clear();




      }

      // A row that finishes opening is tracked so the next row to open can close it.
      @Override
      public void onOpen(SwipeLayout layout) {

        opendItems.add(layout);
      }
    });

    return convertView;
  }

  class ViewHolder{
    private ImageView item_product_img;
    private ImageView image_button;
    private TextView item_product_name,item_product_price;
    private TextView item_product_del;
    SwipeLayout item_product_sw;
  }
  /**
   * Sends the logged-in favourite request; the row has already been removed by this point.
   */
  private void postvolley(String url, Map<String, String> map){
    HttpUtils.postVolley(MyApp.getMyContext(), url, map, new VolleyListener() {
      @Override
      public void onErrorResponse(VolleyError volleyError) {
        // A network error is only logged, and the removed row is not restored.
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

  /**
   * Shared by every row's swipe listener; it holds the currently open SwipeLayouts.
   */
  private ArrayList<SwipeLayout> opendItems = new ArrayList<SwipeLayout>();

}
