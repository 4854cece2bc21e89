/*
 * Price reply for the pay screens, holding the whole-course price and the courses that can be
 * bought by subject, each a CourseInfo.
 */
package com.obsarix.designrescollection.entity.Response;

import com.obsarix.designrescollection.base.BaseEntity;
import com.obsarix.designrescollection.entity.CourseInfo;

import java.util.List;

/**
 * 课程价格返回包
 * all_money : 全科购买价格 (integer string)
 * buy_list : 可分科购买的课程
 */
public class CourseListRsp extends BaseEntity {

    /**
     * A string, so it must be parsed before any arithmetic, e.g. "300" becomes 300.
     */
    private String all_money;
    private List<CourseInfo> buy_list;

    public String getAll_money() {
        return all_money;
    }

    public List<CourseInfo> getBuy_list() {
        return buy_list;
    }
}
