/*
 * Plain data holder for one comment: the review id, the posting member's id, name and avatar, the
 * text, a like count and the add time, all kept as strings, plus the ReplyBean replies under it.
 */
package com.talvanex.project.readbooks.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论
 */
public class CommentBean {
    private String review_id;
    private String member_id;
    private String member_name;
    private String member_avatar;
    private String review_content;
    /**
     * The like count is a string, so a caller must parse it before doing any arithmetic with it.
     */
    private String review_like;
    private String add_time;
    /**
     * Starts as an empty list, so getReply gives a usable list when no replies were set; setReply
     * can still replace it with any list, including null.
     */
    private List<ReplyBean> reply = new ArrayList<ReplyBean>();

    public String getReview_id() {
        return review_id;
    }

    public void setReview_id(String review_id) {
        this.review_id = review_id;
    }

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

    public String getMember_avatar() {
        return member_avatar;
    }

    public void setMember_avatar(String member_avatar) {
        this.member_avatar = member_avatar;
    }

    public String getReview_content() {
        return review_content;
    }

    public void setReview_content(String review_content) {
        this.review_content = review_content;
    }

    public String getReview_like() {
        return review_like;
    }

    public void setReview_like(String review_like) {
        this.review_like = review_like;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public List<ReplyBean> getReply() {
        return reply;
    }

    public void setReply(List<ReplyBean> reply) {
        this.reply = reply;
    }
}
