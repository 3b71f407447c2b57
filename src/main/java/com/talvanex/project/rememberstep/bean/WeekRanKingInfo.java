/*
 * Holds one weekly ranking entry and lets Android pass it between components as a Parcel. Walk
 * count, distance and rank are kept as strings, while the two ids are ints.
 */
package com.talvanex.project.rememberstep.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 周排行榜
 */

public class WeekRanKingInfo implements Parcelable {
	/**
	 * Id of the walk record, sent together with member_id when a like is tapped.
	 */
	private int walknum_id;
	private int member_id;
	private String member_name;
	private String walknum;
	private String kilometre_num;
	private String member_avatar;
	private String ranking;

	public int getWalknum_id() {
		return walknum_id;
	}

	public void setWalknum_id(int walknum_id) {
		this.walknum_id = walknum_id;
	}

	public int getMember_id() {
		return member_id;
	}

	public void setMember_id(int member_id) {
		this.member_id = member_id;
	}

	public String getMember_name() {
		return member_name;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	public String getWalknum() {
		return walknum;
	}

	public void setWalknum(String walknum) {
		this.walknum = walknum;
	}

	public String getKilometre_num() {
		return kilometre_num;
	}

	public void setKilometre_num(String kilometre_num) {
		this.kilometre_num = kilometre_num;
	}

	public String getMember_avatar() {
		return member_avatar;
	}

	public void setMember_avatar(String member_avatar) {
		this.member_avatar = member_avatar;
	}

	public String getRanking() {
		return ranking;
	}

	public void setRanking(String ranking) {
		this.ranking = ranking;
	}

	public WeekRanKingInfo() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them: two ints, then avatar, name,
	 * walk count, distance and rank; reordering either side silently swaps values.
	 */
	protected WeekRanKingInfo(Parcel in) {
		walknum_id = in.readInt();
		member_id = in.readInt();
		member_avatar = in.readString();
		member_name = in.readString();
		walknum = in.readString();
		kilometre_num = in.readString();
		ranking = in.readString();
	}

	/**
	 * Android looks up this static field to rebuild single instances and arrays from a Parcel.
	 */
	public static final Creator<WeekRanKingInfo> CREATOR = new Creator<WeekRanKingInfo>() {
		@Override
		public WeekRanKingInfo createFromParcel(Parcel in) {
			return new WeekRanKingInfo(in);
		}

		@Override
		public WeekRanKingInfo[] newArray(int size) {
			return new WeekRanKingInfo[size];
		}
	};

	@Override
	public int describeContents() {
		// Zero means no file descriptors are written into the Parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must stay in step with the Parcel constructor.
		dest.writeInt(walknum_id);
		dest.writeInt(member_id);
		dest.writeString(member_avatar);
		dest.writeString(member_name);
		dest.writeString(walknum);
		dest.writeString(kilometre_num);
		dest.writeString(ranking);
	}
}
