/*
 * Collects a six-digit payment password and checks it with the server before moving on. The
 * EditText only acts as an input source: the watcher copies typed characters into the builder,
 * caps it at six, then empties the field, and each added digit reveals one of six dot images. The
 * delete key, caught in onKeyDown, removes the last stored digit and hides its dot. The next
 * button sends the six digits with the cached username and token to the check endpoint, and on
 * success the flag from the starting intent picks the next screen.
 */
package com.jalbeno.kpmarket.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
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
import com.jalbeno.kpmarket.utils.MyActivityManage;
import com.jalbeno.kpmarket.utils.URLUtil;
import com.jalbeno.kpmarket.utils.Util;
import com.jalbeno.kpmarket.utils.json.JsonUtils;
import com.jalbeno.kpmarket.utils.volley.HttpUtils;
import com.jalbeno.kpmarket.utils.volley.VolleyListener;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class AuthenticationActivity extends Activity {
    // 验证密码的界面

    Button authen_next_button;
    private ImageView sdk2_pwd_one_img; // 密码第一位后面图片隐藏
    private ImageView sdk2_pwd_two_img;// 密码第二位后面图片隐藏
    private ImageView sdk2_pwd_three_img;// 密码第三位后面图片隐藏
    private ImageView sdk2_pwd_four_img;// 密码第四位后面图片隐藏
    private ImageView sdk2_pwd_five_img;// 密码第五位后面图片隐藏
    private ImageView sdk2_pwd_six_img; // 密码第六位后面图片隐藏

    private EditText sdk2_pwd_edit_simple;// 输入框
    ImageView[] imageViews;
    /**
     * Holds the entered digits, at most six; the builder, not the EditText, is what gets sent as
     * payPassword.
     */
    StringBuilder builder;
    /**
     * 0 opens the certification screen and 1 opens the new-mobile screen after a successful check.
     * It defaults to 0 when the intent carries no flag, and any other value opens nothing.
     */
    private int flag; // 跳转判断

    // 监听输入框的内容
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Clearing the field below fires this callback again with empty text, and this check
            // keeps that second pass from doing anything.
            if (s.toString().length() != 0) {
                if (builder.length() < 6) {
                    // Takes only as many characters as there are free slots. For example, with 4
                    // digits stored and "123" entered, min(3, 2) = 2 appends "12" and the length
                    // becomes 6; later input is discarded.
                    builder.append(s, 0, Math.min(s.length(), 6 - builder.length()));
                    setTextValue();
                }
                // The field is emptied every time, even when the builder is already full, so it
                // never keeps visible text.
                s.delete(0, s.length());
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
        TextView title_center_text = (TextView) findViewById(R.id.title_center_text);
        title_center_text.setText("身份验证");
        MyActivityManage.pushOneActivity(this);

        flag = getIntent().getIntExtra("flag",0);
        builder = new StringBuilder(); // 存放密码的string
        sdk2_pwd_one_img = (ImageView) findViewById(R.id.sdk2_pwd_one_img);
        sdk2_pwd_two_img = (ImageView) findViewById(R.id.sdk2_pwd_two_img);
        sdk2_pwd_three_img = (ImageView) findViewById(R.id.sdk2_pwd_three_img);
        sdk2_pwd_four_img = (ImageView) findViewById(R.id.sdk2_pwd_four_img);
        sdk2_pwd_five_img = (ImageView) findViewById(R.id.sdk2_pwd_five_img);
        sdk2_pwd_six_img = (ImageView) findViewById(R.id.sdk2_pwd_six_img);

        sdk2_pwd_edit_simple = (EditText) findViewById(R.id.sdk2_pwd_edit_simple);

        // The order matches the digit positions, so imageViews[i] is the dot for the digit at
        // builder index i.
        imageViews = new ImageView[]{sdk2_pwd_one_img, sdk2_pwd_two_img,
                sdk2_pwd_three_img, sdk2_pwd_four_img, sdk2_pwd_five_img,
                sdk2_pwd_six_img};// 存放图片框的 数组
        sdk2_pwd_edit_simple.addTextChangedListener(watcher);

        authen_next_button = (Button) findViewById(R.id.authen_next_button);
        RelativeLayout title_left_img = (RelativeLayout) findViewById(R.id.title_left_img);
        title_left_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        authen_next_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Fewer than six digits stops here with a toast and no request.
                if (builder.length()== 6) {

                    // 联网验证密码
                    Map<String, String> map = new HashMap<>();
                    map.put("username", MyApp.getUserName());
                    map.put("token", MyApp.getUserToken());
                    map.put("payPassword",builder.toString());
                    postvolley(URLUtil.checkpaypass, map);

                } else {
                    Util.showTextToast(AuthenticationActivity.this,
                            "请输入六位支付密码");
                }

            }
        });

    }

    // 设置 密码图片的隐藏及显示
    private void setTextValue() {

        String str = builder.toString();

        int len = str.length();


        // Reveals the dot at the index of the newest digit; for example, length 3 shows
        // imageViews[2]. It is called only after at least one character was appended, so len is at
        // least 1 here.
        if (len <= 6) {
            imageViews[len - 1].setVisibility(View.VISIBLE);
        }

    }

    // 删除输入框的内容和删除View 中的图片
    private void delTextValue() {
        String str = builder.toString();

        int len = str.length();

        // An empty builder is skipped, which keeps the index len - 1 from becoming -1.
        if (len != 0) {
            if (len > 0 && len <= 6) {
                // Uses the length from before the deletion. With 3 digits it removes index 2 and
                // hides imageViews[2], the same dot setTextValue showed for that digit.
                builder.delete(len - 1, len);
            }
            imageViews[len - 1].setVisibility(View.INVISIBLE);

        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the delete key edits the password; returning true reports every key as handled by
        // this activity.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            delTextValue();
        }
        return true;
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
                // A failure is only logged; the user sees no message and stays on this screen.
                Log.d("Error", "连接失败---");
            }

            @Override
            public void onResponse(String response) {
                Message msg = new Message();
                msg.what = 1;
                ResultBean regi = JsonUtils.parseJson(response, ResultBean.class);
                // Code 0 means the password was accepted; otherwise the server's message is shown
                // as a toast.
                if (regi.getCode() == 0) {
                    // The next screen is started on top of this one without finishing it.
                    if(flag == 0){
                        Intent i = new Intent(AuthenticationActivity.this, CertificationActivity.class);
                        startActivity(i);
                    }else if(flag == 1){
                        Intent i = new Intent(AuthenticationActivity.this, NewMobileActivity.class);
                        startActivity(i);
                    }
                } else {
                    Util.showTextToast(AuthenticationActivity.this, regi.message);
                }
            }
        });
    }


}
