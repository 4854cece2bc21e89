/*
 * Carries a list of Subject entries, each describing a node with string flags for being the last
 * child, being bought and being an exam subject, plus a logo address and an exam time.
 */
package com.obsarix.designrescollection.entity.Response;

import com.obsarix.designrescollection.base.BaseEntity;

import java.util.List;

/**
 * 科目列表返回包
 */
public class SubjectListRsp extends BaseEntity {

    private List<Subject> class_list;

    public List<Subject> getClass_list() {
        return class_list;
    }

    public void setClass_list(List<Subject> class_list) {
        this.class_list = class_list;
    }

    /**
     * Subject is an inner non-static class, so each instance is tied to an enclosing
     * SubjectListRsp.
     */
    public class Subject {
        /**
         * The flags below are strings, so a test written as "1".equals(is_buy) gives false on null
         * instead of throwing.
         */
        private String class_id;
        private String class_name;
        /**
         * 是否为最后子级(0:不是 1:是)
         */
        private String is_last_child;
        /**
         * 是否购买(0:未购买 1:已购买)
         */
        private String is_buy;
        /**
         * 是否科目(1:是 0:不是)
         */
        private String is_exam;
        private String logo_url;
        /**
         * exam_time is kept as text and stays null until set; any arithmetic on it needs a parse
         * first.
         */
        private String exam_time;

        public String getClass_id() {
            return class_id;
        }

        public void setClass_id(String class_id) {
            this.class_id = class_id;
        }

        public String getClass_name() {
            return class_name;
        }

        public void setClass_name(String class_name) {
            this.class_name = class_name;
        }

        public String getIs_last_child() {
            return is_last_child;
        }

        public void setIs_last_child(String is_last_child) {
            this.is_last_child = is_last_child;
        }

        public String getIs_buy() {
            return is_buy;
        }

        public void setIs_buy(String is_buy) {
            this.is_buy = is_buy;
        }

        public String getIs_exam() {
            return is_exam;
        }

        public void setIs_exam(String is_exam) {
            this.is_exam = is_exam;
        }

        public String getLogo_url() {
            return logo_url;
        }

        public void setLogo_url(String logo_url) {
            this.logo_url = logo_url;
        }

        public String getExam_time() {
            return exam_time;
        }

        public void setExam_time(String exam_time) {
            this.exam_time = exam_time;
        }
    }
}
