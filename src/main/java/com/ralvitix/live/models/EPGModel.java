/*
 * Describes one programme guide entry that extends RealmObject and also travels as a Parcelable.
 * Each entry keeps both display strings (startTime, endTime) and numeric stamps (start_time,
 * end_time), and only the stamps drive isCurrent. The Parcel constructor reads fields in the order
 * writeToParcel writes them.
 */
package com.ralvitix.live.models;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;

public class EPGModel extends RealmObject implements Parcelable {

    /**
     * Not annotated as a primary key, unlike num in EPGChannel, so Realm does not enforce
     * uniqueness here.
     */
    private long uid;

    private String connection_id;
    private String programme_title;
    private String programme_desc;
    private String epg_channel_id;
    private String startTime; //formated
    private String endTime; //formated

    private long start_time; //stamp
    private long end_time; //stamp

    /**
     * Selection flag kept with the entry and carried through the parcel as a byte.
     */
    private boolean selected;


    public EPGModel() {
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getConnection_id() {
        return connection_id;
    }

    public void setConnection_id(String connection_id) {
        this.connection_id = connection_id;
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

    public void setProgramme_desc(String programme_desc) {
        this.programme_desc = programme_desc;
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

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * Both ends are inclusive and now comes from System.currentTimeMillis, so the stamps must be
     * in milliseconds: with start_time 1000 and end_time 2000, now 2000 gives true and 2001 gives
     * false.
     */
    public boolean isCurrent(){
        long current_ts = System.currentTimeMillis();
        return current_ts>=start_time&&current_ts<=end_time;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        // Lists both the formatted times and the stamps but leaves out the selected flag.
        return "EPGModel{" +
                "uid=" + uid +
                ", connection_id=" + connection_id +
                ", programme_title='" + programme_title + '\'' +
                ", programme_desc='" + programme_desc + '\'' +
                ", epg_channel_id='" + epg_channel_id + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", start_time=" + start_time +
                ", end_time=" + end_time +
                '}';
    }

    /**
     * Order must match writeToParcel: uid, six strings, the two stamps, then the selection byte; a
     * mismatch shifts every later read.
     */
    protected EPGModel(Parcel in) {
        uid = in.readLong();
        connection_id = in.readString();
        programme_title = in.readString();
        programme_desc = in.readString();
        epg_channel_id = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        start_time = in.readLong();
        end_time = in.readLong();
        selected = in.readByte() != 0;
    }

    /**
     * Static CREATOR that Android uses to rebuild entries from a Parcel and to allocate arrays of
     * them.
     */
    public static final Creator<EPGModel> CREATOR = new Creator<EPGModel>() {
        @Override
        public EPGModel createFromParcel(Parcel in) {
            return new EPGModel(in);
        }

        @Override
        public EPGModel[] newArray(int size) {
            return new EPGModel[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero since no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(uid);
        parcel.writeString(connection_id);
        parcel.writeString(programme_title);
        parcel.writeString(programme_desc);
        parcel.writeString(epg_channel_id);
        parcel.writeString(startTime);
        parcel.writeString(endTime);
        parcel.writeLong(start_time);
        parcel.writeLong(end_time);
        // Writes 1 or 0, and the constructor treats any nonzero byte as true.
        parcel.writeByte((byte) (selected ? 1 : 0));
    }
}
