/*
 * Describes one sub-question of a composite question. It holds its id, title and image address,
 * its options as a QuestionItem, the correct answer and the user's chosen answer.
 */
package com.obsarix.designrescollection.entity;

import com.obsarix.designrescollection.base.BaseEntity;

/**
 * Because this class extends BaseEntity, two sub-questions compare equal when their inherited
 * objectId matches, not when their sub_id does.
 */
public class SubQueInfo extends BaseEntity {

    /**
     * sub_id : 子问题id
     * sub_title : 子问题标题
     * sub_questions : 子问题选项
     * sub_answer : 子问题答案
     * user_answer : 用户选择的答案
     * title_url : 子问题图片url
     */
    private String sub_id;
    private String sub_title;
    private QuestionItem sub_questions;
    /**
     * sub_answer and user_answer are plain strings compared by the caller to judge the answer;
     * user_answer stays null until set, so compare from sub_answer to avoid dereferencing null.
     */
    private String sub_answer;
    private String user_answer;
    private String title_url;

    public String getSub_id() {
        return sub_id;
    }

    public void setSub_id(String sub_id) {
        this.sub_id = sub_id;
    }

    public String getSub_title() {
        return sub_title;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public QuestionItem getSub_questions() {
        return sub_questions;
    }

    public void setSub_questions(QuestionItem sub_questions) {
        this.sub_questions = sub_questions;
    }

    public String getSub_answer() {
        return sub_answer;
    }

    public void setSub_answer(String sub_answer) {
        this.sub_answer = sub_answer;
    }

    public String getUser_answer() {
        return user_answer;
    }

    public void setUser_answer(String user_answer) {
        this.user_answer = user_answer;
    }

    public String getTitle_url() {
        return title_url;
    }

    public void setTitle_url(String title_url) {
        this.title_url = title_url;
    }
}
