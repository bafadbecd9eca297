// Stand-in for the P2P SDK's session information: how a session reaches the camera.
package com.tutk.IOTC;

public class St_SInfoEx {
    /** 0 P2P, 1 relay, 2 LAN. */
    public byte Mode;
    public byte LocalNatType;
    public byte RemoteNatType;
    String RemoteIP = "";
    String RemoteWANIP = "";

    public String getMode() {
        return Mode == 0 ? "P2P" : Mode == 1 ? "RELAY" : "LAN";
    }

    public String getRemoteIP() {
        return RemoteIP;
    }

    public String getRemoteWANIP() {
        return RemoteWANIP;
    }
}
