package com.obsarix.designrescollection.entity;

/**
 * 选项: one of QuestionItem's A to G.
 * info : 选项内容
 * pic_url : 选项内容图片地址 (empty when the option has no picture)
 */
public class Item {

    private String info;
    private String pic_url;

    public String getInfo() {
        return info;
    }

    public String getPic_url() {
        return pic_url;
    }
}
