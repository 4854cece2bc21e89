/*
 * Holds the status fields shared by the response classes: an int result code, an error message, an
 * order number, a payment string and an info string, layered on CoreBaseEntity. Equality is
 * decided only by the inherited objectId.
 */
package com.obsarix.designrescollection.base;

import com.obsarix.bdcodehelper.base.CoreBaseEntity;

/**
 * Shared base of every server response. result and err_msg travel with the objectId inherited from
 * CoreBaseEntity.
 */
public class BaseEntity extends CoreBaseEntity {

    /**
     * Only err_msg and result are named in the class comment; orderNo, pay_str and info are extra
     * optional values that stay null until set.
     */
    private String err_msg;
    private String orderNo;

    private int result;

    public String getErr_msg() {
        return err_msg;
    }

    public void setErr_msg(String err_msg) {
        this.err_msg = err_msg;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    /**
     * Any two BaseEntity instances are equal when their objectId values are equal, even if they
     * are different subclasses, such as a GuideInfo and a SubQueInfo. Any other argument type
     * falls back to the superclass's equals.
     */
    @Override
    public boolean equals(Object o) {
        // id一样时表示同一对象
        if (o instanceof BaseEntity) {
            BaseEntity oEntity = (BaseEntity) o;
            if (oEntity.getResult() == 0) {// 正常的结果返回
            }

            // This object's objectId is dereferenced here, so it must be set before equals is
            // called.
            return objectId.equals(oEntity.objectId);
        } else {
            return super.equals(o);
        }
    }

    private String pay_str;

    public String getPay_str() {
        return pay_str;
    }

    public void setPay_str(String pay_str) {
        this.pay_str = pay_str;
    }

    private String info;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

}
