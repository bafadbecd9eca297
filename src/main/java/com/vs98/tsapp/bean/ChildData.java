/*
 * Plain mutable record of a channel number, a checked flag and a node ID, with a toString that
 * prints all three.
 */
package com.vs98.tsapp.bean;

public class ChildData {
    public int channelNo;
    public boolean checked;
    public String nodeID;
    @Override
    public String toString() {
        return "ChildData{" + "channelNo=" + channelNo +
                ", checked=" + checked +
                ", nodeID='" + nodeID + '\'' +
                '}';
    }
}
