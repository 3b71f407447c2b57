/*
 * Plain holder for one comment on a post: the author's id, name and avatar, the text, and when it
 * was added.
 */
package com.talvanex.project.personalcenter.bean;

/**
 * 动态的评论
 */
public class ReviewBean {
    /**
     * Every field, ids included, is a String, so comparisons must use equals rather than ==.
     */
    private String comment_id;
    private String member_id;
    private String member_name;
    private String member_avatar;
    private String comment_content;
    /**
     * Kept as the raw string it was set to; no date parsing or formatting happens here.
     */
    private String add_time;

    public String getComment_id() {
        return comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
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

    public String getComment_content() {
        return comment_content;
    }

    public void setComment_content(String comment_content) {
        this.comment_content = comment_content;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }
}
