/*
 * Describes one live channel that Realm stores and that passes between Android components as a
 * Parcelable. Realm uses the public no-argument constructor, while the protected Parcel
 * constructor and CREATOR rebuild a channel from the fields writeToParcel wrote, in the same
 * order. getUrl combines a User's host and credentials with stream_id into a stream address, and
 * isIs_lock derives the lock state from the category.
 */
package com.ralvitix.live.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvitix.live.apps.Constants;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class EPGChannel extends RealmObject implements Parcelable {

    /**
     * num is the Realm primary key, so two stored channels cannot share a number.
     */
    @PrimaryKey
    private int num;
    private String name;
    private String stream_type;
    private int stream_id;
    private String stream_icon;
    private String epg_channel_id;
    private String category_id;
    private int previous_id;
    private int tv_archive;
    private String cmd;


    /**
     * Stored in Realm but not written to the parcel, so a copy rebuilt from a parcel holds 0 here.
     */
    private long selected_time;

    private boolean is_favorite,is_selected;
    private boolean is_lock;

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public boolean isIs_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }

    public boolean isIs_selected() {
        return is_selected;
    }

    public void setIs_selected(boolean is_selected) {
        this.is_selected = is_selected;
    }

    public long getSelected_time() {
        return selected_time;
    }

    public void setSelected_time(long selected_time) {
        this.selected_time = selected_time;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStream_type() {
        return stream_type;
    }

    public void setStream_type(String stream_type) {
        this.stream_type = stream_type;
    }

    public int getStream_id() {
        return stream_id;
    }

    public void setStream_id(int stream_id) {
        this.stream_id = stream_id;
    }

    public String getStream_icon() {
        return stream_icon;
    }

    public void setStream_icon(String stream_icon) {
        this.stream_icon = stream_icon;
    }

    public String getEpg_channel_id() {
        return epg_channel_id;
    }

    public void setEpg_channel_id(String epg_channel_id) {
        this.epg_channel_id = epg_channel_id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public int getTv_archive() {
        return tv_archive;
    }

    public void setTv_archive(int tv_archive) {
        this.tv_archive = tv_archive;
    }

    /**
     * Computed on each call from whether category_id is in Constants.xxx_category_id; the value
     * kept by setIs_lock is not read here.
     */
    public boolean isIs_lock() {
        return Constants.xxx_category_id.contains(getCategory_id());
    }

    public void setIs_lock(boolean is_lock) {
        this.is_lock = is_lock;
    }

    public EPGChannel() {
    }

    public int getPrevious_id() {
        return previous_id;
    }

    public void setPrevious_id(int previous_id) {
        this.previous_id = previous_id;
    }

    @Override
    public String toString() {
        return "Channel{" +
                "num=" + num +
                ", name='" + name + '\'' +
                ", stream_type='" + stream_type + '\'' +
                ", stream_id='" + stream_id + '\'' +
                ", previous_id='" + previous_id + '\'' +
                ", stream_icon='" + stream_icon + '\'' +
                ", epg_channel_id='" + epg_channel_id + '\'' +
                ", category_id='" + category_id + '\'' +
                ", tv_archive='" + tv_archive + '\'' +
                ", cmd='" + cmd + '\'' +
                '}';
    }

    public String getUrl(User user){
        return user.getHost_url()+"/live/"+user.getUsername()+"/"+user.getPassword()+"/"+getStream_id()+".ts";
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: three ints, five strings,
     * tv_archive, two flag bytes, then cmd. A change on one side must be mirrored on the other, or
     * every later field is read from the wrong bytes.
     */
    protected EPGChannel(Parcel in) {
        num = in.readInt();
        stream_id = in.readInt();
        previous_id = in.readInt();
        name = in.readString();
        stream_type = in.readString();
        stream_icon = in.readString();
        epg_channel_id = in.readString();
        category_id = in.readString();

        tv_archive = in.readInt();
        // A byte of 1 written for true comes back as true, and any nonzero byte counts as true.
        is_favorite = in.readByte() != 0;
        is_selected = in.readByte() != 0;
        cmd = in.readString();
    }

    /**
     * Android needs this static CREATOR to rebuild channels from a Parcel and to size arrays of
     * them.
     */
    public static final Creator<EPGChannel> CREATOR = new Creator<EPGChannel>() {
        @Override
        public EPGChannel createFromParcel(Parcel in) {
            return new EPGChannel(in);
        }

        @Override
        public EPGChannel[] newArray(int size) {
            return new EPGChannel[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(num);
        dest.writeInt(stream_id);
        dest.writeInt(previous_id);
        dest.writeString(name);
        dest.writeString(stream_type);
        dest.writeString(stream_icon);
        dest.writeString(epg_channel_id);
        dest.writeString(category_id);

        dest.writeInt(tv_archive);

        // Booleans go out as single bytes, 1 or 0, because the constructor reads them back with
        // readByte.
        dest.writeByte((byte) (is_favorite?1:0));
        dest.writeByte((byte) (is_selected?1:0));
        dest.writeString(cmd);
    }
}
