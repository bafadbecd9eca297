package com.vs98.tsapp.db;

import java.io.Serializable;

/**
 * A camera the user has added: one row of the device table. time is when it was added, in
 * milliseconds; alarm pushes from before that moment are dropped.
 */
public class DevItem implements Serializable {

    private int id;
    private String devID;
    private String devName;
    private String user;
    private String pass;
    /**
     * time is in milliseconds, the moment the camera was added.
     */
    private long time;
    /**
     * DeviceManager overwrites devType with the camera's own value once its capabilities arrive.
     */
    public int devType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDevID() {
        return devID;
    }

    public void setDevID(String devID) {
        this.devID = devID;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        // The password is left out of the text.
        return "DevItem{id=" + id + ", devID='" + devID + "', devName='" + devName + "', user='" + user
                + "', time=" + time + ", devType=" + devType + "}";
    }
}
