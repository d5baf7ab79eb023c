/*
 * Gson fills the fields from the catch-up listing. Apart from the getters, getUrl is the only
 * logic: it turns the two text timestamps into a length in minutes and a server-local start time
 * for the archive URL.
 */
package com.ralvitix.live.models;

import com.google.gson.annotations.SerializedName;
import com.ralvitix.live.apps.Constants;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One programme of a channel's catch-up listing. Title and description are base64; the
 * timestamps are epoch seconds as text.
 */
public class CatchUpEpg implements Serializable {

    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("start")
    private String start;
    @SerializedName("end")
    private String end;
    @SerializedName("start_timestamp")
    private String start_timestamp;
    @SerializedName("stop_timestamp")
    private String stop_timestamp;
    @SerializedName("now_playing")
    private int now_playing;
    @SerializedName("has_archive")
    private int has_archive;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getStart_timestamp() {
        return start_timestamp;
    }

    public String getStop_timestamp() {
        return stop_timestamp;
    }

    public int getHas_archive() {
        return has_archive;
    }

    /**
     * The archive URL: host/timeshift/user/pass/minutes/start/stream_id.ts, with the start written
     * as the server's local time ("yyyy-MM-dd:HH-mm").
     */
    public String getUrl(String host, String username, String password, SelectedChannel channel) {
        // Seconds to milliseconds. parseLong throws NumberFormatException when the text is null or
        // not a number.
        long start = Long.parseLong(start_timestamp) * 1000;
        // Whole minutes, truncated. For example, stop 1,003,630 s and start 1,000,000 s give
        // 3,630,000 ms / 60,000 = 60.
        long minutes = (Long.parseLong(stop_timestamp) * 1000 - start) / 60000;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US);
        // Formatting in UTC and adding the offset makes the result independent of the device's
        // time zone. For example, a start of 0 ms with an offset of 3,600,000 gives
        // "1970-01-01:01-00".
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return host + "/timeshift/" + username + "/" + password + "/" + minutes + "/"
                + format.format(start + Constants.getServerTimeOffset()) + "/" + channel.getStream_id() + ".ts";
    }

    @Override
    public String toString() {
        // Leaves out title, description and the two timestamps.
        return "CatchUpEpg{" +
                "id='" + id + '\'' +
                ", start='" + start + '\'' +
                ", end='" + end + '\'' +
                ", has_archive=" + has_archive +
                '}';
    }
}
