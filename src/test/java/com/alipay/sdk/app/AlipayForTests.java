package com.alipay.sdk.app;

/** Test code only: makes the Alipay stand-in answer paid ("9000") and back to unpaid. */
public class AlipayForTests {

    public static void setPaid(boolean paid) {
        PayTask.resultStatus = paid ? "9000" : "6001";
    }
}
