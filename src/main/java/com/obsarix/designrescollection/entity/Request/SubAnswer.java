/*
 * One sub-question's answer inside AnswerBC, holding the sub-question id, the chosen answer and a
 * correctness flag, set only.
 */
package com.obsarix.designrescollection.entity.Request;

/**
 * 子问题答案, an element of AnswerBC.subanswers.
 * is_correct : 1：正确　2：错误
 */
public class SubAnswer {

    private String sub_id;
    private String sub_answer;
    /**
     * Stays 0 if never set; the documented values are 1 and 2.
     */
    private int is_correct;

    public void setSub_id(String sub_id) {
        this.sub_id = sub_id;
    }

    public void setSub_answer(String sub_answer) {
        this.sub_answer = sub_answer;
    }

    public void setIs_correct(int is_correct) {
        this.is_correct = is_correct;
    }
}
