/*
 * Carries a list of UserClass entries and an overall all_num count kept as a string, with
 * BaseEntity's result fields.
 */
package com.obsarix.designrescollection.entity.Response;

import com.obsarix.designrescollection.base.BaseEntity;
import com.obsarix.designrescollection.entity.UserClass;

import java.util.List;

public class UserClassListRsp extends BaseEntity {

    /**
     * all_num : 总数
     * class_list : [class_id:"子科目ID",class_name:"子科目名称",finished_num:"已做题",all_num:"该节点总题数"]
     */
    private List<UserClass> class_list;
    /**
     * all_num is not derived from the list here, so nothing ties it to class_list.size().
     */
    private String all_num;

    public List<UserClass> getClass_list() {
        return class_list;
    }

    public void setClass_list(List<UserClass> class_list) {
        this.class_list = class_list;
    }

    public String getAll_num() {
        return all_num;
    }

    public void setAll_num(String all_num) {
        this.all_num = all_num;
    }

}
