/*
 * Values come from an EPGModel copy, from the setters or from a parcel. Display text, length and
 * progress are worked out from the two millisecond times whenever they are asked for. The parcel
 * format is just the five fields in a fixed order.
 */
package com.ralvitix.live.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvitix.live.apps.Constants;

/**
 * A detached copy of a stored EPGModel row, for lists and parcels. Times are epoch milliseconds.
 */
public class EPGEvent implements Parcelable {

    private String programme_title;
    private String programme_desc;
    private String epg_channel_id;
    private long start_time;
    private long end_time;

    public EPGEvent() {
    }

    /**
     * Copies the values at construction, so later changes to the model do not show here.
     */
    public EPGEvent(EPGModel model) {
        programme_title = model.getProgramme_title();
        programme_desc = model.getProgramme_desc();
        epg_channel_id = model.getEpg_channel_id();
        start_time = model.getStart_time();
        end_time = model.getEnd_time();
    }

    public String getProgramme_title() {
        return programme_title;
    }

    public void setProgramme_title(String programme_title) {
        this.programme_title = programme_title;
    }

    public String getProgramme_desc() {
        return programme_desc;
    }

    public String getEpg_channel_id() {
        return epg_channel_id;
    }

    public void setEpg_channel_id(String epg_channel_id) {
        this.epg_channel_id = epg_channel_id;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    /**
     * "start - end" in the guide's time format.
     */
    public String getProgramTime() {
        return Constants.getEPGTimeFormat().format(start_time) + " - " + Constants.getEPGTimeFormat().format(end_time);
    }

    /**
     * Length in whole minutes.
     */
    public long getDuration() {
        // Integer division truncates: 90,000 ms gives 1. The result is negative when end is before
        // start.
        return (end_time - start_time) / 60000;
    }

    /**
     * Share of the programme already shown, 0 to 100.
     */
    public int getProgress() {
        // Also prevents a division by zero for an event with no length.
        if (end_time <= start_time) return 0;
        long elapsed = System.currentTimeMillis() - start_time;
        // Example: start 0, end 3,600,000 and now 900,000 give 900,000 × 100 / 3,600,000 = 25.
        // Times before the start clamp to 0 and times after the end to 100.
        return (int) Math.max(0, Math.min(100, elapsed * 100 / (end_time - start_time)));
    }

    /**
     * Must read the fields in exactly the order writeToParcel writes them.
     */
    protected EPGEvent(Parcel in) {
        programme_title = in.readString();
        programme_desc = in.readString();
        epg_channel_id = in.readString();
        start_time = in.readLong();
        end_time = in.readLong();
    }

    public static final Creator<EPGEvent> CREATOR = new Creator<EPGEvent>() {
        @Override
        public EPGEvent createFromParcel(Parcel in) {
            return new EPGEvent(in);
        }

        @Override
        public EPGEvent[] newArray(int size) {
            return new EPGEvent[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Mirrors the Parcel constructor order.
        dest.writeString(programme_title);
        dest.writeString(programme_desc);
        dest.writeString(epg_channel_id);
        dest.writeLong(start_time);
        dest.writeLong(end_time);
    }
}
