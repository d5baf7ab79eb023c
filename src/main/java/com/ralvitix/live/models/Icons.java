/*
 * Holds a set of string values, one per screen element key, that Gson fills from a JSON object
 * through @SerializedName keys that match the field names one for one. Nothing is derived or
 * checked: each getter returns its field as parsed, each setter overwrites it, and a key missing
 * from the JSON leaves its field null. The class implements Serializable and every field is a
 * String, so a whole instance can be written and read by Java serialization.
 */
package com.ralvitix.live.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding or removing a
 * field or non-private method makes streams written by the earlier shape fail to read with
 * InvalidClassException.
 */
public class Icons implements Serializable {

    /**
     * Prints every field as label='value', with null shown as 'null'; the catchup field appears
     * under the label extras, so log output for catchup must be searched as extras.
     */
    @Override
    public String toString() {
        return "Icons{" +
                "live='" + live + '\'' +
                ", banner='" + banner + '\'' +
                ", banner2='" + banner2 + '\'' +
                ", banner3='" + banner3 + '\'' +
                ", banner4='" + banner4 + '\'' +
                ", banner5='" + banner5 + '\'' +
                ", banner_url='" + banner_url + '\'' +
                ", banner_url2='" + banner_url2 + '\'' +
                ", banner_url3='" + banner_url3 + '\'' +
                ", banner_url4='" + banner_url4 + '\'' +
                ", banner_url5='" + banner_url5 + '\'' +
                ", movie='" + movie + '\'' +
                ", series='" + series + '\'' +
                ", extras='" + catchup + '\'' +
                ", settings='" + settings + '\'' +
                ", background='" + background + '\'' +
                ", netflix='" + netflix + '\'' +
                ", youtube='" + youtube + '\'' +
                ", playstore='" + playstore + '\'' +
                ", settings2='" + settings2 + '\'' +
                ", appdrawer='" + appdrawer + '\'' +
                ", logo='" + logo + '\'' +
                ", account='" + account + '\'' +
                ", catchup2='" + catchup2 + '\'' +
                ", parental='" + parental + '\'' +
                ", store='" + store + '\'' +
                ", record='" + record + '\'' +
                ", options='" + options + '\'' +
                ", multiscreen='" + multiscreen + '\'' +
                ", vpn='" + vpn + '\'' +
                ", zipcode='" + zipcode + '\'' +
                ", liveview='" + liveview + '\'' +
                ", speedtest='" + speedtest + '\'' +
                ", layout='" + layout + '\'' +
                '}';
    }

    /**
     * Returns the value under the JSON key live, or null when the parsed JSON lacked it; no
     * default is substituted here or anywhere else in the class.
     */
    public String getLive() {

        return live;
    }

    /**
     * Replaces the parsed value in this instance only; later reads see the new string, and the
     * value survives Java serialization because the field is not transient.
     */
    public void setLive(String live) {
        this.live = live;
    }

    /**
     * Fields carry no initialisers, so when Gson builds the object through the implicit
     * no-argument constructor, any absent key stays null rather than becoming an empty string.
     */
    @SerializedName("live")
    private String live;
    /**
     * The banner fields and the banner_url fields pair up only by suffix, banner with banner_url,
     * banner2 with banner_url2 and so on; the class itself never links one to the other.
     */
    @SerializedName("banner")
    private String banner;
    @SerializedName("banner2")
    private String banner2;
    @SerializedName("banner3")
    private String banner3;
    @SerializedName("banner4")
    private String banner4;
    @SerializedName("banner5")
    private String banner5;
    @SerializedName("banner_url")
    private String banner_url;
    @SerializedName("banner_url2")
    private String banner_url2;
    @SerializedName("banner_url3")
    private String banner_url3;
    @SerializedName("banner_url4")
    private String banner_url4;
    @SerializedName("banner_url5")
    private String banner_url5;
    @SerializedName("movie")
    private String movie;
    @SerializedName("series")
    private String series;
    /**
     * JSON key catchup; its sibling catchup2 further down is an independent field with its own
     * key.
     */
    @SerializedName("catchup")
    private String catchup;
    @SerializedName("settings")
    private String settings;
    @SerializedName("background")
    private String background;
    @SerializedName("netflix")
    private String netflix;
    @SerializedName("youtube")
    private String youtube;
    @SerializedName("playstore")
    private String playstore;
    /**
     * settings2 is read and written separately from settings; setting one never touches the other.
     */
    @SerializedName("settings2")
    private String settings2;
    @SerializedName("appdrawer")
    private String appdrawer;
    @SerializedName("logo")
    private String logo;
    @SerializedName("account")
    private String account;
    @SerializedName("catchup2")
    private String catchup2;
    @SerializedName("parental")
    private String parental;
    @SerializedName("record")
    private String record;
    @SerializedName("options")
    private String options;
    @SerializedName("multiscreen")
    private String multiscreen;
    @SerializedName("store")
    private String store;
    @SerializedName("vpn")
    private String vpn;

