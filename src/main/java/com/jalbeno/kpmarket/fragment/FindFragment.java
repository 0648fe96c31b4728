/*
 * Shows the discovery feed in a pull-to-refresh list. initData requests the activities and, on
 * code 0, posts them through mHandler, which ends the refresh, keeps the list and sets a new
 * MyAdapter. Pulling the list down runs the same request again. Tapping a row or its details text
 * opens WebViewActivity with that activity's URL.
 */
package com.jalbeno.kpmarket.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.jalbeno.kpmarket.R;
import com.jalbeno.kpmarket.activity.WebViewActivity;
import com.jalbeno.kpmarket.application.MyApp;
import com.jalbeno.kpmarket.bean.ActivitiesBean;
import com.jalbeno.kpmarket.bean.ResultBean;
import com.jalbeno.kpmarket.utils.URLUtil;
import com.jalbeno.kpmarket.utils.Util;
import com.jalbeno.kpmarket.utils.json.JsonUtils;
import com.jalbeno.kpmarket.utils.volley.HttpUtils;
import com.jalbeno.kpmarket.utils.volley.VolleyListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * 发现
 */
public class FindFragment extends Fragment {

    private View view;
    PullToRefreshListView lv;
    List<ActivitiesBean> list;

    /**
     * Created as a field, so it is bound to the looper of the thread that builds the fragment;
     * message what 1 carries the activity list in obj.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Each refresh replaces both the kept list and the adapter, so the row click
                    // handler always reads the list that is on screen.
                    lv.onRefreshComplete();
                    list = (List<ActivitiesBean>) msg.obj;
                    lv.setAdapter(new MyAdapter(list));
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout parameters from the layout file are not
        // applied, and a new view is built on every call.
        view = inflater.inflate(R.layout.fragment_find, null);
        initData();
        TextView title_center_text = (TextView) view.findViewById(R.id.title_center_text);
        title_center_text.setText("发现");
        view.findViewById(R.id.title_left_img).setVisibility(View.INVISIBLE);

        lv = (PullToRefreshListView) view.findViewById(R.id.find_listview);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent in = new Intent(getActivity(), WebViewActivity.class);
                // The pull-to-refresh list counts its header row as position 0, so tapping the
                // first activity gives position 1 and reads list.get(0).
                in.putExtra("url", list.get(position-1).getUrl());
                in.putExtra("flag", "发现详情");
                startActivity(in);
            }
        });
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                initData();
            }
        });
        return view;
    }

    public void initData() {
        String url = URLUtil.discovery;
        HttpUtils.getVolley(MyApp.getMyContext(), url, new VolleyListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("onErrorResponse", "----+连接失败+----");
                // A failure only ends the refresh animation and keeps whatever list is already
                // shown.
                lv.onRefreshComplete();
            }

            @Override
            public void onResponse(String s) {
                Log.d("FindData", s);
                ResultBean resultBean = JsonUtils.parseJson(s, ResultBean.class);
                Log.e("TAG", resultBean.toString());
                // Only code 0 reaches the handler; 10003 shows a maintenance toast, and other
                // codes are ignored.
                if (resultBean.code == 0) {
                    // The list goes through the handler instead of being set here, so the adapter
                    // change runs on the handler's thread.
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = resultBean.data.getActivities();
                    mHandler.sendMessage(msg);
                } else if (resultBean.code == 10003) {
                    Util.showTextToast(getActivity(), "服务器维护中");
                }
            }
        });

    }

    /**
     * Wraps the list given at construction; a new adapter is made for each response rather than
     * updating this one.
     */
    class MyAdapter extends BaseAdapter {

        List<ActivitiesBean> list;

        public MyAdapter(List<ActivitiesBean> list) {
            this.list = list;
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
            // Rows are inflated once and then recycled, with their views cached in a ViewHolder
            // tag.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_find, null);
                holder = new ViewHolder();
                holder.find_item_time = (TextView) convertView.findViewById(R.id.find_item_time);
                holder.find_item_summary = (TextView) convertView.findViewById(R.id.find_item_summary);
                holder.item_find_img = (ImageView) convertView.findViewById(R.id.item_find_img);
                holder.find_item_finddetails = (TextView) convertView.findViewById(R.id.find_item_finddetails);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Util.getDateToString turns addTime into display text.
            holder.find_item_time.setText(Util.getDateToString(list.get(position).getAddTime()));
            holder.find_item_summary.setText(list.get(position).getSummary());
            Glide.with(MyApp.getMyContext())
                    .load(list.get(position).getImage())
                    .into(holder.item_find_img);

            // A new listener is set on every bind, so a recycled row opens the URL for the
            // position it now shows; here position is the adapter's own 0-based index, with no
            // header offset.
            holder.find_item_finddetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(getActivity(), WebViewActivity.class);
                    in.putExtra("url", list.get(position).getUrl());
                    in.putExtra("flag", "发现详情");
                    startActivity(in);
                }
            });

            return convertView;
        }

        class ViewHolder {
            private TextView find_item_time;
            private ImageView item_find_img;
            private TextView find_item_summary;
            private TextView find_item_finddetails;
        }
    }
}
