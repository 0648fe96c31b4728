/*
 * Shows the orders returned when the Orderlist request carries state 0, in a pull-to-refresh list.
 * onResume and each pull call initData, and a code-0 reply reaches myhandler as a what=1 Message,
 * which replaces the list and adapter and toggles the empty-state text. Code 10002 clears the
 * stored user and opens the login screen. Tapping a row opens OrderDetailActivity with that
 * order's number.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalbeno.kpmarket.R;
import com.jalbeno.kpmarket.activity.LoginActivity;
import com.jalbeno.kpmarket.activity.OrderDetailActivity;
import com.jalbeno.kpmarket.adapter.OrderCancelAdapter;
import com.jalbeno.kpmarket.application.MyApp;
import com.jalbeno.kpmarket.bean.OrderListBean;
import com.jalbeno.kpmarket.bean.ResultBean;
import com.jalbeno.kpmarket.utils.ToastUtils;
import com.jalbeno.kpmarket.utils.URLUtil;
import com.jalbeno.kpmarket.utils.Util;
import com.jalbeno.kpmarket.utils.json.JsonUtils;
import com.jalbeno.kpmarket.utils.volley.HttpUtils;
import com.jalbeno.kpmarket.utils.volley.VolleyListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderCancelPayFragment extends Fragment {

    PullToRefreshListView lv;
    ProgressBar progressBar;
    /**
     * Replaced by each loaded list and read by the item click listener, so a click indexes the
     * list currently shown.
     */
    List<OrderListBean> orderList = new ArrayList<>();
    TextView no_detail_order;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_undiscounted, null);
        lv = (PullToRefreshListView) view.findViewById(R.id.discount_listview);
        no_detail_order = (TextView) view.findViewById(R.id.no_detail_order);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar_store);

        //订单详情ListView的点击事件
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent inentOrderDetail = new Intent(getActivity(), OrderDetailActivity.class);
                // The first row is treated as the pull-to-refresh header, so a tap's position is
                // one higher than the order's index in orderList.
                inentOrderDetail.putExtra("sn_to_orderdetail", orderList.get(position - 1).getOrderSn()); //订单详情
                startActivity(inentOrderDetail);

            }
        });

        //下拉刷新
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull repeats the onResume request; the refresh animation is stopped by
                // myhandler or by the error callback.
                initData();
            }
        });
        return view;
    }

    private void initData() {
        Map<String, String> map = new HashMap<>();
        map.put("username", MyApp.getUserName());
        map.put("token", MyApp.getUserToken());
        // The state entry is the only request parameter that differs from OrderAllFragment; the
        // username and token come from MyApp on each call.
        map.put("state", "0");
        postvolley(URLUtil.Orderlist, map);
    }

    private void postvolley(String url, Map<String, String> map) {
        HttpUtils.postVolley(MyApp.getMyContext(), url, map, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("Error", "连接失败---");
                progressBar.setVisibility(View.INVISIBLE);
                lv.onRefreshComplete();
                ToastUtils.showToast("网络出现问题");
            }

            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.INVISIBLE);  //隐藏进度框
                // The progress bar is hidden before parsing, so it goes away whatever code the
                // reply carries.
                ResultBean reg = (ResultBean) JsonUtils.parseJsonArray(response, ResultBean.class);
                if (reg.code == 0) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = reg.data.getOrderList();
                    myhandler.sendMessage(msg);
                } else if (reg.code == 10002) {
                    Util.showTextToast(getActivity(), "账户已过期，请重新登录");
                    // The stored user is removed before the attachment check, so it is cleared
                    // even when the fragment has already detached and no LoginActivity is started.
                    MyApp.DeleteUser();
                    if (getActivity() == null) return;
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume triggers a new load, so coming back from OrderDetailActivity or
        // LoginActivity refreshes the list.
        initData();
    }

    Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {   //加载订单列表
                // Clearing empties the previous list, which the old adapter still holds, before
                // orderList is pointed at the newly received one.
                if (orderList != null) {
                    orderList.clear();
                }
                orderList = (List<OrderListBean>) msg.obj;
                lv.onRefreshComplete();    //结束下拉刷新
                // A new adapter is set in both branches, so an empty reply still removes rows left
                // from an earlier load; only the empty-state text changes.
                if (orderList.size() == 0) {   //没有数据
                    no_detail_order.setVisibility(View.VISIBLE);   //显示
                    lv.setAdapter(new OrderCancelAdapter(getActivity(), orderList));
                } else {
                    no_detail_order.setVisibility(View.INVISIBLE);  //隐藏
                    lv.setAdapter(new OrderCancelAdapter(getActivity(), orderList));
                }
            }
        }
    };
}
