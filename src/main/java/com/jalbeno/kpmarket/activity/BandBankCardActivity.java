/*
 * Binds a bank card to the user by sending the name, ID number, card number and phone to the
 * authentication endpoint. The name and ID number arrive in the starting intent as "name" and
 * "card"; only the name is displayed, and both are sent as received. Tapping the bind button reads
 * and trims the two inputs, checks them, and passes the request to postvolley. The server's reply
 * is shown to the user only when its code is not 0.
 */
package com.jalbeno.kpmarket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalbeno.kpmarket.R;
import com.jalbeno.kpmarket.application.MyApp;
import com.jalbeno.kpmarket.bean.ResultBean;
import com.jalbeno.kpmarket.utils.URLUtil;
import com.jalbeno.kpmarket.utils.Util;
import com.jalbeno.kpmarket.utils.json.JsonUtils;
import com.jalbeno.kpmarket.utils.volley.HttpUtils;
import com.jalbeno.kpmarket.utils.volley.VolleyListener;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

// 绑定银行卡
public class BandBankCardActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView band_bank_name_text;
    private EditText band_bank_card_edit;
    private EditText band_bank_phone_edit;
    private ImageView band_bank_card_cancel;
    private ImageView band_bank_phone_cancel;
    private Button band_bank_card_button;


    private String phone; // 电话
    private String bankcard; // 银行卡号
    /**
     * Real name from the intent extra "name"; it is shown in band_bank_name_text and sent as
     * realName.
     */
    private String name;
    /**
     * ID card number from the intent extra "card"; it is sent as idCardNo and is not shown.
     */
    private String card;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_band_bank_card);
        RelativeLayout title_left_img = (RelativeLayout) findViewById(R.id.title_left_img);
        title_left_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title_center_text = (TextView) findViewById(R.id.title_center_text);
        title_center_text.setText("绑定银行卡");
        Intent intent =getIntent();
        name = intent.getStringExtra("name");
        card = intent.getStringExtra("card");
        band_bank_card_edit = (EditText) findViewById(R.id.band_bank_card_edit);
        band_bank_phone_edit = (EditText) findViewById(R.id.band_bank_phone_edit);
        band_bank_card_cancel = (ImageView) findViewById(R.id.band_bank_card_cancel);
        band_bank_phone_cancel = (ImageView) findViewById(R.id.band_bank_phone_cancel);
        band_bank_name_text = (TextView) findViewById(R.id.band_bank_name_text);
        band_bank_card_button = (Button) findViewById(R.id.band_bank_card_button);
        band_bank_name_text.setText(name);

        band_bank_card_button.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // 获取银行卡号和电话
        bankcard = band_bank_card_edit.getText().toString().trim();
        phone = band_bank_phone_edit.getText().toString().trim();

        // 先接受用户输入的内容
        if (!("").equals(bankcard)) {
            if(Util.isMobileNO(phone)){
                // 联网绑定银行卡
                Map<String, String> map = new HashMap<>();
                map.put("username", MyApp.getUserName());
                map.put("token", MyApp.getUserToken());
                map.put("realName",name);
                map.put("idCardNo",card);
                map.put("cardNo",bankcard);
                map.put("mobile",phone);
                postvolley(URLUtil.authentication, map);
            }else{
                Util.showTextToast(BandBankCardActivity.this, "请检查手机号");
            }

        } else {
            Util.showTextToast(BandBankCardActivity.this, "请输入银行卡号");
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    // 联网请求数据
    private void postvolley(String url, final Map<String, String> map) {
        HttpUtils.postVolley(MyApp.getMyContext(), url, map, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Failure is only logged; no toast appears.
                Log.d("Error", "连接失败---");
            }

            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                Message msg = new Message();
                msg.what = 1;
                Log.d("TAG",response+"+++++++++++++++++++++++++++++++++++++++++++");
                ResultBean regi = JsonUtils.parseJson(response, ResultBean.class);
                // A non-zero code logs and toasts the server message. Code 0 produces no visible
                // change, and the screen stays open.
                if (regi.getCode() != 0) {
                    Log.d("TAG", regi.getMessage());
                    Util.showTextToast(BandBankCardActivity.this,regi.message);
                }
            }
        });
    }
}
