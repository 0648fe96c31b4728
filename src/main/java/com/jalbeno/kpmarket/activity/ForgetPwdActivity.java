/*
 * Password-recovery screen driven by one click handler. The get-code button validates the typed
 * mobile number and posts it to the mobile-check URL. The next button posts the number and the
 * entered code to the validation URL, then locks the controls behind the progress bar. Both
 * requests go through postRequest, which tags the VerifyCallback with a type: 0 for the mobile
 * check, 2 for validation. startCountdown greys out the get-code button and starts a one-second
 * CountdownTask timer from 60; the Handler and the task each receive this activity.
 */
package com.jalbeno.kpmarket.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalbeno.kpmarket.R;
import com.jalbeno.kpmarket.utils.URLUtil;
import com.jalbeno.kpmarket.utils.Util;
import com.jalbeno.kpmarket.utils.net.NetworkRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public class ForgetPwdActivity extends Activity implements  View.OnClickListener {
    private String code;
    int countdownSeconds;
    Timer countdownTimer;
    String mobile;
    private EditText mobileEdit, codeEdit;
    ImageView clearMobileIcon, clearCodeIcon;
    Button submitButton;
    ProgressBar progressBar;
    RelativeLayout layoutBack;
    TextView getCodeButton;
    Handler handler=new ForgetPwdHandler(this);

    /**
     * Sends nothing when offline or when either trimmed field is empty; the same phone-number
     * prompt appears whichever of the two is empty.
     */
    private void verifyCode() {
        if (Util.checkConnection(this)) {
            code =codeEdit.getText().toString().trim();
            mobile = mobileEdit.getText().toString().trim();
            if (!mobile .equals("") && !code.equals("")) {
                Map<String , String> params = new HashMap<>();
                params.put("vcode", code);
                params.put("mobile", mobile);
                postRequest(URLUtil.submitValidate, params, 2);
                // Locks only after the request is queued, so the submit button cannot start
                // another validation meanwhile.
                lockButtons();
            }else {
                Util.showTextToast(this, "请输入手机号");
            }
        }else {
            Util.showTextToast(this, "当前无网络");
        }
    }

    final void postRequest(String url, Map<String, String> params, int type) {
        NetworkRequest.sendWithParams(this, url, params, new VerifyCallback(this, type));
    }

    private void lockButtons() {
        progressBar.setVisibility(View.VISIBLE);
        submitButton.setClickable(false);
        clearCodeIcon.setClickable(false);
        clearMobileIcon.setClickable(false);
        getCodeButton.setClickable(false);
    }
/**
 * When offline this returns without any message. An empty number, or one rejected by
 * Util.isMobileNO, shows a format-error toast and sends nothing.
 */
private void checkMobile(){
    if (Util.checkConnection(this)) {
        mobile = mobileEdit.getText().toString().trim();
        if (mobile.equals("") || !Util.isMobileNO(mobile )) {
            Util.showTextToast(this, "手机号格式错误");
        }else {
            mobile = mobileEdit.getText().toString().trim();
            Map<String , String> params = new HashMap<>();
            params.put("mobilephone", mobile);
            postRequest(URLUtil.checkMobile, params, 0);
        }

    }

}
    final void startCountdown() {
        getCodeButton.setClickable(false);
        getCodeButton.setTextColor(Color.GRAY);
        countdownSeconds = 60;
        // Passing true makes the Timer thread a daemon, so it does not keep the process alive.
        // CountdownTask runs on that thread, not the main thread: first at 0 ms, then every 1000
        // ms.
        countdownTimer = new Timer(true);
        countdownTimer.schedule(new CountdownTask(this), 0, 1000);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_mobile_icon://清除手机号
                mobileEdit.setText("");
                break;
            case R.id.clear_code_icon://清除验证码
                codeEdit.setText("");
                break;
            case R.id.get_code:
                checkMobile();
                 break;
            case R.id.next://下一步
                verifyCode();
                break;
            case R.id.layout_back://返回
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_pwd);
        TextView titleText = (TextView) findViewById(R.id.text_title);
        titleText.setText("找回密码");
        // INVISIBLE hides the city selector but keeps its space in the layout.
        findViewById(R.id.layout_select_city).setVisibility(View.INVISIBLE);
        clearMobileIcon = (ImageView) findViewById(R.id.clear_mobile_icon);
        clearCodeIcon = (ImageView) findViewById(R.id.clear_code_icon);
        submitButton = (Button) findViewById(R.id.next);
        mobileEdit = (EditText) findViewById(R.id.edit_mobile);
        codeEdit = (EditText) findViewById(R.id.edit_code);
        getCodeButton = (TextView) findViewById(R.id.get_code);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        layoutBack = (RelativeLayout) findViewById(R.id.layout_back);
        // Stays hidden until lockButtons shows it when validation is sent.
        progressBar.setVisibility(View.INVISIBLE);
        clearMobileIcon.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        clearCodeIcon.setOnClickListener(this);
        layoutBack.setOnClickListener(this);
    }
}
