/*
 * Search history reply: a list of Keyword, each wrapping one earlier search string.
 */
package com.obsarix.designrescollection.entity.Response;

import com.obsarix.designrescollection.base.BaseEntity;

import java.util.List;

/**
 * 搜索历史返回包
 */
public class KeyWordListRsp extends BaseEntity {

    private List<Keyword> keyword_list;

    public List<Keyword> getKeyword_list() {
        return keyword_list;
    }

    /**
     * Static nested, so a Keyword can be created without an outer reply object.
     */
    public static class Keyword {
        private String keyword;

        public String getKeyword() {
            return keyword;
        }
    }
}
