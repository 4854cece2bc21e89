/*
 * Section list reply. Each Section carries an id, a name, and the user's question, answered and
 * wrong counts, which PracListTwoAdapter shows one row per section.
 */
package com.obsarix.designrescollection.entity.Response;

import com.obsarix.designrescollection.base.BaseEntity;

import java.util.List;

/**
 * 小节列表返回包 (the list key is class_list)
 */
public class SectionListRsp extends BaseEntity {

    /**
     * The JSON key is class_list even though the list holds sections.
     */
    private List<Section> class_list;

    public List<Section> getClass_list() {
        return class_list;
    }

    /**
     * Counts are the current user's, as strings:
     * question_num : 题目总数, answer_num : 已答题数, err_num : 答错题数
     */
    public static class Section {
        private String section_id;
        private String section_name;
        /**
         * All three counts are strings. PracListTwoAdapter joins them as text, e.g. "3/20", so
         * parse them before computing a ratio.
         */
        private String question_num;
        private String answer_num;
        private String err_num;

        public String getSection_id() {
            return section_id;
        }

        public String getSection_name() {
            return section_name;
        }

        public String getQuestion_num() {
            return question_num;
        }

        public String getAnswer_num() {
            return answer_num;
        }

        public String getErr_num() {
            return err_num;
        }
    }
}
