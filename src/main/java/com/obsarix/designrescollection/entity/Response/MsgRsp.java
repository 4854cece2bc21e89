/*
 * Carries a response whose notice_list holds Message entries alongside the inherited result
 * fields; the list stays null until set.
 */
package com.obsarix.designrescollection.entity.Response;

import com.obsarix.designrescollection.base.BaseEntity;
import com.obsarix.designrescollection.entity.Message;

import java.util.List;

public class MsgRsp extends BaseEntity {

    private List<Message> notice_list;

    public List<Message> getNotice_list() {
        return notice_list;
    }

    public void setNotice_list(List<Message> notice_list) {
        this.notice_list = notice_list;
    }
}
