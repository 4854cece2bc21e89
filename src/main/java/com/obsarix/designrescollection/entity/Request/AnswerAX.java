/*
 * Request body for one single-kind question: type, question id, chosen answer and a correctness
 * flag. It has only setters, so it is built and sent, never read back here.
 */
package com.obsarix.designrescollection.entity.Request;

/**
 * 单题答案 (A1/A/A2/X), sent as JSON by sendanswer.
 * is_correct : 1：正确　2：错误
 */
public class AnswerAX {

    private String question_type;
    private String question_id;
    private String answer;
    /**
     * An int, unlike the other fields; if it is never set it stays 0, which is neither 1 nor 2.
     */
    private int is_correct;

    public void setQuestion_type(String question_type) {
        this.question_type = question_type;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setIs_correct(int is_correct) {
        this.is_correct = is_correct;
    }
}
