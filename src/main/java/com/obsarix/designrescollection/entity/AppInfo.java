/*
 * Holds a version-update reply: the latest version code, the change notes and the download
 * address, each read through a getter.
 */
package com.obsarix.designrescollection.entity;

import com.obsarix.designrescollection.base.BaseEntity;

/**
 * 版本更新信息
 * lastVersion : 最新版本号 (version code)
 * description : 更新内容
 * downloadUrl : 下载地址
 */
public class AppInfo extends BaseEntity {

    /**
     * An int, so it can be compared as a number with an installed version code.
     */
    private int lastVersion;
    private String description;
    private String downloadUrl;

    public int getLastVersion() {
        return lastVersion;
    }

    public String getDescription() {
        return description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
