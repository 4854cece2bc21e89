package com.zbsyxks.exam.wxapi;

/**
 * Holds the callback of the screen waiting for a WeChat result.
 */
public class WXExam {

    private static final WXExam instance = new WXExam();

    private IWXCallback iwxCallback;

    private WXExam() {
    }

    public static WXExam getInstance() {
        return instance;
    }

    public void setIwxCallback(IWXCallback iwxCallback) {
        this.iwxCallback = iwxCallback;
    }
}
