// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelmsg.SendAuth (the SDK is not served).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendAuth {

    /**
     * Asks WeChat to sign the user in.
     */
    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }
}
