package com.vs98.tsapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Describes a device found by a search, kept Parcelable so it can pass between components.
 */
public class SearchDevList implements Parcelable{

    private String devIDName;
    private String devIPAddr;
    private int devType;
    private String version;
    private String model;

    /**
     * Field order here must exactly mirror writeToParcel; reordering either side corrupts every
     * field after it.
     */
    protected SearchDevList(Parcel in) {
        devIDName = in.readString();
        devIPAddr = in.readString();
        devType = in.readInt();
        version = in.readString();
        model = in.readString();
    }

    public static final Creator<SearchDevList> CREATOR = new Creator<SearchDevList>() {
        @Override
        public SearchDevList createFromParcel(Parcel in) {
            return new SearchDevList(in);
        }

        @Override
        public SearchDevList[] newArray(int size) {
            return new SearchDevList[size];
        }
    };

    public String getDevIDName() {
        return devIDName;
    }

    public String getDevIPAddr() {
        return devIPAddr;
    }

    public int getDevType() {
        return devType;
    }

    public String getModel() {
        return model;
    }

    public String getVersion() {
        return version;
    }

    /**
     * All fields are set only here or from a Parcel; there are no setters.
     */
    public SearchDevList(String devIDName, String devIPAddr, int devType, String version, String model){
        this.devIDName = devIDName;
        this.devIPAddr = devIPAddr;
        this.devType = devType;
        this.version = version;
        this.model = model;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(devIDName);
        dest.writeString(devIPAddr);
        dest.writeInt(devType);
        dest.writeString(version);
        dest.writeString(model);
    }
}
