/*
 * Stand-in for the old WeChat SDK's BaseResp (package com.tencent.mm.sdk, served by no registry):
 * the answer IWXAPI.handleIntent gives to IWXAPIEventHandler.onResp. errCode 0 = done,
 * -2 = cancelled by the user.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public int errCode;

    public abstract int getType();
}
