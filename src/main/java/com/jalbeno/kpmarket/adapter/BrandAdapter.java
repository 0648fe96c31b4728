/*
 * Adapter for the brand strip. It shows one cell per brand plus one trailing "more" cell. getCount
 * adds one to the list size, and getItemViewType marks that last position as MORE. getView binds
 * brand cells through a recycled ViewHolder and inflates the more layout fresh.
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
import com.jalbeno.kpmarket.R;
import com.jalbeno.kpmarket.application.MyApp;
import com.jalbeno.kpmarket.bean.HomeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 品牌街横向列表，最后一个位置为"更多"条目
 */
public class BrandAdapter extends BaseAdapter {

    public static final int NORMAL = 0;
    public static final int MORE = 1;
    private List<HomeBean.Brand> brandList;

    public BrandAdapter(ArrayList<HomeBean.Brand> brandList) {
        this.brandList = brandList;
    }

    @Override
    public int getCount() {
        // One extra slot holds the more cell. With 5 brands the count is 6, and position 5 is
        // MORE.
        return brandList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return brandList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let the list recycle brand cells separately from the more cell, so a
        // NORMAL convertView always carries a ViewHolder tag.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == getCount() - 1 ? MORE : NORMAL;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        switch (getItemViewType(position)) {
            //品牌条目
            case NORMAL:
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) MyApp.getMyContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.item_brand, null);
                    holder = new ViewHolder();
                    holder.ivLogo = (ImageView) convertView.findViewById(R.id.iv_brand_logo);
                    holder.name = (TextView) convertView.findViewById(R.id.tv_brand_name);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // Glide shows the store placeholder until the avatar loads. The image is set on
                // every bind because the cell may have been recycled from another brand.
                Glide.with(MyApp.getMyContext()).load(brandList.get(position).storeAvatar).placeholder(R.drawable.img_store_default).into(holder.ivLogo);
                holder.name.setText(brandList.get(position).name);
                break;
            //最后一个位置为"更多"条目
            case MORE:
                // Inflated fresh on every call, ignoring convertView; only one position uses this
                // layout.
                convertView = View.inflate(MyApp.getMyContext(), R.layout.item_female_more, null);
                break;
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView ivLogo;
        TextView name;
    }
}
