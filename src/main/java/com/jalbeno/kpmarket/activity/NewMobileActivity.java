/*
 * Lets the user enter a new phone number to rebind the account and forwards it to
 * ForgetPassActivity. The number is sent on only if the device is online and Util.isMobileNO
 * accepts it; otherwise a toast explains which check failed.
 */
package com.jalbeno.kpmarket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalbeno.kpmarket.R;
import com.jalbeno.kpmarket.utils.MyActivityManage;
import com.jalbeno.kpmarket.utils.Util;
import com.umeng.analytics.MobclickAgent;

public class NewMobileActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText new_phone;
    private Button new_phone_next;
    private ImageView phone_cancel;
    RelativeLayout title_left_img;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_mobile);
        // Hands this activity to MyActivityManage so it can be tracked with the app's other open
        // screens.
        MyActivityManage.pushOneActivity(this);
        new_phone = (EditText) findViewById(R.id.new_phone_edit);
        new_phone_next = (Button) findViewById(R.id.new_phone_next);
        phone_cancel = (ImageView) findViewById(R.id.new_phone_cancel);
        title_left_img = (RelativeLayout) findViewById(R.id.title_left_img);
        TextView text= (TextView) findViewById(R.id.title_center_text);
        text.setText("修改绑定手机");
        phone_cancel.setOnClickListener(this);
        new_phone_next.setOnClickListener(this);
        title_left_img.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One listener serves all three views and dispatches on the view id: the clear icon
        // empties the field, the next button runs the checks, and the title back area closes the
        // screen.
        switch (v.getId()){
            case R.id.new_phone_cancel:
                new_phone.setText("");
                break;
            case R.id.new_phone_next:
                getNext();
                break;
            case R.id.title_left_img:
                finish();
                break;
            default:
                break;
        }
    }

    //下一步
    private void getNext() {
        // Trimmed so stray spaces around a typed number do not make the format check fail.
        String mobile=new_phone.getText().toString().trim();
        // Connectivity is checked before the format, so when offline the network toast is shown
        // even for a malformed number.
        if(Util.checkConnection(this)) {//检查网络
            if(Util.isMobileNO(mobile)) {//检验手机号
                Intent i=new Intent(this,ForgetPassActivity.class);
                // The target activity receives the number under "mobile" and the integer 1 under
                // "flag"; this screen is not finished, so it stays underneath.
                i.putExtra("mobile",mobile);
                i.putExtra("flag",1);
                startActivity(i);
            } else {
                Util.showTextToast(this, "请输入正确手机号");
            }
        } else {
            Util.showTextToast(this, "请检查网络");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the onPause call below so the analytics agent sees when this screen is in
        // the foreground.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
