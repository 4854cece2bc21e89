// Stand-in for the QQ SDK's com.tencent.connect.auth.QQToken (the SDK is not served).
package com.tencent.connect.auth;

/**
 * The app id with the signed-in user's open id.
 */
public class QQToken {
    private String appId;
    private String openId;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
