/*
 * Binds a list of orders to card-voucher rows, with one mode fixed at construction that picks
 * which price, button and image views every row shows. getView inflates item_discount_layout only
 * when no row is handed in for reuse, and caches its seven views in a ViewHolder stored as the
 * row's tag. It then fills the order number, creation time, discount time and total price from the
 * bean at that position, and last applies the mode's visibility set. The list is kept by
 * reference, not copied.
 */
package com.jalbeno.kpmarket.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbeno.kpmarket.R;
import com.jalbeno.kpmarket.bean.OrderListBean;
import com.jalbeno.kpmarket.utils.Util;

import java.util.List;

/**
 * 卡券adapter
 */

public class DiscountedAdapter extends BaseAdapter {
    private Context context;
    private List<OrderListBean> list;
    /**
     * Row state shared by every row: 1 is not discountable, 2 is discountable, 3 is already
     * discounted, following the case comments in getView; it is assigned only in the constructor.
     */
    private int mode;

    public DiscountedAdapter(Context context, List<OrderListBean> list, int mode) {
        this.context = context;
        this.list = list;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        // The row count is the list size itself, so the list passed in must not be null, though it
        // may be empty.
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id names a slot, not an order, and moves when the
        // list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A null view means no row is free for reuse, so a new one is inflated and its views
        // looked up once; otherwise the holder saved in the tag spares the findViewById calls on
        // every scroll.
        if (view == null) {
            view = View.inflate(context, R.layout.item_discount_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.dis_countable_button = (Button) view.findViewById(R.id.dis_countable_button);
            viewHolder.dis_countable_price = (TextView) view.findViewById(R.id.dis_countable_price);
            viewHolder.dis_discount_price_image = (ImageView) view.findViewById(R.id.dis_discount_price_image);
            viewHolder.dis_undiscount_data = (TextView) view.findViewById(R.id.dis_undiscount_data);
            viewHolder.dis_undiscount_price = (TextView) view.findViewById(R.id.dis_undiscount_price);
            viewHolder.item_discount_addtime = (TextView) view.findViewById(R.id.item_discount_addtime);
            viewHolder.item_discount_num = (TextView) view.findViewById(R.id.item_discount_num);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.item_discount_num.setText("订单号：" + list.get(i).getOrderSn());
        // Both dates go through Util.getDatesToString from the bean's raw time values; the
        // finished time is what the row labels as its creation time.
        viewHolder.item_discount_addtime.setText("生成时间：" + Util.getDatesToString(list.get(i).getFinnshedTime()));
        viewHolder.dis_undiscount_data.setText("贴现时间：" + Util.getDatesToString(list.get(i).getDiscountTime()));
        //不可贴现卡券金额
        viewHolder.dis_undiscount_price.setText("￥" + list.get(i).getOrderTotalprice());
        // Every case sets all four views, since a recycled row may come from another state. A mode
        // outside 1 to 3 changes none of them.
        switch (mode) {
            //不可贴现卡券
            case 1:
                viewHolder.dis_countable_button.setVisibility(View.INVISIBLE);
                viewHolder.dis_undiscount_price.setVisibility(View.VISIBLE);
                viewHolder.dis_countable_price.setVisibility(View.INVISIBLE);
                viewHolder.dis_discount_price_image.setVisibility(View.INVISIBLE);
                break;
            //可贴现卡券
            case 2:
                viewHolder.dis_countable_button.setVisibility(View.VISIBLE);
                viewHolder.dis_undiscount_price.setVisibility(View.INVISIBLE);
                viewHolder.dis_countable_price.setVisibility(View.VISIBLE);
                viewHolder.dis_discount_price_image.setVisibility(View.INVISIBLE);
                break;
            //已贴现卡券
            case 3:
                viewHolder.dis_countable_button.setVisibility(View.INVISIBLE);
                viewHolder.dis_undiscount_price.setVisibility(View.INVISIBLE);
                viewHolder.dis_countable_price.setVisibility(View.VISIBLE);
                viewHolder.dis_discount_price_image.setVisibility(View.VISIBLE);
                break;
        }
        return view;
    }

    /**
     * Caches one row's views so recycled rows skip the lookups; as an inner class, each holder
     * also keeps a reference to its adapter.
     */
    class ViewHolder {
        Button dis_countable_button;
        TextView dis_countable_price;
        ImageView dis_discount_price_image;
        TextView dis_undiscount_data;
        TextView dis_undiscount_price;
        TextView item_discount_addtime;
        TextView item_discount_num;
    }
}
