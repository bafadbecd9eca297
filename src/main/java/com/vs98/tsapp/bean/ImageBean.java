/*
 * Image entry with a path, a selection flag and an int type that can be written to an Android
 * Parcel and read back from one.
 */
package com.vs98.tsapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageBean implements Parcelable, Cloneable {
    public String str_imagePath;
    public boolean isSelect;
    public int type;

    /**
     * Reads the fields in the same order writeToParcel writes them. The boolean travels as a byte,
     * and any nonzero byte reads back as true.
     */
    protected ImageBean(Parcel in) {
        str_imagePath = in.readString();
        isSelect = in.readByte() != 0;
        type = in.readInt();
    }

    public ImageBean(String str_imagePath , boolean isSelect , int type){
        this.str_imagePath = str_imagePath;
        this.isSelect = isSelect;
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(str_imagePath);
        dest.writeByte((byte) (isSelect ? 1 : 0));
        dest.writeInt(type);
    }
}
