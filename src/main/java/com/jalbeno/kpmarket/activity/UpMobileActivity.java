/*
 * Screen for changing the bound phone number, offering two routes. One opens ForgetPassActivity
 * with the current user name as "mobile" and flag 0; the other opens AuthenticationActivity with
 * flag 1. The title's left area closes the screen. It passes itself to
 * MyActivityManage.pushOneActivity on creation and reports resume and pause to Umeng's
 * MobclickAgent.
 */
package com.jalbeno.kpmarket.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalbeno.kpmarket.R;
import com.jalbeno.kpmarket.application.MyApp;
import com.jalbeno.kpmarket.utils.MyActivityManage;
import com.umeng.analytics.MobclickAgent;

public class UpMobileActivity extends Activity implements View.OnClickListener {

    RelativeLayout title_left_img;
    RelativeLayout updata_user_mobile_one;
    RelativeLayout updata_user_mobile_two;
    /**
     * Shared by both routes; each click replaces it with a fresh Intent before starting it.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_up_mobile);
        MyActivityManage.pushOneActivity(this);
        updata_user_mobile_two = (RelativeLayout) findViewById(R.id.updata_user_mobile_two);
        updata_user_mobile_one = (RelativeLayout) findViewById(R.id.updata_user_mobile_one);
        title_left_img = (RelativeLayout) findViewById(R.id.title_left_img);
        TextView title_center_text = (TextView) findViewById(R.id.title_center_text);
        title_center_text.setText("修改绑定手机");
        updata_user_mobile_one.setOnClickListener(this);
        updata_user_mobile_two.setOnClickListener(this);
        title_left_img.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.updata_user_mobile_one:
                intent = new Intent(UpMobileActivity.this, ForgetPassActivity.class);
                // MyApp.getUserName() is what the first route sends under the "mobile" key.
                intent.putExtra("mobile", MyApp.getUserName());
                intent.putExtra("flag", 0);
                startActivity(intent);

                break;
            case R.id.updata_user_mobile_two:
                intent = new Intent(UpMobileActivity.this, AuthenticationActivity.class);
                intent.putExtra("flag", 1);
                startActivity(intent);
                break;
            case R.id.title_left_img:
                finish();
                break;


            default:
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Paired with MobclickAgent.onPause below, so Umeng sees each period this screen is in the
        // foreground.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }
}
