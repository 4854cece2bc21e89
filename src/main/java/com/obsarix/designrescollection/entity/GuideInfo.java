/*
 * Describes a single guide with its identifier, title, source, date and body text, all as strings.
 * It extends BaseEntity, so it also carries the result code, error message and objectId and can be
 * received directly as a response.
 */
package com.obsarix.designrescollection.entity;

import com.obsarix.designrescollection.base.BaseEntity;

public class GuideInfo extends BaseEntity {

    /**
     * guide_id : 攻略id
     * guide_title : 攻略标题
     * guide_resource : 攻略来源
     * guide_date : 2016-01-01发布
     * guide_info : 攻略内容
     */
    private String guide_id;
    private String guide_title;
    private String guide_resource;
    /**
     * guide_date is stored as text, not as a date type, so any parsing or ordering by date is left
     * to the caller.
     */
    private String guide_date;
    private String guide_info;

    public String getGuide_id() {
        return guide_id;
    }

    public void setGuide_id(String guide_id) {
        this.guide_id = guide_id;
    }

    public String getGuide_title() {
        return guide_title;
    }

    public void setGuide_title(String guide_title) {
        this.guide_title = guide_title;
    }

    public String getGuide_resource() {
        return guide_resource;
    }

    public void setGuide_resource(String guide_resource) {
        this.guide_resource = guide_resource;
    }

    public String getGuide_date() {
        return guide_date;
    }

    public void setGuide_date(String guide_date) {
        this.guide_date = guide_date;
    }

    public String getGuide_info() {
        return guide_info;
    }

    public void setGuide_info(String guide_info) {
        this.guide_info = guide_info;
    }
}
