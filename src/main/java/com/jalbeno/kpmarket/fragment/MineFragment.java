/*
 * Builds the account page: onCreateView inflates the layout, caches its rows and badges, and sends
 * taps to onClick, which opens LoginActivity when no user name is stored and otherwise opens the
 * screen for the tapped row. Each onStart refreshes the header. When MyApp reports a login, it may
 * prompt for a pay password and posts the username and token to the statecount URL; otherwise it
 * shows the login entry and hides every badge. postvolley wraps a code-0 reply in a what=1
 * Message, and myhandler applies it, so the user header and counts appear only after that reply
 * arrives.
 */
package com.jalbeno.kpmarket.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.jalbeno.kpmarket.R;
import com.jalbeno.kpmarket.activity.DepoistRechargeActivity;
import com.jalbeno.kpmarket.activity.AttentionActivity;
import com.jalbeno.kpmarket.activity.BankCardActivity;
import com.jalbeno.kpmarket.activity.CollectActivity;
import com.jalbeno.kpmarket.activity.DiscountActivity;
import com.jalbeno.kpmarket.activity.HistoryActivity;
import com.jalbeno.kpmarket.activity.InformationActivity;
import com.jalbeno.kpmarket.activity.LoginActivity;
import com.jalbeno.kpmarket.activity.MineManageActivity;
import com.jalbeno.kpmarket.activity.OrderGoodsActivity;
import com.jalbeno.kpmarket.application.MyApp;
import com.jalbeno.kpmarket.bean.ResultDataBean;
import com.jalbeno.kpmarket.bean.ResultBean;
import com.jalbeno.kpmarket.utils.IsPayApsswordDialog;
import com.jalbeno.kpmarket.utils.URLUtil;
import com.jalbeno.kpmarket.utils.Util;
import com.jalbeno.kpmarket.utils.json.JsonUtils;
import com.jalbeno.kpmarket.utils.volley.HttpUtils;
import com.jalbeno.kpmarket.utils.volley.VolleyListener;
import com.jalbeno.kpmarket.view.CircleImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the click listener for every row registered in onCreateView except the hotline row,
 * which has its own listener.
 */
public class MineFragment extends Fragment implements View.OnClickListener {

    /**
     * The root view is kept so onStart and myhandler can look up mine_user and
     * mine_login_register, which have no fields of their own.
     */
    private View view;
    private RelativeLayout user_manager, my_balance, my_canceled, my_order_all;
    private ImageView my_information;
    private RelativeLayout my_card, my_consumer, my_payment, my_goods;
    private RelativeLayout my_collect, my_attention, my_footprint;
    private LinearLayout my_hotline_phone;
    private TextView mine_login_register, user_nikename;
    /**
     * Count badges for the three order rows. myhandler hides each one when its count is zero and
     * otherwise shows the number.
     */
    private TextView my_payment_prompt, my_goods_prompt, my_canceled_prompt;   //未付款订单数量提示
    /**
     * A red dot with no number, shown only when the reply's messageNum is nonzero.
     */
    private ImageView my_information_prompt;  //未查看消息提示
    CircleImageView user_photo;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so the container's layout params are not
        // applied to the root view.
        view = inflater.inflate(R.layout.fragment_mine, null);

        my_information_prompt = (ImageView) view.findViewById(R.id.my_information_prompt);
        my_information = (ImageView) view.findViewById(R.id.my_information);
        user_photo = (CircleImageView) view.findViewById(R.id.user_photo);
        user_manager = (RelativeLayout) view.findViewById(R.id.user_manager);
        my_balance = (RelativeLayout) view.findViewById(R.id.my_balance);
        my_canceled = (RelativeLayout) view.findViewById(R.id.my_canceled);
        my_card = (RelativeLayout) view.findViewById(R.id.my_card);
        my_consumer = (RelativeLayout) view.findViewById(R.id.my_consumer);  //我的优惠卷
        my_payment = (RelativeLayout) view.findViewById(R.id.my_payment);
        my_collect = (RelativeLayout) view.findViewById(R.id.my_collect);
        my_attention = (RelativeLayout) view.findViewById(R.id.my_attention);
        my_footprint = (RelativeLayout) view.findViewById(R.id.my_footprint);
        my_goods = (RelativeLayout) view.findViewById(R.id.my_goods);
        my_order_all = (RelativeLayout) view.findViewById(R.id.my_order_all);
        my_hotline_phone = (LinearLayout) view.findViewById(R.id.my_hotline_phone);
        mine_login_register = (TextView) view.findViewById(R.id.mine_login_register);
        user_nikename = (TextView) view.findViewById(R.id.user_nikename);
        my_payment_prompt = (TextView) view.findViewById(R.id.my_payment_prompt);
        my_goods_prompt = (TextView) view.findViewById(R.id.my_goods_prompt);
        my_canceled_prompt = (TextView) view.findViewById(R.id.my_canceled_prompt);


