/*
 * Shows a list of area entries by name for picking a province, city or district.
 * setnotinotifyDataSetChanged swaps in a new list and refreshes the view, so one adapter instance
 * can show a different level without being rebuilt.
 */
package com.jalbeno.kpmarket.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalbeno.kpmarket.R;
import com.jalbeno.kpmarket.bean.area;

import java.util.List;

/**
 * 用途: 选择省/市/区的列表
 */
public class MyAddressAdapter extends BaseAdapter {
    private Context context;
    private List<area> list;

    public MyAddressAdapter(Context context, List<area> list) {
        this.context = context;
        this.list = list;
    }

    public void setnotinotifyDataSetChanged(List<area> list) {
        // The list is stored by reference, not copied, so later changes to the passed list show up
        // on the next redraw.
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Null counts as empty, so a null list may be passed to either the constructor or the
        // setter.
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
            convertView = View.inflate(context, R.layout.item_address_name, null);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_name.setText(list.get(position).getName());
        return convertView;
    }

    class ViewHolder {
        TextView tv_name;
    }
}
