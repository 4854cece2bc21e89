/*
 * Collects the string codes and limits used across the app: question type labels, request and
 * practice type codes, collection, class-type and media codes, a name string and a page size of
 * 20. Several nested interfaces reuse the same digit strings with different meanings.
 */
package com.obsarix.designrescollection.constants;

public class CommonConstants {

    public static final String SP_NAME = "config";

    // 答题类型
    public static final String QUESTION_A = "A";
    public static final String QUESTION_A1 = "A1";
    public static final String QUESTION_A2 = "A2";
    public static final String QUESTION_A3A4 = "A3/A4";
    public static final String QUESTION_B = "B";
    public static final String QUESTION_B1 = "B1";
    public static final String QUESTION_C = "C";
    public static final String QUESTION_X = "X";


    /**
     * 练习基本类型
     */
    public interface OrderReqType {
        /**
         * These codes overlap PracticeType but do not match it. "2" is SIMULATION here but
         * CONTINUE there, and simulation is "7" in PracticeType, so a code must be read against
         * the interface it came from.
         */
        String PRACTICE = "1";    // 开始练习
        String SIMULATION = "2";    // 模拟考试
        String WRONG_ALL = "3";    // 错题练习(所有错题)
        String WRONG_CT = "4";    // 错题练习
        String FAVOR_ALL = "5";    // 收藏练习(所有收藏)
        String FAVOR_CT = "6";    // 收藏练习
    }

    /**
     * 练习类型
     */
    public interface PracticeType {
        String INIT = "1";    // 初始练习（不一定从第一题开始）
        String CONTINUE = "2";    // 继续练习或新值
        String WRONG_ALL = "3";    // 所有错题练习
        String WRONG_CT = "4";    // 错题章节练习
        String FAVOR_ALL = "5";    // 所有收藏练习
        String FAVOR_CT = "6";    // 收藏章节练习
        String SIMULATION = "7";    // 模拟考试
    }

    /**
     * 题目收藏状态类型
     */
    public interface CollectionType {
        //题目收藏状态
        String COLLECT = "1";//收藏
        String UNCOLLECT = "2";//未收藏
    }

    /**
     * 错题或收藏章节类型
     */
    public interface UserClassType {
        /**
         * "1" and "2" are also used by CollectionType with other meanings, so a bare "1" says
         * nothing until the field it came from is known.
         */
        String WRONG = "1";
        String FAVOR = "2";
    }

    /**
     * 查看数据详情中媒体的种类
     */
    public interface MediaType {
        String AUDIO = "1";
        String VIDEO = "2";
    }

    // 每一页的条数
    public static final int COUNT_OF_PAGE = 20;

    /**
     * The private constructor stops instances from being created, so members are only reached
     * statically.
     */
    private CommonConstants() {
    }
}
