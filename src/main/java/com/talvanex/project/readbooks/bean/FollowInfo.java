/*
 * Plain data holder for one followed member, keeping only the member id and avatar as strings with
 * getters and setters.
 */
package com.talvanex.project.readbooks.bean;

/**
 * 关注的人
 */
public class FollowInfo {
    private String member_id;
    private String member_avatar;

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getMember_avatar() {
        return member_avatar;
    }

    public void setMember_avatar(String member_avatar) {
        this.member_avatar = member_avatar;
    }
}
