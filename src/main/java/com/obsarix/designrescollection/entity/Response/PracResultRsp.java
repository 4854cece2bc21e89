/*
 * Carries the summary of a finished practice: a score and question tallies, all as strings.
 */
package com.obsarix.designrescollection.entity.Response;

import com.obsarix.designrescollection.base.BaseEntity;

public class PracResultRsp extends BaseEntity {

    /**
     * score : 得分
     * all_num : 总题目数
     * answered_num : 已做题总数
     * error_num : 错题总数
     * right_num : 正确总数
     */
    private String score;
    /**
     * Because these are strings, a rate such as right_num "7" out of answered_num "10", giving 70
     * percent, needs both parsed to numbers first, with null handled.
     */
    private String all_num;
    private String answered_num;
    private String error_num;
    private String right_num;

    public String getAll_num() {
        return all_num;
    }

    public void setAll_num(String all_num) {
        this.all_num = all_num;
    }

    public String getAnswered_num() {
        return answered_num;
    }

    public void setAnswered_num(String answered_num) {
        this.answered_num = answered_num;
    }

    public String getError_num() {
        return error_num;
    }

    public void setError_num(String error_num) {
        this.error_num = error_num;
    }

    public String getRight_num() {
        return right_num;
    }

    public void setRight_num(String right_num) {
        this.right_num = right_num;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
