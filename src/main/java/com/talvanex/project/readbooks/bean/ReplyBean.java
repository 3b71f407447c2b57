/*
 * Plain data holder for one reply under a comment: the replying member's id and name plus the
 * reply text. CommentBean keeps these in its reply list.
 */
package com.talvanex.project.readbooks.bean;

/**
 * 评论的回复
 */
public class ReplyBean {
    private String member_id;
    private String member_name;
    private String reply_content;

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getMember_name() {
        return member_name;
    }

    public void setMember_name(String member_name) {
        this.member_name = member_name;
    }

    public String getReply_content() {
        return reply_content;
    }

    public void setReply_content(String reply_content) {
        this.reply_content = reply_content;
    }
}