        // mine_login_register has no case in onClick's switch, so for a user with a stored name a
        // tap on it does nothing; it reacts only in the logged-out branch.
        mine_login_register.setOnClickListener(this);
        my_information.setOnClickListener(this);
        user_manager.setOnClickListener(this);
        my_balance.setOnClickListener(this);
        my_canceled.setOnClickListener(this);
        my_card.setOnClickListener(this);
        my_consumer.setOnClickListener(this);  //我的优惠卷
        my_payment.setOnClickListener(this);
        my_goods.setOnClickListener(this);
        my_order_all.setOnClickListener(this);
        my_collect.setOnClickListener(this);
        my_attention.setOnClickListener(this);
        my_footprint.setOnClickListener(this);

        // The hotline row bypasses onClick, so it works without a network connection and without a
        // login.
        my_hotline_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setCancelable(false) means only the two buttons close the dialog; the button
                // labelled 确定 is the one that places the call.
                AlertDialog dialog = new AlertDialog.Builder(MineFragment.this.getContext()).setTitle("客服热线")
                        .setMessage("立刻拨打热线：400-000-0000").setIcon(R.mipmap.icon)
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                Toast.makeText(getActivity(), "客服热线", Toast.LENGTH_SHORT).show();
                                // ACTION_CALL with a tel URI built by Uri.fromParts dials the
                                // digits directly instead of opening the dialer.
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", "4000000000", null));//直接拨打
                                startActivity(intent);
                            }
                        }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setCancelable(false).create();
                dialog.show();
            }
        });

        return view;
    }

    @Override
    public void onClick(View v) {
        // The connection check runs first, so with no network every row, the login entry included,
        // only shows a toast.
        if (Util.checkConnection(getContext())) {
            // A user name stored as the literal text "null" counts as logged out, the same as a
            // real null; the tapped row is then ignored and LoginActivity opens instead.
            if (MyApp.getUserName() == null || "null".equals(MyApp.getUserName())) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            } else {
                switch (v.getId()) {
                    case R.id.my_information:
                        Intent intent = new Intent(getActivity(), InformationActivity.class);
                        startActivity(intent);
                        break;

                    case R.id.user_manager:   //个人信息
                        Intent intent1 = new Intent(getActivity(), MineManageActivity.class);
                        startActivity(intent1);
                        break;
                    // The three order-status rows and the all-orders row open the same
                    // OrderGoodsActivity and differ only in the ordersn and index extras; for
                    // example, my_goods sends ordersn 30 with index 1.
                    case R.id.my_payment:   //未付款
                        Intent in_payment = new Intent(getActivity(), OrderGoodsActivity.class);
                        in_payment.putExtra("ordersn", 10);
                        in_payment.putExtra("index", 0);
                        startActivity(in_payment);
                        break;
                    case R.id.my_goods:   //待收货
                        Intent in_goods = new Intent(getActivity(), OrderGoodsActivity.class);
                        in_goods.putExtra("ordersn", 30);
                        in_goods.putExtra("index", 1);
                        startActivity(in_goods);
                        break;
                    case R.id.my_canceled:     //已取消
                        Intent in_canceled = new Intent(getActivity(), OrderGoodsActivity.class);
                        in_canceled.putExtra("ordersn", 0);
                        in_canceled.putExtra("index", 2);
                        startActivity(in_canceled);
                        break;

                    case R.id.my_order_all:     //全部订单
                        Intent in = new Intent(getActivity(), OrderGoodsActivity.class);
                        in.putExtra("ordersn", 50);
                        in.putExtra("index", 4);
                        startActivity(in);
                        break;

                    case R.id.my_balance:     //账户余额
                        Intent intent2 = new Intent(getActivity(), DepoistRechargeActivity.class);
                        startActivity(intent2);
                        break;

                    case R.id.my_consumer:   //我的优惠卷
                        Intent intent3 = new Intent(getActivity(), DiscountActivity.class);
                        startActivity(intent3);
                        break;

                    case R.id.my_card:   //银行卡
                        Intent intent4 = new Intent(getActivity(), BankCardActivity.class);
                        startActivity(intent4);
                        break;
                    case R.id.my_collect:   //商品收藏
                        Intent intent5 = new Intent(getActivity(), CollectActivity.class);
                        startActivity(intent5);
                        break;
                    case R.id.my_attention:   //关注店铺
                        Intent intent6 = new Intent(getActivity(), AttentionActivity.class);
                        startActivity(intent6);
                        break;
                    case R.id.my_footprint:   //我的足迹
                        Intent intent7 = new Intent(getActivity(), HistoryActivity.class);
                        startActivity(intent7);
                }

            }

        } else {
            Util.showTextToast(getContext(), "当前无网络");
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // The photo is set again on every onStart. A null or empty path is skipped, so any image
        // already shown stays in place.
        if (MyApp.getUserPhoto() != null && !MyApp.getUserPhoto().equals("")) {
            user_photo.setImageURI(MyApp.getUserPhoto());
        }
        // Login state here comes from MyApp.getLogined(), while onClick tests the user name; the
        // two checks are independent.
        if (MyApp.getLogined()) {
            // The pay-password prompt opens only when both MyApp flags are 0, and it reopens on
            // every onStart for as long as they stay 0.
            if(MyApp.getUserHasPayPass() == 0 && MyApp.getUserSetPaypass() == 0){
                IsPayApsswordDialog pay = new IsPayApsswordDialog();
                pay.openDialog(getActivity());
            }
            Map<String, String> map = new HashMap<>();
            map.put("username", MyApp.getUserName());
            map.put("token", MyApp.getUserToken());
            // Without a connection the request is skipped, so the header and badges keep whatever
            // state they already had.
            if (Util.checkConnection(getActivity())) {
                postvolley(URLUtil.statecount, map);
            } else {
                Util.showTextToast(getActivity(), "网络连接已断开");
            }

        } else {
            // The logged-out branch resets the UI without a request: the login entry is shown, and
            // the user block and all four indicators are hidden.
            view.findViewById(R.id.mine_login_register).setVisibility(View.VISIBLE);
            view.findViewById(R.id.mine_user).setVisibility(View.INVISIBLE);
            my_information_prompt.setVisibility(View.INVISIBLE);  //未读消息提示隐藏
            my_payment_prompt.setVisibility(View.INVISIBLE);   //未付款
            my_goods_prompt.setVisibility(View.INVISIBLE);    //待收货
            my_canceled_prompt.setVisibility(View.INVISIBLE);   //已取消
        }

    }

    /**
     * Posts map to url and forwards only a code-0 reply to myhandler, as a what=1 Message carrying
     * reg.data. A failure is only logged and leaves the view unchanged.
     */
    private void postvolley(String url, Map<String, String> map) {
        HttpUtils.postVolley(MyApp.getMyContext(), url, map, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("Error", "连接失败---");
            }

            @Override
            public void onResponse(String response) {
                ResultBean reg = JsonUtils.parseJson(response, ResultBean.class);
               if(reg.code == 0) {
                   Message msg = new Message();
                   msg.what = 1;
                   msg.obj = reg.data;
                   myhandler.sendMessage(msg);
               }else if(reg.code == 10002) {
                   // On code 10002 the stored user is removed through MyApp.DeleteUser, but the
                   // screen is not touched here; the logged-out layout appears on the next
                   // onStart.
                   MyApp.DeleteUser();
               }
            }
        });
    }

    //处理信息
    Handler myhandler = new Handler(){
        // Runs on the looper bound by the no-argument Handler constructor. Only what=1 is handled,
        // and msg.obj must be a ResultDataBean for the cast below.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // The user block becomes visible and the login entry hidden only here, after a
                // code-0 reply, not directly in onStart.
                view.findViewById(R.id.mine_user).setVisibility(View.VISIBLE);
                view.findViewById(R.id.mine_login_register).setVisibility(View.INVISIBLE);
                 // With a null or empty nickname, the header falls back to the user name passed
                 // through Util.PhoneToString.
                 if(MyApp.getUserNikeName()==null||"".equals(MyApp.getUserNikeName())){
                    user_nikename.setText(Util.PhoneToString(MyApp.getUserName()));
                }else {
                    user_nikename.setText(MyApp.getUserNikeName());
                }
                //返回结果
                ResultDataBean reg = (ResultDataBean)msg.obj;
                //处理订单徽章
               if(reg.messageNum == 0){  //处理未查看的消息
                   my_information_prompt.setVisibility(View.INVISIBLE);  //隐藏红点图片
               }else {
                   my_information_prompt.setVisibility(View.VISIBLE);
               }

               // Each count follows the same rule: zero hides the badge and anything else shows it
               // with the number as text. A cancelOrderNum of 3 shows "3", and a later reply with
               // 0 hides it again.
               if(reg.cancelOrderNum == 0) { //已取消
                   my_canceled_prompt.setVisibility(View.INVISIBLE);  //隐藏提示数字
               }
                else {
                   my_canceled_prompt.setVisibility(View.VISIBLE);
                   my_canceled_prompt.setText(reg.cancelOrderNum+"");
               }

               if(reg.unReceiveOrderNum == 0) {  //待收货
                   my_goods_prompt.setVisibility(View.INVISIBLE);  //隐藏提示数字
               }
                else {
                   my_goods_prompt.setVisibility(View.VISIBLE);
                   my_goods_prompt.setText(reg.unReceiveOrderNum+"");
               }

               if(reg.unPayOrderNum == 0) {  //未付款
                   my_payment_prompt.setVisibility(View.INVISIBLE);  //隐藏提示数字
               }
                else {
                   my_payment_prompt.setVisibility(View.VISIBLE);
                   my_payment_prompt.setText(reg.unPayOrderNum+"");
               }

            }
        }
    };
}
