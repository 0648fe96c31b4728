/*
 * Shows a single order and lets the user pay for it, cancel it, confirm receipt or call for a
 * return. On start it either loads an existing order by the serial number in the intent, or first
 * submits a new order built from the passed ids and optional receiver, then loads the order the
 * server returns. loadOrderData fills the shared fields (order, items, receiver, stores) and
 * groups the items by store into mOrderMap. Only then does it render the status area, address,
 * price and the expandable store/item list, whose adapter reads those same fields. Payment runs
 * through WeChat via MyApp, or through Alipay by handing a server-built order string to PayTask on
 * a worker thread, with the result posted back to mhandler.
 */
package com.jalbeno.kpmarket.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.jalbeno.kpmarket.R;
import com.jalbeno.kpmarket.application.MyApp;
import com.jalbeno.kpmarket.bean.OrderItemBean;
import com.jalbeno.kpmarket.bean.OrderListBean;
import com.jalbeno.kpmarket.bean.PayResult;
import com.jalbeno.kpmarket.bean.ReceiversBean;
import com.jalbeno.kpmarket.bean.ResultBean;
import com.jalbeno.kpmarket.bean.StoreBean;
import com.jalbeno.kpmarket.utils.NumberUtils;
import com.jalbeno.kpmarket.utils.ToastUtils;
import com.jalbeno.kpmarket.utils.URLUtil;
import com.jalbeno.kpmarket.utils.Util;
import com.jalbeno.kpmarket.utils.json.JsonUtils;
import com.jalbeno.kpmarket.utils.volley.HttpUtils;
import com.jalbeno.kpmarket.utils.volley.VolleyListener;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements View.OnClickListener itself, so the single onClick switch handles every view
 * registered in setOnListener.
 */
public class OrderDetailActivity extends FragmentActivity implements View.OnClickListener {
    private OrderListBean mOrderListBean;
    private ReceiversBean mReceiversBean;
    /**
     * Maps a store id to the items of that store. putInMap replaces the whole map after each
     * detail load, and the adapter looks up every group's children here by store id.
     */
    private Map<Integer,ArrayList<OrderItemBean>> mOrderMap = new HashMap<>();
    private ArrayList<StoreBean> mStoreList;
    private ArrayList<OrderItemBean> mOrderItems;
    /**
     * Null means the intent carried no receiver id (extra absent or 0), so receiverId is left out
     * of the commit request.
     */
    private Integer mReceiverId;
    /**
     * Raw string from the intent, sent unchanged as the "ids" parameter when committing a new
     * order.
     */
    private String mIds;
    private TextView mTvOrderSn;
    private TextView mTvOrderType;
    private TextView mTvPrice;
    private TextView mTvRealPay;
    private TextView mTvRemainTime;
    private TextView mTvCancel;
    private RelativeLayout rlPay;
    TextView receiverName;
    TextView receiverPhone;
    TextView receiverAddress;
    /**
     * Province, city, county and detail joined with no separators; go2Pay copies it into
     * MyApp.address.
     */
    private String mAddress;
    private TextView mTextView;
    /**
     * Starts as WECHAT_PAY, changes only through selectPayType, and is read when the pay button is
     * tapped.
     */
    private int mPayType = WECHAT_PAY;

