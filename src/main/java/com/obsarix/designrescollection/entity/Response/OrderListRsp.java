/*
 * Order list reply in which each OrderList row gives the order number, type, subject and section
 * names, expiry, amount paid and creation time, all as strings.
 */
package com.obsarix.designrescollection.entity.Response;

import com.obsarix.designrescollection.base.BaseEntity;

import java.util.List;

/**
 * 订单列表返回包
 */
public class OrderListRsp extends BaseEntity {

    private List<OrderList> order_list;

    public List<OrderList> getOrder_list() {
        return order_list;
    }

    /**
     * order_type : "payall" 全科购买, otherwise 分科购买
     */
    public static class OrderList {
        private String order_num;
        /**
         * Only the exact string "payall" marks a whole-course order; any other value, null
         * included, means a per-subject one.
         */
        private String order_type;
        private String branch_name;
        private String section_name;
        /**
         * Kept as sent, since no date parsing happens here.
         */
        private String date_expiry;
        /**
         * A string like the other prices, so parse it before doing any sums.
         */
        private String pay_money;
        private String date_create;

        public String getOrder_num() {
            return order_num;
        }

        public String getOrder_type() {
            return order_type;
        }

        public String getBranch_name() {
            return branch_name;
        }

        public String getSection_name() {
            return section_name;
        }

        public String getDate_expiry() {
            return date_expiry;
        }

        public String getPay_money() {
            return pay_money;
        }

        public String getDate_create() {
            return date_create;
        }
    }
}
