package com.obsarix.designrescollection.entity;

import java.util.List;

/**
 * 试题信息, carried by PracticeRsp and PracticeJXRsp.
 * Single questions (A1/A/A2/X) have questions; the others (A3/A4, B1, B, C) have sublist and may
 * share their options through questions.
 */
public class QuestionInfo {

    private String question_id;
    private String title;
    private String title_url;
    private QuestionItem questions;
    private List<SubQueInfo> sublist;
    /**
     * 正确答案, e.g. "AC"
     */
    private String answer;
    /**
     * 用户已作答的答案, empty when not answered
     */
    private String user_answer;
    /**
     * 是否收藏 1：已收藏　2：未收藏
     */
    private String is_collection;

    public String getQuestion_id() {
        return question_id;
    }

    public String getTitle() {
        return title;
    }

    public String getTitle_url() {
        return title_url;
    }

    public QuestionItem getQuestions() {
        return questions;
    }

    public List<SubQueInfo> getSublist() {
        return sublist;
    }

    public String getAnswer() {
        return answer;
    }

    public String getUser_answer() {
        return user_answer;
    }

    public String getIs_collection() {
        return is_collection;
    }
}
