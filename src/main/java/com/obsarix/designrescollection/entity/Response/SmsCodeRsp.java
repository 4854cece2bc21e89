package com.obsarix.designrescollection.entity.Response;

import com.obsarix.designrescollection.base.BaseEntity;

/**
 * 短信验证码返回包. The code itself goes to the phone only; the server checks the typed code.
 */
public class SmsCodeRsp extends BaseEntity {
}
