/*
 * Empty placeholder adapter. It reports zero rows, so a list using it never asks for a view;
 * getView would just return convertView, and getItem returns null.
 */
package com.jalbeno.kpmarket.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 用途: 店铺关注的Adapter（未使用，店铺关注列表使用 StoreAttentsAdapter）
 */
public class StoreAttentAdapter extends BaseAdapter {
    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }
}
