// Stand-in for the QQ SDK's com.tencent.connect.UserInfo (the SDK is not served).
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Reads the signed-in QQ user's profile. No one is ever signed in here, so it reports an error.
 */
public class UserInfo {

    private QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        listener.onError(new UiError(-1, "未登录QQ", "no QQ user is signed in"));
    }
}
