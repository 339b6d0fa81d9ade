/*
 * Carries one city's id, province link, name, spelling forms and hot flag as strings. It travels
 * between screens as a Parcelable and can be copied with clone. writeToParcel and the Parcel
 * constructor move the eight fields in one fixed order, so they must change together.
 */
package com.lanlalor.goodlongota.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 城市（HTTP_GET_ACT_CITY_LIST 中 LEVEL_NO 为 "2" 的行），由 CityActivity 手动填充，
 * 选中后以 "city" 返回给 PersonInfoActivity。
 */
public class CityBean implements Parcelable, Cloneable {
    private String id;
    private String parent_id;           // 省id
    private String parent_name;         // 省名
    private String name;                // 城市名
    private String area_initial;        // 首字母
    private String area_spelling;       // 简拼
    private String area_full_spelling;  // 全拼
    private String is_hot;              // 是否热门

    public CityBean() {
    }

    /**
     * Reads the eight strings in exactly the order writeToParcel wrote them. Swapping two lines
     * would silently put, for example, the province name into parent_id.
     */
    protected CityBean(Parcel in) {
        id = in.readString();
        parent_id = in.readString();
        parent_name = in.readString();
        name = in.readString();
        area_initial = in.readString();
        area_spelling = in.readString();
        area_full_spelling = in.readString();
        is_hot = in.readString();
    }

    /**
     * Android looks up this static CREATOR by name to rebuild CityBean objects from a Parcel, and
     * uses newArray for typed arrays.
     */
    public static final Creator<CityBean> CREATOR = new Creator<CityBean>() {
        @Override
        public CityBean createFromParcel(Parcel in) {
            return new CityBean(in);
        }

        @Override
        public CityBean[] newArray(int size) {
            return new CityBean[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor.
        dest.writeString(id);
        dest.writeString(parent_id);
        dest.writeString(parent_name);
        dest.writeString(name);
        dest.writeString(area_initial);
        dest.writeString(area_spelling);
        dest.writeString(area_full_spelling);
        dest.writeString(is_hot);
    }

    @Override
    public Object clone() {
        try {
            // Object.clone copies field references. All fields are immutable Strings, so calling a
            // setter on the copy leaves the original unchanged.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // 实现了 Cloneable，不会发生
            throw new AssertionError(e);
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getParent_name() {
        return parent_name;
    }

    public void setParent_name(String parent_name) {
        this.parent_name = parent_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArea_initial() {
        return area_initial;
    }

    public void setArea_initial(String area_initial) {
        this.area_initial = area_initial;
    }

    public String getArea_spelling() {
        return area_spelling;
    }

    public void setArea_spelling(String area_spelling) {
        this.area_spelling = area_spelling;
    }

    public String getArea_full_spelling() {
        return area_full_spelling;
    }

    public void setArea_full_spelling(String area_full_spelling) {
        this.area_full_spelling = area_full_spelling;
    }

    public void setIs_hot(String is_hot) {
        this.is_hot = is_hot;
    }
}
