/*
 * Carries a user's profile fields as plain strings, together with BaseEntity's result fields.
 * Values are kept as received, with no format checks.
 */
package com.obsarix.designrescollection.entity.Response;

import com.obsarix.designrescollection.base.BaseEntity;

public class PersonInfoRsp extends BaseEntity {

    /**
     * user_nick : 用户呢称
     * user_area : 用户注册地区
     * user_address : 用户通信地址
     * user_code : 用户邮编
     * user_area_id : 用户注册地区id
     */
    private String user_nick;
    /**
     * The area is held twice, as text in user_area and as an id in user_area_id; nothing here
     * keeps them in step, so an update should set both.
     */
    private String user_area;
    private String user_address;
    private String user_code;
    private String user_area_id;

    public String getUser_nick() {
        return user_nick;
    }

    public void setUser_nick(String user_nick) {
        this.user_nick = user_nick;
    }

    public String getUser_area() {
        return user_area;
    }

    public void setUser_area(String user_area) {
        this.user_area = user_area;
    }

    public String getUser_address() {
        return user_address;
    }

    public void setUser_address(String user_address) {
        this.user_address = user_address;
    }

    public String getUser_code() {
        return user_code;
    }

    public void setUser_code(String user_code) {
        this.user_code = user_code;
    }

    public String getUser_area_id() {
        return user_area_id;
    }

    public void setUser_area_id(String user_area_id) {
        this.user_area_id = user_area_id;
    }
}
