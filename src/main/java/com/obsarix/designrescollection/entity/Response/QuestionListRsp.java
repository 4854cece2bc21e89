/*
 * One page of question search results, where each Question pairs an id with its title text.
 */
package com.obsarix.designrescollection.entity.Response;

import com.obsarix.designrescollection.base.BaseEntity;

import java.util.List;

/**
 * 试题搜索结果返回包 (one page)
 */
public class QuestionListRsp extends BaseEntity {

    private List<Question> question_list;

    public List<Question> getQuestion_list() {
        return question_list;
    }

    public static class Question {
        /**
         * The key that identifies the question; question_title is only its display text.
         */
        private String question_id;
        private String question_title;

        public String getQuestion_id() {
            return question_id;
        }

        public String getQuestion_title() {
            return question_title;
        }
    }
}
