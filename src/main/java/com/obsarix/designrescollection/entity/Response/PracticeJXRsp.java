/*
 * Carries one question prepared for review. It holds the QuestionInfo, an analysis text, the
 * correct, wrong and marked tallies, the question's collection state and type, and an optional
 * media kind and address.
 */
package com.obsarix.designrescollection.entity.Response;

import com.obsarix.designrescollection.base.BaseEntity;
import com.obsarix.designrescollection.entity.QuestionInfo;

public class PracticeJXRsp extends BaseEntity {

    /**
     * right_num : 0
     * error_num : 0
     * mark_num : 21
     * question_type : 2
     * question_info : 题目信息
     * analyze : 题目解析信息
     */

    private String right_num;
    private String error_num;
    private String mark_num;
    /**
     * 收藏状态1-收藏 2-未收藏
     */
    private String mark;
    /**
     * 题目类型 1：普通题 2：带子问题
     */
    private String question_type;
    private QuestionInfo question_info;
    private String analyze;
    // 多媒体
    private String voice_type;
    /**
     * voice_type and voice_url are separate fields, and nothing here requires both to be set
     * together; CommonConstants.MediaType holds the media kind codes a caller can compare
     * voice_type with.
     */
    private String voice_url;

    public String getVoice_url() {
        return voice_url;
    }

    public void setVoice_url(String voice_url) {
        this.voice_url = voice_url;
    }

    public String getAnalyze() {
        return analyze;
    }

    public void setAnalyze(String analyze) {
        this.analyze = analyze;
    }

    public String getMark_num() {
        return mark_num;
    }

    public void setMark_num(String mark_num) {
        this.mark_num = mark_num;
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

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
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

    public String getVoice_type() {
        return voice_type;
    }

    public void setVoice_type(String voice_type) {
        this.voice_type = voice_type;
    }
}
