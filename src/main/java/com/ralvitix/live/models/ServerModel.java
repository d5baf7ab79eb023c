/*
 * Holds a server time reading as a long timestamp_now and a time_now string, filled by setters or
 * by deserialization; timestamp_now stays 0 until something sets it.
 */
package com.ralvitix.live.models;

import java.io.Serializable;

public class ServerModel implements Serializable {

    public long getTimestamp_now() {
        return timestamp_now;
    }

    public void setTimestamp_now(long timestamp_now) {
        this.timestamp_now = timestamp_now;
    }

    public String getTime_now() {
        return time_now;
    }

    public void setTime_now(String time_now) {
        this.time_now = time_now;
    }

    @Override
    public String toString() {
        return "ServerModel{" +
                "timestamp_now='" + timestamp_now + '\'' +
                ", time_now='" + time_now + '\'' +
                '}';
    }

    private long timestamp_now = 0;
    private String time_now;

}
