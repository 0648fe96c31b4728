/*
 * Shows a pull-to-refresh list of the user's orders requested with state "40". Each resume and
 * each pull runs initData, which posts the username, token and state through postvolley. A
 * successful reply is parsed in the response callback and passed as a what=1 message to myhandler,
 * which swaps in the new list and binds a fresh OrderCancelAdapter. orderList is shared by the
 * handler and the item click listener, so clicks index whatever list the last successful reply
 * left.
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

public class OrderCompletedFragment extends Fragment{
	TextView no_detail_order;
	/**
	 * Starts as an empty list so the handler's clear and the click listener have an object before
	 * the first reply; later it is replaced by the reply's list rather than refilled.
	 */
	List<OrderListBean> orderList = new ArrayList<OrderListBean>();
	PullToRefreshListView lv;
	ProgressBar progressBar;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_undiscounted, null);
		lv = (PullToRefreshListView) view.findViewById(R.id.discount_listview);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar_store);
		no_detail_order = (TextView) view.findViewById(R.id.no_detail_order);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(getActivity(), OrderDetailActivity.class);
				// Click positions run one ahead of the list: position 1 opens orderList.get(0), so
				// that order's serial number goes to the detail screen.
				intent.putExtra("sn_to_orderdetail", orderList.get(position-1).getOrderSn());
				startActivity(intent);
			}
		});
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull re-sends the same request; the refresh indicator is stopped in the error
				// callback or in the handler after a code-0 reply.
				initData();
			}
		});
		return view;
	}
	
	
	private void initData(){
		Map<String, String> map = new HashMap<String, String>();
        map.put("username", MyApp.getUserName());
        map.put("token", MyApp.getUserToken());
        // The map holds only these three fields, with no paging, so each call reloads the whole
        // list.
        map.put("state", "40");
        postvolley(URLUtil.Orderlist, map);
	}
	
	private void postvolley(String PATH, Map<String, String> map) {
		HttpUtils.postVolley(MyApp.getMyContext(), PATH,map, new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Log.d("Error", "连接失败---");
				progressBar.setVisibility(View.INVISIBLE);
				lv.onRefreshComplete();
				ToastUtils.showToast("网络出现问题");
			}
			
			@Override
			public void onResponse(String json) {
				ResultBean reg = (ResultBean) JsonUtils.parseJsonArray(json, ResultBean.class);
	    		progressBar.setVisibility(View.INVISIBLE);
				// Code 0 hands the order list to myhandler, code 10002 sends the user to login,
				// and any other code only hides the progress bar.
				if (reg.code == 0) {
					Message msg = new Message();
					msg.what=1;
					msg.obj = reg.data.getOrderList();
					myhandler.sendMessage(msg);
				}else if (reg.code == 10002) {
					Util.showTextToast(getActivity(), "账户已过期，请重新登录");
					// The toast is shown before this check; the return skips starting
					// LoginActivity once the fragment has no host activity.
					if (getActivity() == null) return;
					Intent intent=new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);	
				}
			}
		});

	}
	/**
	 * Built with the no-argument constructor, so messages run on the looper of the thread that
	 * creates the fragment.
	 */
	Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what== 1) {
				if (orderList!=null) {
					// Empties the old list, which the previous adapter still holds, before the
					// field is pointed at the reply's list.
					orderList.clear();
				}
				orderList = (List<OrderListBean>) msg.obj;
				lv.onRefreshComplete();
				// Both branches bind a new adapter; a reply with zero orders also shows the
				// no-orders text.
				if (orderList.size()==0) {
					no_detail_order.setVisibility(View.VISIBLE);
					lv.setAdapter(new OrderCancelAdapter(getActivity(), orderList));
				}else {
					no_detail_order.setVisibility(View.INVISIBLE);
					lv.setAdapter(new OrderCancelAdapter(getActivity(), orderList));
				}
			}
		}
	};
	@Override
	public void onResume() {
		super.onResume();
		// The list is fetched again each time the fragment resumes, not only when it is first
		// shown.
		initData();
	}
}
