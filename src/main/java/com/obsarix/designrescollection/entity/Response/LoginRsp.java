/*
 * Carries the login response: a status string, the user's UserInfo and a BranchInfo, on top of
 * BaseEntity's result fields.
 */
package com.obsarix.designrescollection.entity.Response;

import com.obsarix.designrescollection.base.BaseEntity;
import com.obsarix.designrescollection.entity.BranchInfo;
import com.obsarix.designrescollection.entity.UserInfo;

/**
 * 登录返回包
 */
public class LoginRsp extends BaseEntity {

    /**
     * status：1：设备不一致，需要绑定　2：设备一致，允许登录
     * user_info : 用户信息
     */
    private String status;
    private UserInfo user_info;
    private BranchInfo branch_info;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public UserInfo getUser_info() {
        return user_info;
    }

    public void setUser_info(UserInfo user_info) {
        this.user_info = user_info;
    }

    public BranchInfo getBranch_info() {
        return branch_info;
    }

    public void setBranch_info(BranchInfo branch_info) {
        this.branch_info = branch_info;
    }

    /**
     * toString prints status and user_info only. branch_info and the inherited fields are left
     * out, so logs of this object do not show them; user_info appears through its own toString.
     */
    @Override
    public String toString() {
        return "LoginRsp{" +
                "status='" + status + '\'' +
                ", user_info=" + user_info +
                '}';
    }
}
