/*
 * Record of one found device (ID name, name, type, IP and message) that can pass through an
 * Android Parcel. The public constructor fills the fields, getters read them, and there are no
 * setters. CREATOR rebuilds an instance through the protected Parcel constructor.
 */
package com.vs98.tsapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchDevList implements Parcelable{

    private String devIDName;
    private String devName;
    private int devType;
    private String devIP;
    private String message;

    /**
     * Reads in the order devIDName, devName, devType, devIP, message, matching writeToParcel
     * exactly. Reordering either side shifts every later field, so devType would read string data
     * as an int.
     */
    protected SearchDevList(Parcel in) {
        devIDName = in.readString();
        devName = in.readString();
        devType = in.readInt();
        devIP = in.readString();
        message = in.readString();
    }

    public static final Creator<SearchDevList> CREATOR = new Creator<SearchDevList>() {
        @Override
        public SearchDevList createFromParcel(Parcel in) {
            return new SearchDevList(in);
        }

        // Lets a Parcel rebuild typed arrays of this class.
        @Override
        public SearchDevList[] newArray(int size) {
            return new SearchDevList[size];
        }
    };

    public String getDevIDName() {
        return devIDName;
    }

    public String getDevName() {
        return devName;
    }

    public int getDevType() {
        return devType;
    }

    public String getMessage() {
        return message;
    }

    public String getDevIP() {
        return devIP;
    }

    public SearchDevList(String devIDName, String devName, int devType, String devIP, String message){
        this.devIDName = devIDName;
        this.devName = devName;
        this.devType = devType;
        this.devIP = devIP;
        this.message = message;
    }
    /**
     * 0 means the contents carry no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(devIDName);
        dest.writeString(devName);
        dest.writeInt(devType);
        dest.writeString(devIP);
        dest.writeString(message);
    }
}
