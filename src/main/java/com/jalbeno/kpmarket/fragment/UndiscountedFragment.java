/*
 * Shows the user's orders for one fixed state in a pull-to-refresh list. A single request map,
 * built from the stored user name and token, is posted when the view is created and again on each
 * pull-down. The Volley response saves the parsed orders in the list field and posts message 1,
 * and myhandler then ends the refresh and shows either the empty-state text or a fresh adapter.
 * Tapping a row opens DiscountDetailsActivity for that order's number.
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
import com.jalbeno.kpmarket.activity.DiscountDetailsActivity;
import com.jalbeno.kpmarket.adapter.DiscountedAdapter;
import com.jalbeno.kpmarket.application.MyApp;
import com.jalbeno.kpmarket.bean.OrderListBean;
import com.jalbeno.kpmarket.bean.ResultBean;
import com.jalbeno.kpmarket.utils.ToastUtils;
import com.jalbeno.kpmarket.utils.URLUtil;
import com.jalbeno.kpmarket.utils.json.JsonUtils;
import com.jalbeno.kpmarket.utils.volley.HttpUtils;
import com.jalbeno.kpmarket.utils.volley.VolleyListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UndiscountedFragment extends Fragment {

    private PullToRefreshListView listview;
    /**
     * Replaced on each successful response and read both by the handler and by the item click
     * listener.
     */
    private List<OrderListBean> list;
    TextView textView;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_undiscounted,null);
        listview= (PullToRefreshListView)view.findViewById(R.id.discount_listview);
        textView= (TextView) view.findViewById(R.id.no_detail_order);
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar_store);
        // 请求订单数据
        final Map<String,String> map = new HashMap<>();
        // The map is final so the refresh listener below can reuse the same parameters.
        map.put("username", MyApp.getUserName());
        map.put("token",MyApp.getUserToken());
        map.put("state","40");
        postvolley(URLUtil.Orderlist, map);
        // 监听事件
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(getActivity(),DiscountDetailsActivity.class);
                // List positions run one ahead of the data: the first order, at position 1, is
                // read from index 0.
                intent.putExtra("order", list.get(position-1).getOrderSn());
                startActivity(intent);
            }
        });

        // 下拉刷新
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down repeats the initial request; onRefreshComplete is called from both
                // the error path and the handler.
                postvolley(URLUtil.Orderlist, map);
            }
        });
        return view;
    }

    private void postvolley(String url, final Map<String, String> map) {
        HttpUtils.postVolley(MyApp.getMyContext(), url, map,new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("Error","连接失败---");
                // On failure the old list stays as it was; only the spinner, the refresh state and
                // a toast change.
                progressBar.setVisibility(View.INVISIBLE);
                listview.onRefreshComplete();
                ToastUtils.showToast("网络出现问题");
            }

            @Override
            public void onResponse(String response) {
                Log.e("TAG",response+"+++++++++++++++");
                ResultBean reg= (ResultBean) JsonUtils.parseJsonArray(response,ResultBean.class);
                // The list is stored before message 1 is posted, so the handler sees the new data.
                list=reg.data.getOrderList();
                Log.e("TAG",list+"------------------+");
                Message message=new Message();
                message.what=1;
                myhandler.sendMessage(message);
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }


    /**
     * Message 1 is the only code it acts on; others are ignored.
     */
    Handler myhandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
           if(msg.what==1){
               listview.onRefreshComplete();
               // A null or empty list hides the list view and shows the no-orders text instead of
               // setting an adapter.
               if (list == null || list.size() == 0) {
                   textView.setVisibility(View.VISIBLE);
                   listview.setVisibility(View.GONE);
               }else{
                   // Each refresh builds a new adapter over the current list rather than updating
                   // the old one.
                   listview.setAdapter(new DiscountedAdapter(getActivity(),list,1));
               }
           }
        }
    };
}
