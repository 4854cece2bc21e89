/*
 * Notes list reply in which each Remark ties a note to the question it was written on, by the
 * question's id and title.
 */
package com.obsarix.designrescollection.entity.Response;

import com.obsarix.designrescollection.base.BaseEntity;

import java.util.List;

/**
 * 笔记列表返回包
 */
public class RemarkListRsp extends BaseEntity {

    private List<Remark> remark_list;

    public List<Remark> getRemark_list() {
        return remark_list;
    }

    /**
     * question_id : 笔记所在试题id, question_title : 试题题干, remark : 笔记内容
     */
    public static class Remark {
        /**
         * Identifies the question; question_title is only its text.
         */
        private String question_id;
        private String question_title;
        private String remark;

        public String getQuestion_id() {
            return question_id;
        }

        public String getQuestion_title() {
            return question_title;
        }

        public String getRemark() {
            return remark;
        }
    }
}
