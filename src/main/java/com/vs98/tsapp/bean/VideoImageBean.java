/*
 * Extends ImageBean with a video path, a long time and an id. writeToParcel calls the superclass
 * first, and the Parcel constructor calls super(in) first, so the parent's three fields come
 * before video_path and time in both directions.
 */
package com.vs98.tsapp.bean;

import android.os.Parcel;

public class VideoImageBean extends ImageBean {
    public String video_path;
    public long time;
    public int id;
    public VideoImageBean(int id, String imagePath , boolean isSelect , int type , String video_path , long time){
        super(imagePath , isSelect , type);
        this.video_path = video_path;
        this.time = time;
        this.id = id;
    }
    protected VideoImageBean(Parcel in) {
        super(in);
        video_path = in.readString();
        time = in.readLong();
    }

    /**
     * Its own CREATOR makes unparcelling produce a VideoImageBean rather than a plain ImageBean.
     */
    public static final Creator<VideoImageBean> CREATOR = new Creator<VideoImageBean>() {
        @Override
        public VideoImageBean createFromParcel(Parcel in) {
            return new VideoImageBean(in);
        }

        @Override
        public VideoImageBean[] newArray(int size) {
            return new VideoImageBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(video_path);
        dest.writeLong(time);
    }
}
