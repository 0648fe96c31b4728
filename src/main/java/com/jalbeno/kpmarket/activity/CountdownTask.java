/*
 * Timer tick for the verification-code countdown. Each run decrements the activity's
 * countdownSeconds and sends the new value to its handler as message 1, where the button text is
 * updated.
 */
package com.jalbeno.kpmarket.activity;

import android.os.Message;

import java.util.TimerTask;

/**
 * 验证码倒计时，每秒减一并通知handler
 */
class CountdownTask extends TimerTask {
    private ForgetPwdActivity activity;

    CountdownTask(ForgetPwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.countdownSeconds--;
        Message message = new Message();
        message.what = 1;
        message.obj = activity.countdownSeconds;
        activity.handler.sendMessage(message);
    }
}
