/*
 * Stand-in for the old WeChat SDK's WXAPIFactory (package com.tencent.mm.sdk, served by no
 * registry); a billing stand-in written from the app's calls. It plays an installed WeChat app in
 * which the user does not pay: sendReq(PayReq) starts the app's <package>.wxapi.WXPayEntryActivity
 * with the answer in its extras, and handleIntent turns them into a PayResp with errCode -2
 * (cancelled). Only test code may set `paid`; then the answer is errCode 0.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

    /** Test switch (tests only): true makes the stand-in answer a pay request as paid. */
    public static boolean paid;

    /** The app id last registered with the WeChat app (registerApp), as WeChat would remember it. */
    public static String registeredAppId;

    private static final String EXTRA_PAY_ERR_CODE = "wxapi_pay_err_code";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApi(context);
    }

    private static class WXApi implements IWXAPI {

        private final Context context;

        WXApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            registeredAppId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof PayReq)) {
                return false;
            }
            Intent intent = new Intent();
            intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EXTRA_PAY_ERR_CODE, paid ? 0 : -2);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_PAY_ERR_CODE)) {
                return false;
            }
            PayResp resp = new PayResp();
            resp.errCode = intent.getIntExtra(EXTRA_PAY_ERR_CODE, -2);
            handler.onResp(resp);
            return true;
        }
    }
}
