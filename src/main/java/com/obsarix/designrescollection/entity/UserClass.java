/*
 * A sub-subject that holds the user's wrong or saved questions, with its id, name, done count and
 * total count.
 */
package com.obsarix.designrescollection.entity;

/**
 * 错题/收藏所在的子科目, an element of UserClassListRsp.class_list.
 * class_id:"子科目ID", class_name:"子科目名称", finished_num:"已做题", all_num:"该节点总题数"
 */
public class UserClass {

    private String class_id;
    private String class_name;
    /**
     * Both counts are strings, e.g. "5" of "40", so parse them before computing progress.
     */
    private String finished_num;
    private String all_num;

    public String getClass_id() {
        return class_id;
    }

    public String getClass_name() {
        return class_name;
    }

    public String getFinished_num() {
        return finished_num;
    }

    public String getAll_num() {
        return all_num;
    }
}
