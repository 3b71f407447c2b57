/*
 * Plain holder for one message: id, class, state, text and a member avatar address, all strings
 * left exactly as set.
 */
package com.talvanex.project.personalcenter.bean;

/**
 * 消息
 */
public class MessageBean {
    private String msg_id;
    private String msg_class;
    /**
     * The state is an opaque string here; no value of it is interpreted in this class.
     */
    private String state;
    private String content;
    private String member_avatar;

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public String getMsg_class() {
        return msg_class;
    }

    public void setMsg_class(String msg_class) {
        this.msg_class = msg_class;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMember_avatar() {
        return member_avatar;
    }

    public void setMember_avatar(String member_avatar) {
        this.member_avatar = member_avatar;
    }
}
