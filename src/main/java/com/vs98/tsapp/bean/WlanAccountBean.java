/*
 * Saved wireless account with an SSID, BSSID and password behind getters and setters, plus a
 * public id. HistoryItemAdapter shows getSsid() for each saved entry, and toString prints all four
 * fields.
 */
package com.vs98.tsapp.bean;

public class WlanAccountBean {
    public int id;
    private String ssid;
    private String bssid;
    private String pwd;

    public String getBssid() {
        return bssid;
    }

    public String getPwd() {
        return pwd;
    }

    public String getSsid() {
        return ssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    @Override
    public String toString() {
        return "WlanAccountBean{" +
                "id=" + id +
                ", ssid='" + ssid + '\'' +
                ", bssid='" + bssid + '\'' +
                ", pwd='" + pwd + '\'' +
                '}';
    }
}
