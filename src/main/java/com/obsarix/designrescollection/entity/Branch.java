package com.obsarix.designrescollection.entity;

/**
 * 考试科目（题库）. BranchListRsp.BranchSub extends it. It does not extend BaseEntity, so
 * List.contains/remove compare by identity.
 */
public class Branch {

    private String branch_id;
    private String branch_name;

    public String getBranch_id() {
        return branch_id;
    }

    public String getBranch_name() {
        return branch_name;
    }
}
