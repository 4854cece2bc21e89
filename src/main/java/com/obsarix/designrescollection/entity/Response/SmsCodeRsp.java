package com.obsarix.designrescollection.entity.Response;

import com.obsarix.designrescollection.base.BaseEntity;

/**
 * 短信验证码返回包. The app compares check_code with the typed code itself.
 */
public class SmsCodeRsp extends BaseEntity {

    private String check_code;

    public String getCheck_code() {
        return check_code;
    }
}
