/*
 * Plain data holder for one book friend: member id, display name and avatar, each a string with a
 * getter and setter and no checks, so any of them is null until set.
 */
package com.talvanex.project.readbooks.bean;

/**
 * 书友
 */
public class FriendsInfo {
    private String member_id;
    private String member_name;
    private String member_avatar;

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
}
