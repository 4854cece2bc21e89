/*
 * A note together with the question it belongs to: title, answer, explanation and the note text,
 * all strings with getters only.
 */
package com.obsarix.designrescollection.entity;

/**
 * 笔记及其试题, carried by RemarkInfoRsp.
 */
public class RemarkInfo {

    private String question_title;
    private String question_answer;
    private String question_description;
    /**
     * The user's own note, separate from question_description.
     */
    private String remark;

    public String getQuestion_title() {
        return question_title;
    }

    public String getQuestion_answer() {
        return question_answer;
    }

    public String getQuestion_description() {
        return question_description;
    }

    public String getRemark() {
        return remark;
    }
}
