// Stand-in for the QQ SDK's com.tencent.tauth.IUiListener (the SDK is not served).
package com.tencent.tauth;

/**
 * Receives the outcome of a QQ call: the answer as a JSONObject, an error, or a cancel.
 */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
