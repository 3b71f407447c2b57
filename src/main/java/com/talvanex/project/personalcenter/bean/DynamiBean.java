/*
 * Holds one member's posted dynami entry as plain string fields, plus a list of ReviewBean items,
 * read and filled through getters and setters.
 */
package com.talvanex.project.personalcenter.bean;

import java.util.ArrayList;
import java.util.List;

public class DynamiBean {
	
	private String dynami_id;
	private String member_id;
	private String member_avatar;
	private String member_name;
	private String dynami_content;
	/**
	 * Kept as plain text; nothing here parses or checks its format.
	 */
	private String add_time;
	/**
	 * Starts as an empty ArrayList so callers can add reviews or replies through the getter
	 * without a null check, and changes made to the returned list change the bean.
	 */
	private List<ReviewBean> review_or_reply=new ArrayList<ReviewBean>();
	
	public String getDynami_id() {
		return dynami_id;
	}

	public void setDynami_id(String dynami_id) {
		this.dynami_id = dynami_id;
	}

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

	public String getMember_name() {
		return member_name;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	public String getDynami_content() {
		return dynami_content;
	}

	public void setDynami_content(String dynami_content) {
		this.dynami_content = dynami_content;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public List<ReviewBean> getReview_or_reply() {
		return review_or_reply;
	}

	/**
	 * Replaces the list outright; passing null leaves the field null, so getReview_or_reply then
	 * returns null.
	 */
	public void setReview_or_reply(List<ReviewBean> review_or_reply) {
		this.review_or_reply = review_or_reply;
	}

	@Override
	public String toString() {
		// Null fields print as the text null, and the list prints each ReviewBean through its own
		// toString.
		return "DynamiBean [dynami_id=" + dynami_id + ","
				+ "member_id=" + member_id + "," + "member_avatar=" + member_avatar + ", member_name=" + member_name + ", dynami_content=" + dynami_content
				+ ", add_time=" + add_time + ", review_or_reply=" + review_or_reply + "]";
	}

}
