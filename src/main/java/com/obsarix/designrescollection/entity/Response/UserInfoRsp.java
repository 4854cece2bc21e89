/*
 * User info reply that wraps one UserInfo under the user_info key.
 */
package com.obsarix.designrescollection.entity.Response;

import com.obsarix.designrescollection.base.BaseEntity;
import com.obsarix.designrescollection.entity.UserInfo;

/**
 * 用户信息返回包
 */
public class UserInfoRsp extends BaseEntity {

    private UserInfo user_info;

    public UserInfo getUser_info() {
        return user_info;
    }
}
