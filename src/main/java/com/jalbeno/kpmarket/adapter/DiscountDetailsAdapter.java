/*
 * Lists the order items shown in a discount detail, one recycled row per OrderItemBean. The title
 * shows the product name followed by its formatted amount, and the price sits beside it.
 */
package com.jalbeno.kpmarket.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalbeno.kpmarket.R;
import com.jalbeno.kpmarket.bean.OrderItemBean;
import com.jalbeno.kpmarket.utils.NumberUtils;

import java.util.List;

/**
 * 用途: 贴现详情中的订单商品列表
 */
public class DiscountDetailsAdapter extends BaseAdapter {
    private Context context;
    private List<OrderItemBean> list;

    public DiscountDetailsAdapter(Context context, List<OrderItemBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be built before any data arrives.
        return list == null ? 0 : list.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_discount_details, null);
            holder = new ViewHolder();
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OrderItemBean item = list.get(position);
        // The amount and price are unboxed with intValue and doubleValue, so both must be
        // non-null. The amount is truncated to an int before formatting, for example 2.9 becomes
        // 2.
        holder.tv_title.setText(item.getProductName() + "  " + NumberUtils.formatCommitNum(item.getProductAmount().intValue()));
        holder.tv_price.setText(NumberUtils.formatDetailPrice(item.getProductPrice().doubleValue()));
        return convertView;
    }

    class ViewHolder {
        TextView tv_title, tv_price;
    }
}
