/*
 * Avatar upload reply whose only field is the address of the new avatar image.
 */
package com.obsarix.designrescollection.entity.Response;

import com.obsarix.designrescollection.base.BaseEntity;

/**
 * 头像上传返回包
 * logo_url : 新头像地址
 */
public class FileUploadRsp extends BaseEntity {

    private String logo_url;

    public String getLogo_url() {
        return logo_url;
    }
}
