/*
 * Volley callback shared by the forgot-password requests, with type choosing how the response is
 * handled. For type 0 it checks the phone-number response and starts the countdown. For type 2 it
 * reports whether the code was verified. Only for type 2, on both success and failure, are the
 * progress bar and the screen's buttons restored; type 0 leaves them as they are.
 */
package com.jalbeno.kpmarket.activity;

import android.util.Log;
import android.view.View;

import com.android.volley.VolleyError;
import com.jalbeno.kpmarket.bean.ResultBean;
import com.jalbeno.kpmarket.utils.Util;
import com.jalbeno.kpmarket.utils.json.JsonUtils;
import com.jalbeno.kpmarket.utils.volley.VolleyListener;

/**
 * 找回密码的请求回调：type 0 校验手机号，type 2 校验验证码
 */
class VerifyCallback implements VolleyListener {
    private ForgetPwdActivity activity;
    private int type;

    VerifyCallback(ForgetPwdActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        Log.d("Error", "连接失败---");
        if (type == 2) {
            unlockButtons();
        }
        Util.showTextToast(activity, "网络出现问题");
    }

    @Override
    public void onResponse(String response) {
        ResultBean res = JsonUtils.parseJson(response, ResultBean.class);
        switch (type) {
            case 0:
                //手机号已注册时才发送验证码
                if ("0".equals(res.data.code)) {
                    Util.showTextToast(activity, "该手机号未注册");
                } else {
                    activity.startCountdown();
                }
                break;
            case 2:
                unlockButtons();
                if (res.getCode() == 0) {
                    Util.showTextToast(activity, "验证成功");
                } else {
                    Util.showTextToast(activity, "验证码错误");
                }
                break;
        }
    }

    /**
     * Hides the progress bar and makes the submit button, both clear icons and the get-code button
     * clickable again.
     */
    private void unlockButtons() {
        activity.progressBar.setVisibility(View.INVISIBLE);
        activity.submitButton.setClickable(true);
        activity.clearCodeIcon.setClickable(true);
        activity.clearMobileIcon.setClickable(true);
        activity.getCodeButton.setClickable(true);
    }
}
