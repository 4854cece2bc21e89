/*
 * Carries one practice question with its position: order_num out of all_num, the neighbouring
 * questions' values for moving back and forward, running wrong and right tallies, the question
 * type and the QuestionInfo.
 */
package com.obsarix.designrescollection.entity.Response;

import com.obsarix.designrescollection.base.BaseEntity;
import com.obsarix.designrescollection.entity.QuestionInfo;

public class PracticeRsp extends BaseEntity {

    /**
     * order_num : 1
     * all_num : 168
     * next_order : 2086
     * pre_order : 2082
     * error_num : 0
     * right_num : 0
     * question_type : 0
     * question_info : {}
     */
    private int order_num;
    /**
     * The tallies are ints, so an unset field reads as 0; a zero all_num cannot be told apart from
     * one that was never set.
     */
    private int all_num;
    /**
     * In the sample above, pre_order is 2082 and next_order is 2086 next to order_num 1. They are
     * not order_num minus or plus one, and should be passed back as received rather than computed.
     */
    private String pre_order;
    private String next_order;
    private int error_num;
    private int right_num;
    /**
     * 题目类型 1：普通题 2：带子问题
     */
    private String question_type;
    private QuestionInfo question_info;

    public int getOrder_num() {
        return order_num;
    }

    public void setOrder_num(int order_num) {
        this.order_num = order_num;
    }

    public int getAll_num() {
        return all_num;
    }

    public void setAll_num(int all_num) {
        this.all_num = all_num;
    }

    public String getPre_order() {
        return pre_order;
    }

    public void setPre_order(String pre_order) {
        this.pre_order = pre_order;
    }

    public String getNext_order() {
        return next_order;
    }

    public void setNext_order(String next_order) {
        this.next_order = next_order;
    }

    public int getError_num() {
        return error_num;
    }

    public void setError_num(int error_num) {
        this.error_num = error_num;
    }

    public int getRight_num() {
        return right_num;
    }

    public void setRight_num(int right_num) {
        this.right_num = right_num;
    }

    public String getQuestion_type() {
        return question_type;
    }

    public void setQuestion_type(String question_type) {
        this.question_type = question_type;
    }

    public QuestionInfo getQuestion_info() {
        return question_info;
    }

    public void setQuestion_info(QuestionInfo question_info) {
        this.question_info = question_info;
    }

}
