/*
 * Phone-check reply for a forgotten password, carrying the matched user's UserInfo.
 */
package com.obsarix.designrescollection.entity.Response;

import com.obsarix.designrescollection.base.BaseEntity;
import com.obsarix.designrescollection.entity.UserInfo;

/**
 * 验证手机号返回包
 */
public class ForgotRsp extends BaseEntity {

    private UserInfo user_info;

    public UserInfo getUser_info() {
        return user_info;
    }
}
