// Stand-in for the QQ SDK's com.tencent.connect.auth.QQToken (the SDK is not served).
package com.tencent.connect.auth;

/**
 * The app id with the signed-in user's access token and open id.
 */
public class QQToken {
    private String appId;
    private String accessToken;
    private String expires;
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

    public void setAccessToken(String accessToken, String expires) {
        this.accessToken = accessToken;
        this.expires = expires;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
