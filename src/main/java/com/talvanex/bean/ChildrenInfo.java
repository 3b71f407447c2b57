/*
 * Holds one child record and lets it travel between Android components as a Parcelable.
 * writeToParcel writes the thirteen fields in a fixed order, and the Parcel constructor reads them
 * back in exactly that order. CREATOR is the entry point Android calls to rebuild instances and
 * arrays. The public no-argument constructor and the setters build an instance field by field
 * instead.
 */
package com.talvanex.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 所属单位的儿童列表pager的数据
 */
public class ChildrenInfo implements Parcelable {

	private int id;
	private int units_id;
	private String child_name;
	private int child_sex;
	private String child_image;
	/**
	 * The click and follow counts are kept as strings, not numbers, and go through writeString and
	 * readString.
	 */
	private String child_clicknum;
	private String child_follownum;
	private String brief;
	private String child_describe;
	private int goods_id;
	private String child_grade;
	private String units_name;
	private String goods_name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUnits_id() {
		return units_id;
	}

	public void setUnits_id(int units_id) {
		this.units_id = units_id;
	}

	public String getChild_name() {
		return child_name;
	}

	public void setChild_name(String child_name) {
		this.child_name = child_name;
	}

	public int getChild_sex() {
		return child_sex;
	}

	public void setChild_sex(int child_sex) {
		this.child_sex = child_sex;
	}

	public String getChild_image() {
		return child_image;
	}

	public void setChild_image(String child_image) {
		this.child_image = child_image;
	}

	public String getChild_clicknum() {
		return child_clicknum;
	}

	public void setChild_clicknum(String child_clicknum) {
		this.child_clicknum = child_clicknum;
	}

	public String getChild_follownum() {
		return child_follownum;
	}

	public void setChild_follownum(String child_follownum) {
		this.child_follownum = child_follownum;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getChild_describe() {
		return child_describe;
	}

	public void setChild_describe(String child_describe) {
		this.child_describe = child_describe;
	}

	public int getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(int goods_id) {
		this.goods_id = goods_id;
	}

	public String getChild_grade() {
		return child_grade;
	}

	public void setChild_grade(String child_grade) {
		this.child_grade = child_grade;
	}

	public String getUnits_name() {
		return units_name;
	}

	public void setUnits_name(String units_name) {
		this.units_name = units_name;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public ChildrenInfo(){
	}

	@Override
	public int describeContents() {
		// Zero means the object holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeInt(this.units_id);
		dest.writeString(this.child_name);
		dest.writeInt(this.child_sex);
		dest.writeString(this.child_image);
		dest.writeString(this.child_clicknum);
		dest.writeString(this.child_follownum);
		dest.writeString(this.brief);
		dest.writeString(this.child_describe);
		dest.writeInt(this.goods_id);
		dest.writeString(this.child_grade);
		dest.writeString(this.units_name);
		dest.writeString(this.goods_name);
	}

	/**
	 * Reads in writeToParcel's order and is reached through CREATOR.
	 */
	protected ChildrenInfo(Parcel in){
		this.id = in.readInt();
		this.units_id = in.readInt();
		this.child_name = in.readString();
		this.child_sex = in.readInt();
		this.child_image = in.readString();
		this.child_clicknum = in.readString();
		this.child_follownum = in.readString();
		this.brief = in.readString();
		this.child_describe = in.readString();
		this.goods_id = in.readInt();
		this.child_grade = in.readString();
		this.units_name = in.readString();
		this.goods_name = in.readString();
	}

	/**
	 * Android looks up this static field by name to rebuild ChildrenInfo objects and arrays from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<ChildrenInfo> CREATOR = new Parcelable.Creator<ChildrenInfo>() {
		@Override
		public ChildrenInfo createFromParcel(Parcel source) {
			return new ChildrenInfo(source);
		}

		@Override
		public ChildrenInfo[] newArray(int size) {
			return new ChildrenInfo[size];
		}
	};
}
