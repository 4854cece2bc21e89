package com.obsarix.designrescollection.entity.Response;

import com.obsarix.designrescollection.base.BaseEntity;
import com.obsarix.designrescollection.entity.BranchInfo;

/**
 * 用户科目信息返回包
 */
public class BranchInfoRsp extends BaseEntity {

    /**
     * branch_id : 考试科目id
     * branch_name : 考试科目名称
     * answer_num : 已答题总数
     * right_num : 答对总数
     * mark_num : 错题总数
     * collection_num : 标记题总数
     * branch_time : 60
     */
    private BranchInfo branch_info;

    /**
     * Wraps one BranchInfo. Returns null when the response carried none.
     */
    public BranchInfo getBranch_info() {
        return branch_info;
    }

    public void setBranch_info(BranchInfo branch_info) {
        this.branch_info = branch_info;
    }

}
