// Stand-in for the QQ SDK's com.tencent.tauth.Tencent (the SDK is not served).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

/**
 * QQ sign-in is not rebuilt here: login reports an error to its listener, so no token or open id
 * is ever set by a sign-in. logout clears whatever the app set.
 */
public class Tencent {

    private QQToken qqToken;

    private Tencent(String appId) {
        qqToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        listener.onError(new UiError(-1, "QQ登录不可用", "QQ sign-in is not available here"));
        return -1;
    }

    /**
     * No QQ screen is ever started, so no result belongs to it.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    /** No call here sends a token, so it is not kept. */
    public void setAccessToken(String accessToken, String expires) {
    }

    public void setOpenId(String openId) {
        qqToken.setOpenId(openId);
    }

    public String getOpenId() {
        return qqToken.getOpenId();
    }

    public QQToken getQQToken() {
        return qqToken;
    }

    public void logout(Context context) {
        qqToken = new QQToken(qqToken.getAppId());
    }
}
