/*
 * Mutable span between startTime and endTime with an alarm flag; toString prints the two times.
 */
package com.vs98.tsapp.bean;

public class TimeDistance {
    public long startTime;
    public long endTime;
    public boolean isAlarm;

    @Override
    public String toString() {
        return "TimeDistance{" + "startTime=" + startTime +
                ", endTime=" + endTime +
                '}';
    }

}
