// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseReq (the SDK is not served).
package com.tencent.mm.sdk.modelbase;

/**
 * A request handed to IWXAPI.sendReq.
 */
public abstract class BaseReq {
}
