/*
 * Feeds a horizontal product strip with one row per product followed by one extra "more" row at
 * the end. getCount adds one to the list size and getItemViewType marks the last position as MORE,
 * so getView takes one of two paths. Product rows reuse a cached ViewHolder, load the image
 * through Glide with a placeholder, and set the name and formatted price. The "more" row is
 * inflated anew on each call.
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
import com.jalbeno.kpmarket.bean.ProductInfo;
import com.jalbeno.kpmarket.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class FemaleAdapter extends BaseAdapter {

    /**
     * View type ids from getItemViewType; they must stay between 0 and getViewTypeCount() minus 1.
     */
    public  static final  int NORMAL=0;
    public static final int MORE=1;
    private List<ProductInfo> femaleShowList;

    public FemaleAdapter(ArrayList<ProductInfo> femaleShowList) {
        this.femaleShowList = femaleShowList;
    }

    @Override
    public int getCount() {
        // The +1 is the trailing "more" row, so an empty list still yields one row.
        return femaleShowList.size()+1;
    }

    @Override
    public Object getItem(int position) {
        return femaleShowList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types let the host keep product rows and the "more" row apart when it recycles
        // views.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        int type = getItemViewType(position);
        switch (type){
            //普通位置的商品条目
            case NORMAL:
                if(convertView==null){
                    // Inflates through the application context from MyApp; with no parent given,
                    // the row's root layout params are left for the host to set.
                    LayoutInflater inflater = (LayoutInflater) MyApp.getMyContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.item_female_hlv, null);
                    holder = new ViewHolder();
                    holder.ivFemale = (ImageView) convertView.findViewById(R.id.iv_female_hlv);
                    holder.productName= (TextView) convertView.findViewById(R.id.tv_female_name);
                    holder.price = (TextView) convertView.findViewById(R.id.tv_female_price);
                    convertView.setTag(holder);
                }else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // Every field is set on each bind, so a recycled row never keeps the previous
                // product's image, name or price.
                Glide.with(MyApp.getMyContext()).load(femaleShowList.get(position).productImage).placeholder(R.drawable.img_goodslist_default).into(holder.ivFemale);
                holder.productName.setText(femaleShowList.get(position).productName);
                holder.price.setText(NumberUtils.formatPrice(femaleShowList.get(position).productPrice));
                break;
            //最后一个位置为"更多"条目
            case MORE:
                // The "more" row ignores any convertView and is inflated fresh on every call.
                convertView = View.inflate(MyApp.getMyContext(), R.layout.item_female_more, null);
                break;
        }
        return convertView;
    }
    @Override
    public int getItemViewType(int position) {
        // Example: with 4 products getCount is 5, so position 4 is MORE and positions 0 to 3 are
        // NORMAL.
        return position==getCount()-1?MORE:NORMAL;
    }

    private class ViewHolder{
        ImageView ivFemale;
        TextView  productName;
        TextView price;
    }
}
