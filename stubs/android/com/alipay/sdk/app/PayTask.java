/*
 * Stand-in for the Alipay SDK's pay task (com.alipay.sdk.app.PayTask), which no registry serves;
 * own code written from the app's use (OrderDetailActivity hands it the ali/pay answer on a
 * background thread and reads the result string with bean.PayResult). A billing stand-in: no
 * payment can be made, so every order is answered unpaid (resultStatus 6001, cancelled by the user).
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Answers the pay result string for the signed order info; always unpaid here. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        Log.d("PayTask", "pay order (stand-in: unpaid): " + orderInfo);
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
