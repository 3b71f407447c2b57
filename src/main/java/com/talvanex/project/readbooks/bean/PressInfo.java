/*
 * Holds a press ID and name and carries them between Android components as a Parcelable.
 * writeToParcel writes the int and then the string, and the Parcel constructor reads them back in
 * that same order, so any field added or reordered must change in both places together.
 */
package com.talvanex.project.readbooks.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PressInfo implements Parcelable {
    private int press_id;// 出版社ID
    private String press_name;//出版社名称

    public int getPress_id() {
        return press_id;
    }

    public void setPress_id(int press_id) {
        this.press_id = press_id;
    }

    public String getPress_name() {
        return press_name;
    }

    public void setPress_name(String press_name) {
        this.press_name = press_name;
    }

    public PressInfo() {
    }

    protected PressInfo(Parcel in) {
        press_id = in.readInt();
        press_name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(press_id);
        dest.writeString(press_name);
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel; newArray only
     * allocates an array whose slots are all null.
     */
    public static final Creator<PressInfo> CREATOR = new Creator<PressInfo>() {
        @Override
        public PressInfo createFromParcel(Parcel in) {
            return new PressInfo(in);
        }

        @Override
        public PressInfo[] newArray(int size) {
            return new PressInfo[size];
        }
    };
}
