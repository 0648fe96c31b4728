/*
 * Lists three fixed payment methods from NAMES, using a row layout recycled through a ViewHolder.
 * Row 0 always gets the selected icon and every other row the unselected one; the adapter keeps no
 * selection state of its own.
 */
package com.jalbeno.kpmarket.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbeno.kpmarket.R;

/**
 * 用途: 提现/充值方式列表（固定条目，第一项为当前选中的方式）
 */
public class DepoistAdapter extends BaseAdapter {
    /**
     * The order of this array fixes both the row order and the value that getItem returns for each
     * position.
     */
    private static final String[] NAMES = {"银行卡", "支付宝", "微信"};
    private Context context;

    public DepoistAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return NAMES.length;
    }

    @Override
    public Object getItem(int position) {
        return NAMES[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_depoist, null);
            holder = new ViewHolder();
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The icon is set on every bind, not only when the row is inflated, because a recycled row
        // may still show the other icon.
        holder.iv_icon.setImageResource(position == 0 ? R.drawable.item_balance_select : R.drawable.cart_unselect);
        holder.tv_name.setText(NAMES[position]);
        return convertView;
    }

    class ViewHolder {
        ImageView iv_icon;
        TextView tv_name;
    }
}
