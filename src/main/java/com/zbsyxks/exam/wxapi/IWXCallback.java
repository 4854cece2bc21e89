package com.zbsyxks.exam.wxapi;

/**
 * 微信回调: the screen that started a WeChat sign-in or payment receives its result here.
 */
public interface IWXCallback {

    /**
     * 微信登录结果; empty when sign-in failed.
     */
    void getWXinfo(String result);

    /**
     * 微信支付结果: the response's errCode as a string, "0" = paid.
     */
    void getWXPayinfo(String result);
}
