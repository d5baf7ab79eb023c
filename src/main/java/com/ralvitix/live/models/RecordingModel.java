/*
 * Describes one scheduled recording: stream and request ids, command and file strings, channel and
 * program text, and a start and end time kept as separate year, month, day, hour and minute
 * strings. getStartDate and getEndDate join those parts into yyyy/MM/dd HH:mm text and parse it
 * with timeFormat; getName, getDate and getDuration build on them, while getTime reformats the
 * same text as 12-hour clock strings. The end shares the start's date, and a parse failure falls
 * back to the current time instead of throwing.
 */
package com.ralvitix.live.models;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordingModel implements Serializable {


    private String cmd;
    private int request_id;
    private String file_url;

    public int getStream_id() {
        return stream_id;
    }

    public void setStream_id(int stream_id) {
        this.stream_id = stream_id;
    }

    private int stream_id;
    /**
     * SimpleDateFormat keeps mutable state, so one instance's date methods must not run on several
     * threads at once; parsing uses the device's default time zone and lenient rules, so a month
     * of 13 rolls into the next year.
     */
    transient SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    transient SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

    /**
     * Java serialization skips the transient formatters and runs no field initialisers, so a read
     * copy gets them here.
     */
    private Object readResolve() {
        timeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        return this;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public int getRequest_id() {
        return request_id;
    }

    public void setRequest_id(int request_id) {
        this.request_id = request_id;
    }

    public String getFile_url() {
        return file_url;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }

    public String getName() {
        // Date.toString holds no slash, so the replace strips slashes only from channel_name and
        // program; for example channel A/B and program News give ABNews followed by the start date
        // text, and a null name becomes the text null.
        return (channel_name+program+getStartDate()).replaceAll("/","");
    }

    public String getDate() {
        try {
            // getStartDate catches its own parse errors, so an unparsable start yields today's
            // date here as well.
            return dateFormat.format(getStartDate());
        } catch (Exception e) {
            // fall back to today's date
        }
        return dateFormat.format(new Date());
    }

    public String getTime() {
        // Parses both ends and prints them as hh:mm a, so start 14:05 and end 15:30 give 02:05 PM
        // - 03:30 PM in an English locale; a part that fails to parse prints as null.
        return parseDateToddMMyyyy(start_Year+"/"+start_Month+"/"+start_dayOfMonth +" "+start_hourOfDay+":"+start_minute) +" - " + parseDateToddMMyyyy(start_Year+"/"+start_Month+"/"+start_dayOfMonth +" "+end_hourOfDay+":"+end_minute);
    }

    public Date getStartDate() {
        try {
            return timeFormat.parse(start_Year + "/" + start_Month + "/" + start_dayOfMonth + " " + start_hourOfDay + ":" + start_minute);
        } catch (Exception e) {
            return new Date();
        }
    }

    /**
     * Reuses the start's year, month and day, so an end after midnight is placed on the start day.
     */
    private Date getEndDate() {
        try {
            return timeFormat.parse(start_Year + "/" + start_Month + "/" + start_dayOfMonth + " " + end_hourOfDay + ":" + end_minute);
        } catch (Exception e) {
            return new Date();
        }
    }

    public int getDuration() {
        // Whole minutes, truncated: 14:05 to 15:30 gives 85, while 23:30 to 00:30 gives -1380
        // because both ends share one day.
        long diff = getEndDate().getTime() - getStartDate().getTime();
        long seconds = diff / 1000;
        long minutes = seconds / 60;
        return (int) minutes;
    }

    private String channel_name;

    public String getChannel_name() {
        return channel_name;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public String getChannel_image() {
        return channel_image;
    }

    public void setChannel_image(String channel_image) {
        this.channel_image = channel_image;
    }

    private String channel_image;

    public String getProgram() {
        return program;
    }

    public void setProgram(String program) {
        this.program = program;
    }

    private String program;



    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    private String description;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    private String url;

    private String start_hourOfDay;
    private String start_minute;
    private String start_dayOfMonth;
    private String start_Month;
    private String start_Year;
    private String end_hourOfDay;
    private String end_minute;

    public String getStart_hourOfDay() {
        return start_hourOfDay;
    }

    public void setStart_hourOfDay(String start_hourOfDay) {
        this.start_hourOfDay = start_hourOfDay;
    }

    public String getStart_minute() {
        return start_minute;
    }

    public void setStart_minute(String start_minute) {
        this.start_minute = start_minute;
    }

    public String getStart_dayOfMonth() {
        return start_dayOfMonth;
    }

    public void setStart_dayOfMonth(String start_dayOfMonth) {
        this.start_dayOfMonth = start_dayOfMonth;
    }

    public String getStart_Month() {
        return start_Month;
    }

    public void setStart_Month(String start_Month) {
        this.start_Month = start_Month;
    }

    public String getStart_Year() {
        return start_Year;
    }

    public void setStart_Year(String start_Year) {
        this.start_Year = start_Year;
    }

    public String getEnd_hourOfDay() {
        return end_hourOfDay;
    }

    public void setEnd_hourOfDay(String end_hourOfDay) {
        this.end_hourOfDay = end_hourOfDay;
    }

    public String getEnd_minute() {
        return end_minute;
    }

    public void setEnd_minute(String end_minute) {
        this.end_minute = end_minute;
    }
    /**
     * Builds fresh formatters on each call, so it shares no state with the transient fields; on
     * ParseException it logs the stack trace and returns null.
     */
    private String parseDateToddMMyyyy(String time) {
        String inputPattern = "yyyy/MM/dd HH:mm";
        String outputPattern = "hh:mm a";

        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        Date date = null;
        String str = null;

        try {
            date = inputFormat.parse(time);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }
}
