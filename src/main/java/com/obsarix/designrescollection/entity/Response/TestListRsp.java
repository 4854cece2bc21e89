/*
 * Carries a list of past tests, each with a time, a used time and a result, all as strings.
 */
package com.obsarix.designrescollection.entity.Response;

import com.obsarix.designrescollection.base.BaseEntity;

import java.util.List;

public class TestListRsp extends BaseEntity {

    private List<Test> test_list;

    public List<Test> getTest_list() {
        return test_list;
    }

    public void setTest_list(List<Test> test_list) {
        this.test_list = test_list;
    }

    public class Test {

        private String time;
        private String used_time;
        /**
         * This String result inside Test is separate from the int result code TestListRsp inherits
         * from BaseEntity, so getResult on the outer object and on a Test return different things.
         */
        private String result;

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getUsed_time() {
            return used_time;
        }

        public void setUsed_time(String used_time) {
            this.used_time = used_time;
        }

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }
    }


}
