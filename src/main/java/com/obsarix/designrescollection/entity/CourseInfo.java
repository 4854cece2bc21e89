package com.obsarix.designrescollection.entity;

/**
 * 可购买课程. It does not extend BaseEntity, so List.contains/remove compare by identity.
 * class_money is an integer string, e.g. "100".
 */
public class CourseInfo {

    private String class_id;
    private String class_name;
    private String class_money;

    public String getClass_id() {
        return class_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public String getClass_money() {
        return class_money;
    }

    public void setClass_money(String class_money) {
        this.class_money = class_money;
    }
}
