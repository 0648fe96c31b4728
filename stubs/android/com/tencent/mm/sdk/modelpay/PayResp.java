/*
 * Stand-in for the old WeChat SDK's PayResp (package com.tencent.mm.sdk, served by no registry):
 * the answer to a PayReq; getType() is 5 (pay).
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

    @Override
    public int getType() {
        return 5;
    }
}
