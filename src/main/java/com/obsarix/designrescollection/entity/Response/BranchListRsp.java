/*
 * Carries a tree of branches. The top-level list holds BranchSub nodes, and each node extends
 * Branch with two string flags and its own list of BranchSub children, so the nesting can go to
 * any depth.
 */
package com.obsarix.designrescollection.entity.Response;

import com.obsarix.designrescollection.base.BaseEntity;
import com.obsarix.designrescollection.entity.Branch;

import java.util.List;

public class BranchListRsp extends BaseEntity {

    private List<BranchSub> branch_list;

    public List<BranchSub> getBranch_list() {
        return branch_list;
    }

    public void setBranch_list(List<BranchSub> branch_list) {
        this.branch_list = branch_list;
    }

    /**
     * BranchSub is an inner non-static class, so each instance needs an enclosing BranchListRsp;
     * outside code must create it with outer.new BranchSub().
     */
    public class BranchSub extends Branch {
        private String is_last_node;
        private String is_hot;
        /**
         * sub_list stays null unless set, so a recursive walk must check for null before
         * descending.
         */
        private List<BranchSub> sub_list;

        public String getIs_last_node() {
            return is_last_node;
        }

        public void setIs_last_node(String is_last_node) {
            this.is_last_node = is_last_node;
        }

        public String getIs_hot() {
            return is_hot;
        }

        public void setIs_hot(String is_hot) {
            this.is_hot = is_hot;
        }

        public List<BranchSub> getSub_list() {
            return sub_list;
        }

        public void setSub_list(List<BranchSub> sub_list) {
            this.sub_list = sub_list;
        }
    }
}
