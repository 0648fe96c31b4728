/*
 * Receives countdown ticks for the forgot-password screen as message 1, carrying the remaining
 * seconds. While seconds remain it shows them on getCodeButton. At zero or below it cancels
 * countdownTimer and makes the button clickable again, with its reset text and colour.
 */
package com.jalbeno.kpmarket.activity;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

/**
 * 倒计时期间更新获取验证码按钮，结束后恢复可点击
 */
class ForgetPwdHandler extends Handler {
    private ForgetPwdActivity activity;

    ForgetPwdHandler(ForgetPwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                int num = (Integer) msg.obj;
                if (num > 0) {
                    activity.getCodeButton.setText(num + "秒后重新获取验证码");
                } else {
                    activity.countdownTimer.cancel();
                    activity.getCodeButton.setText("重新获取验证码");
                    activity.getCodeButton.setTextColor(Color.parseColor("#ff6d15"));
                    activity.getCodeButton.setClickable(true);
                }
                break;
        }
    }
}
