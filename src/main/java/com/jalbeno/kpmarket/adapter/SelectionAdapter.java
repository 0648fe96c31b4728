/*
 * Feeds a strip of featured products that ends with one extra "more" entry. getCount reports one
 * more item than the list holds, and getItemViewType marks only the last position as MORE. Normal
 * positions bind the recommendation image (with a placeholder), the name and the formatted price
 * through a recycled ViewHolder. The more entry is inflated from its own layout on every call.
 * Declaring two view types keeps recycled product rows and the more entry in separate pools.
 */
package com.jalbeno.kpmarket.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalbeno.kpmarket.R;
import com.jalbeno.kpmarket.application.MyApp;
import com.jalbeno.kpmarket.bean.ProductInfo;
import com.jalbeno.kpmarket.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用途:  掌柜精选
 */

public class SelectionAdapter extends BaseAdapter{
    private List<ProductInfo> selectList;

    /**
     * Logs the list on construction, so a null list throws here.
     */
    public SelectionAdapter(ArrayList<ProductInfo> selectionList) {
        this.selectList = selectionList;
        Log.d("selectionList",selectionList.toString());
    }
    @Override
    public int getCount() {
        // 末尾多一个"更多"条目
        return selectList.size()+1;
    }

    @Override
    public Object getItem(int position) {
        // At the last position, the more entry, get throws because that index is past the end of
        // the product list.
        return selectList==null?null:selectList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of values getItemViewType can return: NORMAL and MORE.
        return 2 ;
    }

    /**
     * Type values are 0-based, as the adapter's view-type contract requires.
     */
    public static final int NORMAL = 0;
    public static final int MORE = 1;

    private class ViewHolder {
        TextView productName;//名字
        TextView price;  //价格
        ImageView ivSelect;//图片
    }

    /**
     * 返回View类型, 分别对应2个View逻辑
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        // For example, with 3 products getCount is 4, so position 3 is MORE and positions 0 to 2
        // are NORMAL.
        return position == getCount() - 1 ? MORE : NORMAL;
    }

    @Override
    public View getView(int position,  View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        switch (type) {
            case NORMAL:
                ViewHolder holder;
                // Only NORMAL views reach this branch, so a recycled view here always carries a
                // ViewHolder tag.
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) MyApp.getMyContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.item_boutique_hlv, null);
                    holder = new ViewHolder();
                    holder.ivSelect = (ImageView) convertView.findViewById(R.id.iv_select);
                    holder.productName = (TextView) convertView.findViewById(R.id.tv_select_name);
                    holder.price = (TextView) convertView.findViewById(R.id.tv_select_price);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // The placeholder shows while the recommendation image loads or when no image is
                // available.
                Glide.with(MyApp.getMyContext())
                     .load(selectList.get(position).productCommendImage)
                     .placeholder(R.drawable.img_goodslist_default)
                     .into(holder.ivSelect);
                holder.productName.setText(selectList.get(position).productName);
                // The price goes through NumberUtils.formatPrice, not plain string concatenation.
                holder.price.setText(NumberUtils.formatPrice(selectList.get(position).productPrice));
                break;
            case MORE:
                // The more entry ignores convertView and inflates a new view on every call.
                convertView = View.inflate(MyApp.getMyContext(), R.layout.item_boutique_more, null);
                break;
        }
        return convertView;
    }
}
