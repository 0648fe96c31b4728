/*
 * Displays a payment receipt. The completion time comes from the "finishTime" intent extra,
 * formatted by Util.TimeToString. The address, receiver name, order number and price are read from
 * static MyApp fields that must already be filled before this activity starts. The close button
 * just finishes the activity, while the other button opens MainActivity and then finishes.
 */
package com.jalbeno.kpmarket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalbeno.kpmarket.R;
import com.jalbeno.kpmarket.application.MyApp;
import com.jalbeno.kpmarket.bean.OrderFinishBean;
import com.jalbeno.kpmarket.utils.URLUtil;
import com.jalbeno.kpmarket.utils.Util;
import com.jalbeno.kpmarket.utils.json.JsonUtils;
import com.jalbeno.kpmarket.utils.volley.HttpUtils;
import com.jalbeno.kpmarket.utils.volley.VolleyListener;

import java.util.HashMap;
import java.util.Map;

public class PayFinishActivity extends AppCompatActivity implements View.OnClickListener{

    private TextView pay_finish_address,
                      pay_finish_date,
                      pay_finish_ordersn,
                      pay_finish_name,
                      pay_finish_price;
    private Button pay_finish_button;
    private LinearLayout pay_finish_order_li;
    OrderFinishBean orderFinishBean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_finish);
        Intent intent = getIntent();
        // Util.TimeToString receives this string exactly as it was passed in the intent extra.
        String finishtime = intent.getStringExtra("finishTime");
        String time = Util.TimeToString(finishtime);
        pay_finish_address = (TextView) findViewById(R.id.pay_finish_address);
        pay_finish_ordersn = (TextView) findViewById(R.id.pay_finish_ordersn);
        pay_finish_date = (TextView) findViewById(R.id.pay_finish_date);
        pay_finish_name = (TextView) findViewById(R.id.pay_finish_name);
        pay_finish_price = (TextView) findViewById(R.id.pay_finish_price);
        pay_finish_button = (Button) findViewById(R.id.pay_finish_button);
        findViewById(R.id.pay_finish_close).setOnClickListener(this);
        pay_finish_button.setOnClickListener(this);
        // These MyApp values are read once, in onCreate, so a later change to them does not appear
        // on this screen.
        pay_finish_address.setText(MyApp.address);
        pay_finish_date.setText(time);
        pay_finish_name.setText(MyApp.receivername);
        pay_finish_ordersn.setText(MyApp.orderSn);
        pay_finish_price.setText("\uffe5" + MyApp.price);

    }




    Handler myhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {

                Log.d("TAGS",MyApp.address);
                Util.showTextToast(PayFinishActivity.this,MyApp.address);
                pay_finish_address.setText(MyApp.address);
                pay_finish_date.setText(orderFinishBean.finishTime);
                pay_finish_name.setText(MyApp.receivername);
                pay_finish_ordersn.setText(MyApp.orderSn);
                pay_finish_price.setText("\uffe5" + MyApp.price);

            }

        }

    };
    private void postvolley(String url, final Map<String, String> map) {
        HttpUtils.postVolley(MyApp.getMyContext(), url, map,new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error", "连接失败---");
                Util.showTextToast(PayFinishActivity.this, "连接失败---");
                Map<String, String> map = new HashMap<>();
                map.put("orderSn", MyApp.orderSn);
                postvolley(URLUtil.wxorder, map);

            }

            @Override
            public void onResponse(String response) {
                orderFinishBean = JsonUtils.parseJson(response, OrderFinishBean.class);

                Util.showTextToast(PayFinishActivity.this,orderFinishBean.toString());
                Message msg = new Message();
                msg.what = 1;
                PayFinishActivity.this.myhandler.sendMessage(msg);



            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.pay_finish_close:
                finish();
                break;
            // This starts MainActivity as a new activity and then closes the receipt, so pressing
            // back from MainActivity does not return to this screen.
            case R.id.pay_finish_button:
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
                break;

        }
    }
}
