/*
 * Keyword search reply for question banks: a list of Branch, which SearchProjectAdapter shows by
 * name.
 */
package com.obsarix.designrescollection.entity.Response;

import com.obsarix.designrescollection.base.BaseEntity;
import com.obsarix.designrescollection.entity.Branch;

import java.util.List;

/**
 * 按关键字搜索题库返回包
 */
public class SearchBranchListRsp extends BaseEntity {

    /**
     * Branch compares by identity, so find results by branch_id rather than with contains.
     */
    private List<Branch> branch_list;

    public List<Branch> getBranch_list() {
        return branch_list;
    }
}