    /**
     * Assigned only by setCountDownTime; cancelLayout and onDestroy cancel it so it stops ticking
     * and never reaches onFinish.
     */
    private MyCount mCountDown;
    /**
     * These two codes are only compared inside this class to pick the payment path; neither is
     * sent to a server.
     */
    public static final int WECHAT_PAY = 10001;
    public static final int ALI_PAY = 10002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        // initView must assign the views first, because setOnListener uses mTvCancel and the
        // request callbacks started by initData write into these views.
        initView();
        initData();
        setOnListener();
    }

    public void initData(){
        Intent intent = getIntent();
        // When a serial number is present, the order already exists and is only loaded; otherwise
        // a new order is committed first.
        String orderSn = intent.getStringExtra("sn_to_orderdetail");
        if (orderSn != null) {
            loadOrderData(orderSn);
        } else {
            // getIntExtra returns the default 0 when the extra is missing, so 0 is treated as "no
            // receiver chosen".
            int tempId = intent.getIntExtra("receiver_id", 0);
            if (tempId == 0) {
                mReceiverId = null;
            } else {
                mReceiverId = tempId;
            }
            mIds = intent.getStringExtra("order_ids");
            CommitOrderData();
        }
    }

    public void initView() {
        receiverName = (TextView) findViewById(R.id.tv_order_receiver_name);
        receiverPhone = (TextView) findViewById(R.id.tv_order_receiver_phone);
        receiverAddress = (TextView) findViewById(R.id.tv_order_receiver_address);
        mTvOrderSn = (TextView) findViewById(R.id.tv_order_sn);
        mTvOrderType = (TextView) findViewById(R.id.tv_order_type);
        mTvPrice = (TextView) findViewById(R.id.tv_order_price);
        mTvRealPay = (TextView) findViewById(R.id.tv_order_realpay);
        mTvRemainTime = (TextView) findViewById(R.id.tv_order_remain_time);
        mTextView = (TextView) findViewById(R.id.tv_order_textview2);
        rlPay = (RelativeLayout) findViewById(R.id.rl_order_pay);
        mTvCancel = (TextView) findViewById(R.id.tv_order_cancel);
    }

    public void setAddress(ReceiversBean receiversBean) {
        receiverName.setText(receiversBean.getReceiverName());
        receiverPhone.setText(receiversBean.getReceiverMobile());
        // Plain concatenation, e.g. parts "A", "B", "C", "D" give "ABCD".
        mAddress = receiversBean.getProvinceName() + receiversBean.getCityName() + receiversBean.getCountryName() + receiversBean.getDetails();
        receiverAddress.setText(mAddress);
    }

    public void setOrderInfo(OrderListBean orderListBean) {
        mTvOrderSn.setText(orderListBean.getOrderSn());
        // From the labels set below: 0 is cancelled, 10 awaiting payment, 20 awaiting shipment, 30
        // awaiting receipt and 40 completed. Any other value leaves the status area untouched.
        switch (orderListBean.getOrderState()) {
            case 0:
                cancelLayout();
                break;
            case 10:
                // Reads the field rather than the parameter; loadOrderData assigns mOrderListBean
                // before calling here, so both refer to the same order.
                setCountDownTime(mOrderListBean.getAddTime(), mOrderListBean.getOrderState());
                mTvOrderType.setText("待付款");
                break;
            case 20:
                waitSendLayout();
                break;
            case 30:
                waitReceiveLayout();
                break;
            case 40:
                orderCompletedlayout();
                break;

        }
    }

    public void setOrderPrice(OrderListBean orderListBean) {

        // Both the order price and the actual payment show the order total, formatted by
        // NumberUtils.
        mTvPrice.setText(NumberUtils.formatPrice(orderListBean.getOrderTotalprice().doubleValue()));
        mTvRealPay.setText(NumberUtils.formatPrice(orderListBean.getOrderTotalprice().doubleValue()));
    }

    /**
     * Posts the credentials, ids and optional receiver to create the order, then chains into
     * loadOrderData with the new serial number. A connection error is only logged, so the screen
     * stays unfilled.
     */
    public void CommitOrderData() {
        Map<String, String> map = new HashMap<>();
        map.put("username", MyApp.getUserName());
        map.put("token", MyApp.getUserToken());
        if (mReceiverId != null) {
            Log.d("mReceiverId", String.valueOf(mReceiverId));
            map.put("receiverId", String.valueOf(mReceiverId));
        }

        map.put("ids", mIds);
        HttpUtils.postVolley(MyApp.getMyContext(), URLUtil.COMMITORDER, map, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.i("go2CommitOrder", "----连接错误，提交订单失败----");
            }

            @Override
            public void onResponse(String response) {
                Log.d("go2CommitOrder", response);
                ResultBean resultBean = JsonUtils.parseJson(response, ResultBean.class);
                // Only the new order's serial number is used here; the full details come from the
                // follow-up detail request.
                OrderListBean orderListBean = resultBean.getData().getOrder();
                String orderSn = orderListBean.getOrderSn();
                loadOrderData(orderSn);
            }
        });

    }

    /**
     * The serial number is appended to the detail URL path, while the credentials go in the POST
     * body.
     */
    public void loadOrderData(String orderSn) {
        Map<String, String> map = new HashMap<>();
        map.put("username", MyApp.getUserName());
        map.put("token", MyApp.getUserToken());
        final String url = URLUtil.ORDER_DETAIL + orderSn;
        HttpUtils.postVolley(MyApp.getMyContext(), url, map, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("OrderDetail", "----订单详情  连接失败----");
            }

            @Override
            public void onResponse(String response) {
                Log.d("OrderDetail", response);
                ResultBean resultBean = JsonUtils.parseJson(response, ResultBean.class);
                mOrderListBean = resultBean.getData().getOrder();
                mOrderItems = mOrderListBean.getOrderItems();
                mReceiversBean = resultBean.getData().getReceiver();
                mStoreList = resultBean.getData().getStores();
                // Must run before initListView, because the adapter reads children from mOrderMap
                // by store id.
                putInMap();

                setOrderInfo(mOrderListBean);
                setAddress(mReceiversBean);
                setOrderPrice(mOrderListBean);
                // A new adapter is created on every load, so the reload after confirmReceive
                // rebuilds the list from the fresh data.
                initListView();
            }

        });
    }

    public void setOnListener() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_order_pay).setOnClickListener(this);
        findViewById(R.id.tv_order_confirm_receive).setOnClickListener(this);
        findViewById(R.id.tv_order_refund).setOnClickListener(this);
        findViewById(R.id.rl_order_wepay).setOnClickListener(this);
        findViewById(R.id.rl_order_alipay).setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
    }

    public void initListView() {
        ExpandableListView mExListView = (ExpandableListView) findViewById(R.id.exlv_order);
        OrderAdapter orderAdapter = new OrderAdapter();
        mExListView.setAdapter(orderAdapter);
        expandAll(mExListView);
    }

    /**
     * Compares each store against every item. Example: stores 5 and 7 with items whose store ids
     * are 5, 7, 5 give {5: [item1, item3], 7: [item2]}. Items whose store is not listed are
     * dropped, and a store with a null id gets an empty list under the key null.
     */
    public void putInMap() {
        Map<Integer, ArrayList<OrderItemBean>> map = new HashMap<>();
        for (int i = 0; i < mStoreList.size(); i++) {
            ArrayList<OrderItemBean> orderItems = new ArrayList<>();
            Integer storeId = mStoreList.get(i).getStoreId();
            for (int j = 0; j < mOrderItems.size(); j++) {
                if (storeId != null && storeId.equals(mOrderItems.get(j).getStoreId())) {
                    orderItems.add(mOrderItems.get(j));
                }
            }
            map.put(storeId, orderItems);
        }
        // Built in a local map and swapped in at the end, so the field never holds a half-filled
        // grouping.
        mOrderMap = map;
    }

    /**
     * Copies the address, receiver name, serial number and total into MyApp's static fields, then
     * starts the WeChat payment through MyApp.WXPay.
     */
    public void go2Pay() {


        MyApp.address = mAddress;
        MyApp.receivername = mReceiversBean.getReceiverName();
        MyApp.orderSn = mOrderListBean.getOrderSn();
        MyApp.price = mOrderListBean.getOrderTotalprice();
        MyApp.WXPay(mOrderListBean.getOrderSn(), mOrderListBean.getOrderTotalprice());

        //倒数计时，过段时间后自动finish activity
        Timer tim = new Timer();
        // The task runs on the Timer's own thread after 6000 ms and finishes the activity whether
        // or not the payment has completed.
        tim.schedule(new TimerTask() {
            @Override
            public void run() {
                OrderDetailActivity.this.finish();
            }
        }, 6000);
    }

    /**
     * Sends the serial number and total to the Alipay endpoint; postvolley passes the returned
     * order string to PayTask.
     */
    private void goAliPay() {
        Map<String, String> map = new HashMap<>();
        map.put("orderSn", mOrderListBean.getOrderSn());
        map.put("totalFee", String.valueOf(mOrderListBean.getOrderTotalprice()));
        postvolley(URLUtil.alipay, map);
    }

    /**
     * Expands one group per store so every item shows without tapping. It must run after
     * setAdapter, since groups only exist once the adapter is attached.
     */
    public void expandAll(ExpandableListView exlv) {
        for (int i = 0; i < mStoreList.size(); i++) {
            exlv.expandGroup(i);
        }
    }

    /**
     * Hides the pay controls and stops the countdown, so its onFinish cannot call cancelOrder
     * again for an order that is already cancelled.
     */
    public void cancelLayout() {
        mTextView.setVisibility(View.GONE);
        mTvCancel.setVisibility(View.GONE);
        findViewById(R.id.ll_order_pay).setVisibility(View.GONE);
        if (mCountDown != null) {
            mCountDown.cancel();
        }
        mTvRemainTime.setText("订单结束");
        mTvOrderType.setText("已取消");
    }

    /**
     * An order awaiting shipment needs no payment, so both the pay-type choice and the whole
     * bottom bar are hidden.
     */
    public void waitSendLayout() {
        mTvOrderType.setText("待发货");
        findViewById(R.id.ll_order_pay_type).setVisibility(View.GONE);
        findViewById(R.id.rl_order_bottom).setVisibility(View.GONE);

    }

    /**
     * Swaps the pay bar for the confirm-receipt button, which opens confirmReceiveDialog.
     */
    public void waitReceiveLayout() {
        mTvOrderType.setText("待收货");
        findViewById(R.id.ll_order_pay_type).setVisibility(View.GONE);
        findViewById(R.id.rl_order_pay).setVisibility(View.GONE);
        findViewById(R.id.tv_order_confirm_receive).setVisibility(View.VISIBLE);
    }

    /**
     * Swaps the pay bar for the refund button, which opens the customer-service dialog.
     */
    public void orderCompletedlayout() {
        mTvOrderType.setText("已完成");
        findViewById(R.id.ll_order_pay_type).setVisibility(View.GONE);
        findViewById(R.id.rl_order_pay).setVisibility(View.GONE);
        findViewById(R.id.tv_order_refund).setVisibility(View.VISIBLE);
    }

    /**
     * Only the positive button sends the cancel request; the negative one just closes the dialog.
     */
    public void confirmCancel() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("注意");
        builder.setMessage("您确定要取消订单吗");
        builder.setIcon(R.mipmap.icon);
        builder.setPositiveButton("确定取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelOrder();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("再想想", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Also called by MyCount.onFinish when the payment window runs out. Any response switches the
     * screen to the cancelled layout without reading the body; a connection error is only logged.
     */
    public void cancelOrder() {
        Map<String, String> map = new HashMap<>();
        map.put("username", MyApp.getUserName());
        map.put("token", MyApp.getUserToken());
        map.put("orderSn", mOrderListBean.getOrderSn());
        HttpUtils.postVolley(this, URLUtil.CANCEL_ORDER, map, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("cancelOrder", "----取消订单 连接失败----");
            }

            @Override
            public void onResponse(String response) {
                Log.d("cancelOrder", response);
                cancelLayout();
            }
        });
    }

    /**
     * Only the positive button calls confirmReceive.
     */
    public void confirmReceiveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("注意");
        builder.setMessage("请确认收到货再点击确认收货");
        builder.setIcon(R.mipmap.icon);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                confirmReceive();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * On a response it shows a toast, reloads the order so the status and layout reflect the new
     * state, and hides the confirm button.
     */
    public void confirmReceive() {
        Map<String, String> map = new HashMap<>();
        map.put("username", MyApp.getUserName());
        map.put("token", MyApp.getUserToken());
        map.put("orderSn", mOrderListBean.getOrderSn());
        HttpUtils.postVolley(this, URLUtil.confirmReceipt, map, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("comfirmReceive", "----确认收货  连接失败----");
            }

            @Override
            public void onResponse(String response) {
                Log.d("comfirmReceive", response);
                ToastUtils.showToast("确认收货成功");
                loadOrderData(mOrderListBean.getOrderSn());
                findViewById(R.id.tv_order_confirm_receive).setVisibility(View.GONE);
            }
        });
    }

    /**
     * On confirm it calls the hotline only if CALL_PHONE is already granted. Otherwise it requests
     * the permission with request code 1, and the call is not placed on that tap.
     */
    public void customService() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("客服热线");
        builder.setMessage("退货请拨打：400-000-0000");
        builder.setIcon(R.mipmap.icon);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // ACTION_CALL dials without showing the dialer, which is why the CALL_PHONE
                // permission is checked before starting it.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", "4000000000", null));
                if (ActivityCompat.checkSelfPermission(OrderDetailActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(intent);
                } else {
                    ActivityCompat.requestPermissions(OrderDetailActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * The deadline is the add time plus 86,400,000 ms (24 h). Example: an order added 2 h ago
     * gives 79,200,000 ms, counted down in 1000 ms ticks. If the deadline has passed the value is
     * zero or negative, and CountDownTimer then calls onFinish at once, which cancels the order.
     */
    public void setCountDownTime(long addTime, int orderState) {
        if (orderState == 10 || orderState == 20) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH时mm分ss秒", Locale.getDefault());
            // The remaining span is formatted as if it were a timestamp, so GMT keeps the local
            // offset from shifting the hours. Example: 3,723,000 ms shows as "01时02分03秒"; spans
            // under 24 h fit the HH field.
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
            long endTime = addTime + 24 * 60 * 60 * 1000;
            long currentTime = System.currentTimeMillis();
            long millisInFuture = endTime - currentTime;
            mCountDown = new MyCount(millisInFuture, 1000, dateFormat);
            mCountDown.start();
        } else {
            rlPay.setVisibility(View.GONE);
        }
    }

    /**
     * Inner class, so it writes to this activity's remaining-time view on each tick and cancels
     * the order when time runs out.
     */
    public class MyCount extends CountDownTimer {
        SimpleDateFormat dateFormat;

        public MyCount(long millisInFuture, long countDownInterval, SimpleDateFormat dateFormat) {
            super(millisInFuture, countDownInterval);
            this.dateFormat = dateFormat;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mTvRemainTime.setText(dateFormat.format(millisUntilFinished));
        }

        @Override
        public void onFinish() {
            cancelOrder();
        }
    }

    /**
     * Keeps the two checkboxes mutually exclusive and records the choice that onClick reads when
     * the pay button is tapped.
     */
    private void selectPayType(int payType) {
        if (payType == WECHAT_PAY) {
            ((CheckBox) findViewById(R.id.cb_order_wepay)).setChecked(true);
            ((CheckBox) findViewById(R.id.cb_order_alipay)).setChecked(false);
        } else if (payType == ALI_PAY) {
            ((CheckBox) findViewById(R.id.cb_order_alipay)).setChecked(true);
            ((CheckBox) findViewById(R.id.cb_order_wepay)).setChecked(false);
        }
        mPayType = payType;
    }

    @Override
    public void onClick(View view) {
        // One switch handles every view registered in setOnListener, dispatching by view id.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_order_wepay:
                selectPayType(WECHAT_PAY);
                break;
            case R.id.rl_order_alipay:
                selectPayType(ALI_PAY);
                break;
            case R.id.tv_order_refund:
                customService();
                break;
            case R.id.tv_order_confirm_receive:
                confirmReceiveDialog();
                break;
            case R.id.tv_order_cancel:
                confirmCancel();
                break;
            case R.id.tv_order_pay:
                // WeChat pay needs the app installed and supporting the API. The pay button is
                // then made unclickable so repeated taps cannot start a second payment before the
                // timer in go2Pay finishes the activity.
                if (mPayType == WECHAT_PAY) {
                    if (isWXAppInstall()) {
                        go2Pay();
                        findViewById(R.id.tv_order_pay).setClickable(false);
                    } else {
                        Util.showTextToast(OrderDetailActivity.this, "抱歉，您尚未安装微信");
                    }
                } else if (mPayType == ALI_PAY) {
                    goAliPay();
                }
                break;
            default:
                break;
        }
    }

    private boolean isWXAppInstall() {
        // Registers the app id with the WeChat API, then reports whether WeChat is installed and
        // supports the API.
        IWXAPI api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp("YOUR_WECHAT_APP_ID");
        return api.isWXAppInstalled() && api.isWXAppSupportAPI();
    }

    /**
     * The response body is the order string for the Alipay SDK. Once unescaped it is paid on a new
     * thread, and the result travels back to the main thread through mhandler with what = 1.
     */
    public void postvolley(String url, Map<String, String> map) {
        HttpUtils.postVolley(MyApp.getMyContext(), url, map, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("Error", "连接失败---");
            }

            @Override
            public void onResponse(String response) {
                // Logs the raw response with its double quotes escaped, followed by a marker
                // suffix.
                Log.e("TAG", "预支付订单:" + response.replace("\"", "\\\"") + "+++++++++++++++");
                // Collapses each pair of backslashes into one, e.g. a\\b becomes a\b, before the
                // string reaches PayTask.
                final String orderInfo = response.replace("\\\\", "\\");
                Log.e("TAG", "预支付订单:" + orderInfo + "+++++++++++++++");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = 1;
                        // PayTask.pay waits for the payment flow to return, which is why it runs
                        // on this thread and not the main one; true asks the SDK to show its
                        // loading indicator.
                        msg.obj = new PayTask(OrderDetailActivity.this).pay(orderInfo, true);
                        mhandler.sendMessage(msg);
                    }
                }).start();
            }
        });
    }

    /**
     * Cancelling here stops ticks from writing to views after the screen closes and keeps onFinish
     * from cancelling the order afterwards.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCountDown != null) {
            mCountDown.cancel();
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may show toasts.
     */
    Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Wraps the raw result string returned by PayTask.pay so its status code can
                    // be read.
                    PayResult payResult = new PayResult((String) msg.obj);
                    Log.e("TAG", payResult.toString());
                    payResult.getResult();

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(OrderDetailActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {

                        // "8000"代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {

                            Toast.makeText(OrderDetailActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else {
                            // 其他值判断为支付失败

                            Toast.makeText(OrderDetailActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
            }
        }
    };

    /**
     * Groups are the stores in mStoreList order; each group's children are the mOrderMap list
     * stored under that store's id.
     */
    public class OrderAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return mStoreList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Depends on putInMap having put an entry for every store in mStoreList.
            return mOrderMap.get(mStoreList.get(groupPosition).getStoreId()).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mStoreList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mOrderMap.get(mStoreList.get(groupPosition).getStoreId()).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Positions double as ids; hasStableIds reports true.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder groupHolder;
            if (convertView == null) {
                groupHolder = new GroupHolder();
                convertView = View.inflate(MyApp.getMyContext(), R.layout.item_commit_store_exlv, null);
                groupHolder.tv_commit_shop = ((TextView) convertView.findViewById(R.id.tv_commit_shop));
                groupHolder.tv_commit_express = ((TextView) convertView.findViewById(R.id.tv_commit_express));
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder) convertView.getTag();
            }
            groupHolder.tv_commit_shop.setText(mStoreList.get(groupPosition).getStoreName());
            // The listener is set again on every bind, so a recycled row opens tracking for the
            // store now shown at this position.
            groupHolder.tv_commit_express.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tracking screen is opened only when Util.checkConnection passes;
                    // otherwise a toast asks the user to check the network.
                    if (Util.checkConnection(OrderDetailActivity.this)) {
                        Intent in = new Intent(OrderDetailActivity.this, ExpressageActivity.class);
                        in.putExtra("expressCode", mStoreList.get(groupPosition).getExpressCode());
                        in.putExtra("expressSn", mStoreList.get(groupPosition).getExpressSn());
                        startActivity(in);
                    } else {
                        Util.showTextToast(OrderDetailActivity.this, "请检查网络连接");
                    }
                }
            });
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder childHolder;
            if (convertView == null) {
                convertView = View.inflate(MyApp.getMyContext(), R.layout.item_order_commit_lv, null);
                childHolder = new ChildHolder();
                childHolder.tvProName = ((TextView) convertView.findViewById(R.id.tv_commit_pro_name));
                childHolder.tvProPrice = ((TextView) convertView.findViewById(R.id.tv_commit_pro_price));
                childHolder.tvProNum = ((TextView) convertView.findViewById(R.id.tv_commit_pro_num));
                childHolder.ivPro = ((ImageView) convertView.findViewById(R.id.iv_commit_pro));
                convertView.setTag(childHolder);
            } else {
                childHolder = (ChildHolder) convertView.getTag();
            }
            // Finds the item by store id first, then by position within that store's list.
            OrderItemBean orderItem = mOrderMap.get(mStoreList.get(groupPosition).getStoreId()).get(childPosition);
            childHolder.tvProName.setText(orderItem.getProductName());
            childHolder.tvProPrice.setText(NumberUtils.formatDetailPrice(orderItem.getProductPrice().doubleValue()));
            childHolder.tvProNum.setText(NumberUtils.formatCommitNum(orderItem.getProductAmount().intValue()));
            Log.d("productImage", orderItem.getProductImage());
            // Glide shows the default cart image while the product image loads.
            Glide.with(MyApp.getMyContext()).load(orderItem.getProductImage()).placeholder(R.drawable.img_cart_default).into(childHolder.ivPro);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        class GroupHolder {
            TextView tv_commit_shop;
            TextView tv_commit_express;
        }

        class ChildHolder {
            TextView tvProName;
            TextView tvProPrice;
            TextView tvProNum;
            ImageView ivPro;
        }



    }

}
