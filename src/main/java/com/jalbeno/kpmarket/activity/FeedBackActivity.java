/*
 * Feedback screen: the title bar's right view is made visible and acts as the submit button,
 * posting the trimmed text with the user's name and token to the feedback URL. A TextWatcher keeps
 * a label showing how many of 200 characters remain. The response code decides the outcome: 0
 * confirms and closes the page, 10002 opens the login screen, and 10003 reports that the server is
 * busy.
 */
package com.jalbeno.kpmarket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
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

/**
 * 意见反馈
 */

public class FeedBackActivity extends AppCompatActivity {
    private TextView title_right_img;
    private EditText feed_back_edit;
    private TextView feed_back_text;
    private RelativeLayout title_left_img;
    StringBuilder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        title_right_img = (TextView) findViewById(R.id.title_right_img);
        feed_back_text = (TextView) findViewById(R.id.feed_back_text);
        feed_back_edit = (EditText) findViewById(R.id.feed_back_edit);
        ((TextView) findViewById(R.id.title_center_text)).setText("意见反馈");
         title_left_img = (RelativeLayout) findViewById(R.id.title_left_img);
        feed_back_edit.addTextChangedListener(watcher);
        // Made visible here because it serves as the submit control.
        title_right_img.setVisibility(View.VISIBLE);
        title_left_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title_right_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leading and trailing whitespace is trimmed before sending; no length check is
                // made here, so empty text is still posted.
                String content = feed_back_edit.getText().toString().trim();
                Map<String,String> map = new HashMap<>();
                map.put("username", MyApp.getUserName());
                map.put("token",MyApp.getUserToken());
                map.put("content",content);
                String uri = URLUtil.feedback;
                postvolley(uri,map);
            }
        });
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
    //要求最多输入常200
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Only the after-change callback is used, and it updates the hint from the full current
        // length.
        @Override
        public void afterTextChanged(Editable s) {
            // Empty text shows the full allowance, and 1 to 200 characters show the remainder (150
            // typed gives 50 left). Above 200 the label keeps its last text because neither branch
            // matches.
            if (s.toString().length() == 0) {
                feed_back_text.setText("可以输入200个字符");
            } else if (s.toString().length() <= 200) {
                feed_back_text.setText("还可以输入" + (200 - s.toString().length()) + "个字符");
            }
        }
    };
    /**
     * Sends the form; network errors are only logged, with no message shown to the user.
     */
    private void postvolley(String url, Map<String, String> maps) {
        HttpUtils.postVolley(MyApp.getMyContext(), url, maps, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("Error", "连接失败---");
            }

            @Override
            public void onResponse(String response) {
                final ResultBean reg = (ResultBean) JsonUtils.parseJsonArray(response, ResultBean.class);
                // Success confirms with a toast and closes the screen; codes other than 0, 10002
                // and 10003 produce no feedback.
                if (reg.code == 0) {
                    Util.showTextToast(FeedBackActivity.this, "反馈已提交");
                    finish();
                }else if (reg.code==10002){
                    Util.showTextToast(FeedBackActivity.this,"账户过期请重新登陆");
                    Intent intent=new Intent(FeedBackActivity.this,LoginActivity.class);
                    startActivity(intent);
                }else if (reg.code==10003){
                    Util.showTextToast(FeedBackActivity.this,"服务器繁忙，请稍后再试");
                }

            }
        });
    }
}
