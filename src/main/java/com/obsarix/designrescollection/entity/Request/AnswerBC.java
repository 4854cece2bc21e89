package com.obsarix.designrescollection.entity.Request;

import java.util.List;

/**
 * 带子问题的答案 (A3/A4, B1, B, C), sent as JSON by sendanswer.
 */
public class AnswerBC {

    private String question_type;
    private List<SubAnswer> subanswers;

    public void setQuestion_type(String question_type) {
        this.question_type = question_type;
    }

    public void setSubanswers(List<SubAnswer> subanswers) {
        this.subanswers = subanswers;
    }
}
