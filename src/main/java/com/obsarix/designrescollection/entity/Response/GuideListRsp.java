/*
 * Carries the guide tree using two node types: GuideList for top-level entries and SubList for
 * every level below. Each SubList can hold further SubList children, so all depths below the top
 * use one type. The two types have the same fields but are separate classes, so walking the tree
 * needs one step for the first level and a recursive one for the rest.
 */
package com.obsarix.designrescollection.entity.Response;

import com.obsarix.designrescollection.base.BaseEntity;

import java.util.List;

public class GuideListRsp extends BaseEntity {

    /**
     * guide_list : [{"guide_id":"攻略id","guide_title":"攻略标题","node_type":"节点类型","sub_list":[{...
     */
    private List<GuideList> guide_list;

    public List<GuideList> getGuide_list() {
        return guide_list;
    }

    public void setGuide_list(List<GuideList> guide_list) {
        this.guide_list = guide_list;
    }

    /**
     * GuideList is an inner non-static class, so each instance is tied to an enclosing
     * GuideListRsp.
     */
    public class GuideList {
        /**
         * guide_id : 攻略id
         * guide_title : 攻略标题
         * node_type : 节点类型  1:疾病种类 2:药品种类 3:疾病 4:药品 5:药品类型 6:药品亚类
         * sub_list : [{"guide_id":"攻略id","guide_title":"攻略标题","node_type":"节点类型","sub_list":[]}]
         * is_last_node : 是否为最后一个节点 1:是 2:否
         */
        private String guide_id;
        private String guide_title;
        private String node_type;
        /**
         * The children of a top-level node are SubList, not GuideList; this is where the tree
         * changes type.
         */
        private List<SubList> sub_list;
        /**
         * is_last_node is set separately from sub_list, and nothing here keeps the two consistent.
         */
        private String is_last_node;

        public String getIs_last_node() {
            return is_last_node;
        }

        public void setIs_last_node(String is_last_node) {
            this.is_last_node = is_last_node;
        }

        public String getGuide_title() {
            return guide_title;
        }

        public void setGuide_title(String guide_title) {
            this.guide_title = guide_title;
        }

        public String getNode_type() {
            return node_type;
        }

        public void setNode_type(String node_type) {
            this.node_type = node_type;
        }

        public List<SubList> getSub_list() {
            return sub_list;
        }

        public void setSub_list(List<SubList> sub_list) {
            this.sub_list = sub_list;
        }

        public String getGuide_id() {
            return guide_id;
        }

        public void setGuide_id(String guide_id) {
            this.guide_id = guide_id;
        }
    }

    /**
     * SubList repeats GuideList's fields instead of reusing that class, so a field added to one
     * must also be added to the other to keep both levels alike.
     */
    public class SubList {
        /**
         * guide_id : 攻略id
         * guide_title : 攻略标题
         * node_type : 节点类型
         * sub_list : [{"guide_id":"攻略id","guide_title":"攻略标题","node_type":"节点类型","sub_list":[]}]
         * is_last_node : 是否为最后一个节点 1:是 2:否
         */
        private String guide_id;
        private String guide_title;
        private String node_type;
        /**
         * Each deeper level is again SubList; the list stays null until set, so recursion must
         * stop on null.
         */
        private List<SubList> sub_list;
        private String is_last_node;

        public String getIs_last_node() {
            return is_last_node;
        }

        public void setIs_last_node(String is_last_node) {
            this.is_last_node = is_last_node;
        }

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

        public String getNode_type() {
            return node_type;
        }

        public void setNode_type(String node_type) {
            this.node_type = node_type;
        }

        public List<SubList> getSub_list() {
            return sub_list;
        }

        public void setSub_list(List<SubList> sub_list) {
            this.sub_list = sub_list;
        }
    }
}
