/*
 * Stand-in for the old WeChat SDK's PayReq (package com.tencent.mm.sdk, served by no registry):
 * the pay request MyApp.WXPay fills from the server's prepay answer and sends with IWXAPI.sendReq.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
