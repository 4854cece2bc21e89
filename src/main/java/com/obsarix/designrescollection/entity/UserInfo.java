package com.obsarix.designrescollection.entity;

/**
 * 用户信息. Carried by LoginRsp, RegistRsp, ForgotRsp and UserInfoRsp; kept by UserInfoKeeper.
 * It does not extend BaseEntity.
 */
public class UserInfo {

    private String user_id;
    private String user_token;
    /**
     * user_level：1：普通用户　2：部分付费用户　3：全付费用户
     */
    private String user_level;
    private String user_nick;
    private String user_mobile;
    private String logo_url;

    public String getUser_id() {
        return user_id;
    }

    public String getUser_token() {
        return user_token;
    }

    public String getUser_level() {
        return user_level;
    }

    public String getUser_nick() {
        return user_nick;
    }

    public void setUser_nick(String user_nick) {
        this.user_nick = user_nick;
    }

    public String getUser_mobile() {
        return user_mobile;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }
}