    /**
     * Like every accessor here, returns the field untouched; a JSON number under zipcode would be
     * read by Gson into this String field as its text form.
     */
    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getLiveview() {
        return liveview;
    }

    public void setLiveview(String liveview) {
        this.liveview = liveview;
    }

    /**
     * Declared after the accessors that use them; Gson and Java serialization match fields by
     * name, so declaration order has no effect on parsing.
     */
    @SerializedName("zipcode")
    private String zipcode;
    @SerializedName("liveview")
    private String liveview;

    public String getSpeedtest() {
        return speedtest;
    }

    public void setSpeedtest(String speedtest) {
        this.speedtest = speedtest;
    }

    @SerializedName("speedtest")
    private String speedtest;

    public String getLayout() {
        return layout;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    @SerializedName("layout")
    private String layout;

    /**
     * Returns the string under banner_url exactly as parsed, with no trimming or URL checking; an
     * empty string in the JSON stays empty, distinct from the null of a missing key.
     */
    public String getBanner_url() {
        return banner_url;
    }

    public void setBanner_url(String banner_url) {
        this.banner_url = banner_url;
    }

    public String getBanner_url2() {
        return banner_url2;
    }

    public void setBanner_url2(String banner_url2) {
        this.banner_url2 = banner_url2;
    }

    public String getBanner_url3() {
        return banner_url3;
    }

    public void setBanner_url3(String banner_url3) {
        this.banner_url3 = banner_url3;
    }

    public String getBanner_url4() {
        return banner_url4;
    }

    public void setBanner_url4(String banner_url4) {
        this.banner_url4 = banner_url4;
    }

    public String getBanner_url5() {
        return banner_url5;
    }

    public void setBanner_url5(String banner_url5) {
        this.banner_url5 = banner_url5;
    }

    public String getMultiscreen() {
        return multiscreen;
    }

    public void setMultiscreen(String multiscreen) {
        this.multiscreen = multiscreen;
    }

    public String getVpn() {
        return vpn;
    }

    public void setVpn(String vpn) {
        this.vpn = vpn;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public String getStore() {
        return store;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public String getParental() {
        return parental;
    }

    public void setParental(String parental) {
        this.parental = parental;
    }

    public String getRecord() {
        return record;
    }

    public void setRecord(String record) {
        this.record = record;
    }

    public String getCatchup2() {
        return catchup2;
    }

    public void setCatchup2(String catchup2) {
        this.catchup2 = catchup2;
    }


    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }


    public String getAppdrawer() {
        return appdrawer;
    }

    public void setAppdrawer(String appdrawer) {
        this.appdrawer = appdrawer;
    }

    public String getSettings2() {
        return settings2;
    }

    public void setSettings2(String settings2) {
        this.settings2 = settings2;
    }

    public String getPlaystore() {
        return playstore;
    }

    public void setPlaystore(String playstore) {
        this.playstore = playstore;
    }

    public String getYoutube() {
        return youtube;
    }

    public void setYoutube(String youtube) {
        this.youtube = youtube;
    }


    public void setNetflix(String netflix) {
        this.netflix = netflix;
    }

    public String getNetflix() {

        return netflix;
    }

    /**
     * Returns banner alone; callers that also need banner_url read it through its own getter.
     */
    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getBanner2() {
        return banner2;
    }

    public void setBanner2(String banner2) {
        this.banner2 = banner2;
    }

    public String getBanner3() {
        return banner3;
    }

    public void setBanner3(String banner3) {
        this.banner3 = banner3;
    }

    public String getBanner4() {
        return banner4;
    }

    public void setBanner4(String banner4) {
        this.banner4 = banner4;
    }

    public String getBanner5() {
        return banner5;
    }

    public void setBanner5(String banner5) {
        this.banner5 = banner5;
    }

    public String getMovie() {
        return movie;
    }

    public void setMovie(String movie) {
        this.movie = movie;
    }

    public String getSeries() {
        return series;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public String getCatchup() {
        return catchup;
    }

    public void setCatchup(String catchup) {
        this.catchup = catchup;
    }

    public String getSettings() {
        return settings;
    }

    public void setSettings(String settings) {
        this.settings = settings;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * Returns logo as parsed or as last passed to setLogo, whichever came later.
     */
    public String getLogo() {

        return logo;
    }
}
