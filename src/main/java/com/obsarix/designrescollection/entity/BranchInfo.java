/*
 * Carries one branch's identity and its answer statistics, all kept as strings as received, so
 * callers must parse any count themselves. A toString method prints every field.
 */
package com.obsarix.designrescollection.entity;

/**
 * Unlike the response classes, this one does not extend BaseEntity, so it has no result code,
 * error message or objectId. It is carried inside responses such as LoginRsp.
 */
public class BranchInfo {

    private String branch_id;
    private String branch_name;
    /**
     * The counts are strings rather than ints, so an unset value stays null instead of 0. To get a
     * ratio such as right_num "7" over answer_num "10", both must be parsed and checked for null
     * first.
     */
    private String answer_num;
    private String right_num;
    private String mark_num;
    private String collection_num;
    /**
     * branch_time holds a numeric string such as "60" in the block comment below; this class does
     * not fix its unit.
     */
    private String branch_time;

    public String getBranch_id() {
        return branch_id;
    }

    public void setBranch_id(String branch_id) {
        this.branch_id = branch_id;
    }

    public String getBranch_time() {
        return branch_time;
    }

    public void setBranch_time(String branch_time) {
        this.branch_time = branch_time;
    }

    public String getCollection_num() {
        return collection_num;
    }

    public void setCollection_num(String collection_num) {
        this.collection_num = collection_num;
    }

    public String getMark_num() {
        return mark_num;
    }

    public void setMark_num(String mark_num) {
        this.mark_num = mark_num;
    }

    public String getRight_num() {
        return right_num;
    }

    public void setRight_num(String right_num) {
        this.right_num = right_num;
    }

    public String getAnswer_num() {
        return answer_num;
    }

    public void setAnswer_num(String answer_num) {
        this.answer_num = answer_num;
    }

    public String getBranch_name() {
        return branch_name;
    }

    public void setBranch_name(String branch_name) {
        this.branch_name = branch_name;
    }

    @Override
    public String toString() {
        // String concatenation prints an unset field as the text null, for example
        // branch_name='null', so calling toString does not throw on missing values.
        return "BranchInfo{" +
                "branch_id='" + branch_id + '\'' +
                ", branch_name='" + branch_name + '\'' +
                ", answer_num='" + answer_num + '\'' +
                ", right_num='" + right_num + '\'' +
                ", mark_num='" + mark_num + '\'' +
                ", collection_num='" + collection_num + '\'' +
                ", branch_time='" + branch_time + '\'' +
                '}';
    }

    /*    "branch_id": "考试科目id",
            "branch_name": "考试科目名称",
            "answer_num": "已答题总数",
            "right_num": "答对总数",
            "mark_num": "错题总数",
            "collection_num": "标记题总数",
            "branch_time": "60"*/
}
