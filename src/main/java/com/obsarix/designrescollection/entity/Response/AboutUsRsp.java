/*
 * Reply that carries only the address of the about page, read through getUrl.
 */
package com.obsarix.designrescollection.entity.Response;

import com.obsarix.designrescollection.base.BaseEntity;

/**
 * 关于我们返回包
 * url : 关于页面地址
 */
public class AboutUsRsp extends BaseEntity {

    private String url;

    public String getUrl() {
        return url;
    }
}
