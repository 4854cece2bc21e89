/*
 * WeChat Pay order reply: besides the inherited order number, it carries WXPayInfo, the signed
 * parameters that the client needs to start payment.
 */
package com.obsarix.designrescollection.entity.Response;

import com.obsarix.designrescollection.base.BaseEntity;

/**
 * 微信支付下单返回包. The order number is the inherited orderNo.
 */
public class WXPayRsp extends BaseEntity {

    private WXPayInfo pay_params;

    public WXPayInfo getPay_params() {
        return pay_params;
    }

    /**
     * Every value stays a string, including timestamp, and should be passed on unchanged.
     */
    public static class WXPayInfo {
        private String partnerid;
        private String prepayid;
        private String noncestr;
        private String timestamp;
        /**
         * The signature over the other pay parameters; changing any of them makes it no longer
         * match.
         */
        private String sign;

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }
    }
}
