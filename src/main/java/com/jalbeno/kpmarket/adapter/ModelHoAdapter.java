/*
 * ListView adapter showing one row per ProductInfo plus a trailing load-more row. getCount adds
 * one, and getItemViewType marks the last position MORE. getView then inflates either a product
 * row, filled through a cached view holder and Glide, or the load_more_item layout.
 */
package com.jalbeno.kpmarket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalbeno.kpmarket.R;
import com.jalbeno.kpmarket.application.MyApp;
import com.jalbeno.kpmarket.bean.ProductInfo;
import com.jalbeno.kpmarket.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class ModelHoAdapter extends BaseAdapter {
    public static final int NORMAL = 0;
    public static final int MORE = 1;
    private List<ProductInfo> products;

    /**
     * Keeps the caller's list itself, not a copy, so later changes to it show after
     * notifyDataSetChanged.
     */
    public ModelHoAdapter(ArrayList<ProductInfo> products) {
        this.products = products;
    }

    @Override
    public int getCount() {
        // Adds one row for load more. For example, 3 products give 4 rows: positions 0-2 are
        // products and 3 is the MORE row. An empty list still yields that single row.
        return products.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Only valid below products.size(); the last row has no product behind it.
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types let the ListView recycle product rows and load-more rows separately, so a
        // convertView reaching the NORMAL branch carries a ModelHoViewHolder tag.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == getCount() - 1) {
            return MORE;
        }
        return NORMAL;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case NORMAL:
                ModelHoViewHolder viewHolder;
                if (convertView == null) {
                    // Inflating with a null parent ignores the layout parameters on the row's root
                    // element.
                    convertView = ((LayoutInflater) MyApp.getMyContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.model_ho_item, null);
                    viewHolder = new ModelHoViewHolder();
                    viewHolder.imageView = (ImageView) convertView.findViewById(R.id.img_model_item);
                    viewHolder.nameView = (TextView) convertView.findViewById(R.id.text_model_item_name);
                    viewHolder.priceView = (TextView) convertView.findViewById(R.id.text_model_item_price);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ModelHoViewHolder) convertView.getTag();
                }
                Glide.with(MyApp.getMyContext()).load(products.get(position).productImage)
                        .error(R.drawable.load_fail_logo)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                       .into(viewHolder.imageView);
                viewHolder.nameView.setText(products.get(position).productName);
                viewHolder.priceView.setText(NumberUtils.formatPrice(products.get(position).productPrice));
                break;
            case MORE:
                // Inflates a new view each time instead of reusing convertView.
                convertView = View.inflate(MyApp.getMyContext(), R.layout.load_more_item, null);
                break;
        }
        return convertView;
    }

    private class ModelHoViewHolder {
        ImageView imageView;
        TextView nameView;
        TextView priceView;

    }
}
