/*
 * Carries a contact's id, name and phone as strings and moves them between screens as a
 * Parcelable.
 */
package com.lanlalor.goodlongota.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 报名人（常用联系人），在 SignUpContactActivity 与 FillJoinInfoActivity 之间传递
 */
public class JoinMemBean implements Parcelable {
    private String id;
    private String name;
    private String phone;

    public JoinMemBean() {
    }

    /**
     * Reads id, name and phone in the order writeToParcel writes them. The two must change
     * together, or values land in the wrong fields.
     */
    protected JoinMemBean(Parcel in) {
        id = in.readString();
        name = in.readString();
        phone = in.readString();
    }

    /**
     * Android finds this static CREATOR by name when unparceling a JoinMemBean.
     */
    public static final Creator<JoinMemBean> CREATOR = new Creator<JoinMemBean>() {
        @Override
        public JoinMemBean createFromParcel(Parcel in) {
            return new JoinMemBean(in);
        }

        @Override
        public JoinMemBean[] newArray(int size) {
            return new JoinMemBean[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(phone);
    }
}
