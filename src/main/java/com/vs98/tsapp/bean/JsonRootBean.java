/*
 * Holds a description string and a custom_content object and moves both through an Android Parcel
 * using CREATOR. writeToParcel writes description and then custom_content, and the Parcel
 * constructor reads them back in that same order, so the two must always be changed together.
 */
package com.vs98.tsapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class JsonRootBean implements Parcelable {

    private String description;
    private custom_content custom_content;

    public com.vs98.tsapp.bean.custom_content getCustom_content() {
        return custom_content;
    }

    public void setCustom_content(com.vs98.tsapp.bean.custom_content custom_content) {
        this.custom_content = custom_content;
    }


    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public static final Creator<JsonRootBean> CREATOR = new Creator<JsonRootBean>() {
        @Override
        public JsonRootBean createFromParcel(Parcel in) {
            return new JsonRootBean(in);
        }

        @Override
        public JsonRootBean[] newArray(int size) {
            return new JsonRootBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        dest.writeParcelable(custom_content, flags);
    }

    /**
     * No-arg constructor, so an empty bean can be made and filled later through the setters.
     */
    public JsonRootBean() {

    }

    protected JsonRootBean(Parcel in) {
        description = in.readString();
        // custom_content's class loader is passed so that the nested Parcelable's class can be
        // found when it is read back; a null field written earlier reads back as null.
        custom_content = in.readParcelable(com.vs98.tsapp.bean.custom_content.class.getClassLoader());
    }
}
