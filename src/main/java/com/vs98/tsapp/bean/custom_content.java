/*
 * Holds the fields of one custom push message (sound, alert, device and event data) as a
 * Parcelable bean, and DBHelper also creates a table for it. Instances are filled through the
 * setters, or rebuilt from a Parcel by CREATOR, which calls the protected Parcel constructor.
 * writeToParcel and that constructor must handle the fields in the same order.
 */
package com.vs98.tsapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description: 自定消息中的内容
 */
public class custom_content implements Parcelable {

    /**
     * This field is not part of the Parcel format, so a copy rebuilt through CREATOR leaves it at
     * the int default 0.
     */
    private int id;
    private String sound;
    private String uid;
    private int  event_time;
    private String udid;
    private String ip;
    private String alert;
    private String os;//ios
    private String event_type;

    public custom_content() {
    }

    @Override
    public String toString() {
        return "custom_content{" +
                "id=" + id +
                ", sound='" + sound + '\'' +
                ", uid='" + uid + '\'' +
                ", event_time=" + event_time +
                ", udid='" + udid + '\'' +
                ", ip='" + ip + '\'' +
                ", alert='" + alert + '\'' +
                ", os='" + os + '\'' +
                ", event_type='" + event_type + '\'' +
                '}';
    }

    public String getAlert() {
        return alert;
    }

    public int getEvent_time() {
        return event_time;
    }

    public String getEvent_type() {
        return event_type;
    }

    public String getIp() {
        return ip;
    }

    public String getOs() {
        return os;
    }

    public String getSound() {
        return sound;
    }

    public String getUdid() {
        return udid;
    }

    public String getUid() {
        return uid;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public void setEvent_time(int event_time) {
        this.event_time = event_time;
    }

    public void setEvent_type(String event_type) {
        this.event_type = event_type;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the wire format. The Parcel constructor reads the same eight values
        // in the same order, so adding or moving a field means changing both places together, or
        // every later value is read into the wrong field.
        dest.writeString(this.sound);
        dest.writeString(this.uid);
        dest.writeInt(this.event_time);
        dest.writeString(this.udid);
        dest.writeString(this.ip);
        dest.writeString(this.alert);
        dest.writeString(this.os);
        dest.writeString(this.event_type);
    }

    /**
     * Reads the values back in exactly the order writeToParcel wrote them: seven strings with one
     * int in third place.
     */
    protected custom_content(Parcel in) {
        this.sound = in.readString();
        this.uid = in.readString();
        this.event_time = in.readInt();
        this.udid = in.readString();
        this.ip = in.readString();
        this.alert = in.readString();
        this.os = in.readString();
        this.event_type = in.readString();
    }

    /**
     * Parcelable requires this static CREATOR. Android uses it to rebuild single instances from a
     * Parcel and to allocate typed arrays of them.
     */
    public static final Creator<custom_content> CREATOR = new Creator<custom_content>() {
        @Override
        public custom_content createFromParcel(Parcel source) {
            return new custom_content(source);
        }

        @Override
        public custom_content[] newArray(int size) {
            return new custom_content[size];
        }
    };
}
