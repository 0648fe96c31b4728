/*
 * Shows one list row per order, with the order number, the name and image of its first item, its
 * total price, and a state label taken from the order's state code. The action button is visible
 * only for state 30. Tapping it opens a confirmation dialog that cannot be dismissed by tapping
 * outside it. Confirming posts the user name, token and order number through postvolley. A result
 * code of 0 removes that row and redraws the list. Code 10002 clears the stored user, shows a
 * toast, opens the login screen and finishes the hosting activity.
 */
package com.jalbeno.kpmarket.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.jalbeno.kpmarket.R;
import com.jalbeno.kpmarket.activity.LoginActivity;
import com.jalbeno.kpmarket.application.MyApp;
import com.jalbeno.kpmarket.bean.OrderItemBean;
import com.jalbeno.kpmarket.bean.OrderListBean;
import com.jalbeno.kpmarket.bean.ResultBean;
import com.jalbeno.kpmarket.fragment.OrderPayMentFragment;
import com.jalbeno.kpmarket.utils.URLUtil;
import com.jalbeno.kpmarket.utils.Util;
import com.jalbeno.kpmarket.utils.json.JsonUtils;
import com.jalbeno.kpmarket.utils.volley.HttpUtils;
import com.jalbeno.kpmarket.utils.volley.VolleyListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用途:订单界面的adapter
 */

public class OrderCancelAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, build the dialog and start the login screen; postvolley casts it to
     * Activity on code 10002, so it must be an Activity there.
     */
    private Context context;
    /**
     * Held by reference, so list.remove in postvolley also changes the caller's list.
     */
    private List<OrderListBean> list;
    public OrderCancelAdapter(Context context,List<OrderListBean> list) {
        this.context=context;
        this.list=list;
    }
    /**
     * Replaces the backing list and asks the attached list view to rebuild its rows; postvolley
     * passes the same list back after a removal.
     */
    public void setnotify(List<OrderListBean> list){
        this.list=list;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // The list must not be null, or every layout pass throws.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id, so ids shift after a removal.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row caches its child views in a ViewHolder tag; a recycled row reuses the tag and
        // skips the findViewById calls.
        if (convertView==null){
            convertView=View.inflate(context, R.layout.item_order,null);
            holder=new ViewHolder();
            holder.order_item_button= (Button) convertView.findViewById(R.id.order_item_button);
            holder.order_item_num= (TextView) convertView.findViewById(R.id.order_item_num);
            holder.order_item_img= (ImageView) convertView.findViewById(R.id.order_item_img);
            holder.order_item_name= (TextView) convertView.findViewById(R.id.order_item_name);
            holder.order_item_state= (TextView) convertView.findViewById(R.id.order_item_state);
            holder.order_item_price= (TextView) convertView.findViewById(R.id.order_item_price);
            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }
        // Only codes 0, 10, 20, 30 and 40 are handled. Any other code leaves the button visibility
        // and state text of the recycled row unchanged.
        switch (list.get(position).getOrderState()){
            case 0://已取消
                holder.order_item_button.setVisibility(View.INVISIBLE);
                holder.order_item_state.setText("已取消");
                break;
            case 10://待付款
                holder.order_item_button.setVisibility(View.INVISIBLE);
                holder.order_item_state.setText("待付款");
                break;
            case 20://待发货
                holder.order_item_button.setVisibility(View.INVISIBLE);
                // The button text is set here, but the button stays invisible in this state.
                holder.order_item_button.setText("确认收货");
                holder.order_item_state.setText("待发货");
                break;
            case 30://待收货
                // This is the only state that makes the button visible and tappable.
                holder.order_item_button.setVisibility(View.VISIBLE);
                holder.order_item_button.setText("确认收货");
                holder.order_item_state.setText("待收货");
                break;
            case 40://已完成
                holder.order_item_button.setVisibility(View.INVISIBLE);
                holder.order_item_state.setText("已完成");
                break;
        }
        holder.order_item_num.setText("订单号："+list.get(position).getOrderSn());
        // Each order must have at least one item, because get(0) throws IndexOutOfBoundsException
        // on an empty item list.
        holder.order_item_name.setText(list.get(position).getOrderItems().get(0).getProductName());
        holder.order_item_price.setText("￥"+list.get(position).getOrderTotalprice());
        // Glide loads with the application context, not the row's context.
        Glide.with(MyApp.getMyContext())
                .load(list.get(position).getOrderItems().get(0).getProductImage())
                .into(holder.order_item_img);
        // The listener is set again on every bind, so it captures this call's position and not the
        // one from the row's earlier use.
        holder.order_item_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Credentials are read when the button is tapped; orderSn is added only if the
                // user confirms.
                final Map<String, String> map = new HashMap<>();
                map.put("username", MyApp.getUserName());
                map.put("token", MyApp.getUserToken());
                // The negative button runs the request and the positive button only dismisses.
                // setCancelable(false) means the back key and outside taps do not close the
                // dialog.
                AlertDialog dialog = new AlertDialog.Builder(context)
                        .setTitle("注意").setMessage("请确认收到货再点击确认收货！确认收货后无法更改")
                        .setIcon(R.mipmap.icon)
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // Looks up the order by the position captured at bind time, at the
                                // moment confirmation is given.
                                map.put("orderSn", list.get(position).getOrderSn());
                                postvolley(URLUtil.confirmReceipt, map, position);
                            }
                        })
                        .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(false)
                        .create();
                dialog.show();
            }
        });
        return convertView;
    }

    /**
     * Caches the row's child views so recycled rows need no view lookups.
     */
    class ViewHolder{
        private TextView order_item_name,order_item_price;
        private TextView order_item_num;
        private ImageView order_item_img;
        private TextView order_item_state;
        private Button order_item_button;

    }

    /**
     * Sends the confirm-receipt request; position is the row that is removed if the request
     * succeeds.
     */
    private void postvolley(String url, Map<String, String> map, final int position) {
        HttpUtils.postVolley(MyApp.getMyContext(), url, map, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error the failure is only logged, and the row stays in the list.
                Log.d("Error", "连接失败---");
            }

            @Override
            public void onResponse(String response) {
                Log.e("TAG", "订单adapter:" + response +"+++++++++++++++");
                // Results other than 0 and 10002 change nothing on screen.
                ResultBean reg = (ResultBean) JsonUtils.parseJsonArray(response,ResultBean.class);
                if (reg.code == 0) {
                    // Removes by index, so each later row moves up one place before the list is
                    // redrawn.
                    list.remove(position);
                    setnotify(list);
                }else if (reg.code == 10002) {
                    // Code 10002 clears the stored user before the login screen opens.
                    MyApp.DeleteUser();
                    Util.showTextToast(context,"账户已过期，请重新登录");
                    Intent intent = new Intent(context, LoginActivity.class);
                    // The hosting activity is finished after the login screen starts, so going
                    // back does not return to this list.
                    context.startActivity(intent);
                    ((android.app.Activity) context).finish();
                }
            }
        });
    }

}
