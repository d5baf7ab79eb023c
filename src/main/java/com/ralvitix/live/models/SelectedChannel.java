/*
 * Holds the details of one chosen channel: stream id, logo, name, channel number, command and EPG
 * channel id, either all passed to the constructor or set one by one after the no-argument
 * constructor.
 */
package com.ralvitix.live.models;

public class SelectedChannel {

    private String channel_name ;

    public String getChannel_name() {
        return channel_name;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    /**
     * Without the full constructor, logo stays empty and both numbers stay 0, while the name, cmd
     * and epg_channel_id stay null.
     */
    private String logo = "";
    private int stream_id = 0;
    private int channel_num = 0;
    private String cmd;
    private String epg_channel_id;

    public SelectedChannel() {
    }

    /**
     * Parameters come in the order stream_id, logo, channel_name, which differs from the field
     * order, so callers must keep that order; no argument is checked.
     */
    public SelectedChannel(int stream_id, String logo,String channel_name, int channel_num, String cmd, String epg_channel_id) {
        this.logo = logo;
        this.channel_name = channel_name;
        this.stream_id = stream_id;
        this.channel_num = channel_num;
        this.cmd = cmd;
        this.epg_channel_id = epg_channel_id;
    }

    @Override
    public String toString() {
        // Prints only stream_id, logo and channel_name.
        return "SelectedChannel{" +
                "stream_id='" + stream_id + '\'' +
                ", logo=" + logo +
                ", channel_name=" + channel_name +
                '}';
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getStream_id() {
        return stream_id;
    }

    public void setStream_id(int stream_id) {
        this.stream_id = stream_id;
    }

    public int getChannel_num() {
        return channel_num;
    }

    public void setChannel_num(int channel_num) {
        this.channel_num = channel_num;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getEpg_channel_id() {
        return epg_channel_id;
    }

    public void setEpg_channel_id(String epg_channel_id) {
        this.epg_channel_id = epg_channel_id;
    }
}
