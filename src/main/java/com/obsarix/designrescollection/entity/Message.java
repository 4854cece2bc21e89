/*
 * One notice from the message list, holding its id, title, text, date and read flag, all kept as
 * strings.
 */
package com.obsarix.designrescollection.entity;

/**
 * 消息, an element of MsgRsp.notice_list.
 * is_read : 1：已读　0：未读
 */
public class Message {

    private String notice_id;
    private String notice_title;
    private String notice_info;
    private String notice_date;
    /**
     * A string, not a boolean: compare it with "1" for read or "0" for unread.
     */
    private String is_read;

    public String getNotice_id() {
        return notice_id;
    }

    public String getNotice_title() {
        return notice_title;
    }

    public String getNotice_info() {
        return notice_info;
    }

    public String getNotice_date() {
        return notice_date;
    }

    public String getIs_read() {
        return is_read;
    }
}
