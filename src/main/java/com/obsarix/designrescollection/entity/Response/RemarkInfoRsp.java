/*
 * Wraps a single RemarkInfo in remark_info, together with the result fields inherited from
 * BaseEntity.
 */
package com.obsarix.designrescollection.entity.Response;

import com.obsarix.designrescollection.base.BaseEntity;
import com.obsarix.designrescollection.entity.RemarkInfo;

public class RemarkInfoRsp extends BaseEntity {

    private RemarkInfo remark_info;

    public RemarkInfo getRemark_info() {
        return remark_info;
    }

    public void setRemark_info(RemarkInfo remark_info) {
        this.remark_info = remark_info;
    }
}
