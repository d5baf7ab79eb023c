/*
 * Holds a configuration document whose fields Gson fills through @SerializedName keys: hosts,
 * version, apk and store settings, icons, and lists of user hosts, external apps and store apps.
 * Besides plain accessors, two methods load icon images with Glide into views of a given Activity,
 * and getAppLogo reads the logo from the same Icons object. All three go through getIcons(), so
 * icons must have been set by parsing or by setIcons before they can produce an image.
 */
package com.ralvitix.live.models;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.annotations.SerializedName;
import com.ralvitix.live.R;

import java.io.Serializable;
import java.util.List;

public class Configuration implements Serializable {

    @SerializedName("status")
    private String status;
    @SerializedName("backgroundColor")
    private String backgroundColor;
    @SerializedName("host")
    private String host;

    @SerializedName("rss")
    private String rss;
    @SerializedName("icons")
    private Icons icons;



    /**
     * Kept as a primitive double, so a missing key leaves 0.0; the getter and setter box it as
     * Double.
     */
    @SerializedName("version")
    private double version;

    @SerializedName("apk")
    private String apk;

    @SerializedName("storeConfig")
    private String storeConfig;

    @SerializedName("ftp_host")
    private String ftp_host;

    @SerializedName("recording_host")
    private String recording_host;

    @SerializedName("addons")
    private String addons;

    /**
     * Read and written through getUserModels and setUserModels, whose names differ from the JSON
     * key host_urls.
     */
    @SerializedName("host_urls")
    private List<UserModel> host_urls;

    @SerializedName("vpn_host")
    private String vpn_host;

    @SerializedName("external_apps")
    private List<ExternalAppModel> external_apps;

    /**
     * Exposed as getPersonalStores and setPersonalStores while the JSON key stays apps.
     */
    @SerializedName("apps")
    private List<PersonalStore> apps;

    public List<UserModel> getUserModels() {
        return host_urls;
    }

    public void setUserModels(List<UserModel> userModels) {
        this.host_urls = userModels;
    }

    @Override
    public String toString() {
        // Labels host_urls as userModels and apps as personalStores, and leaves out vpn_host and
        // external_apps.
        return "Configuration{" +
                "status='" + status + '\'' +
                ", backgroundColor='" + backgroundColor + '\'' +
                ", host='" + host + '\'' +
                ", rss='" + rss + '\'' +
                ", icons='" + icons + '\'' +
                ", version='" + version + '\'' +
                ", apk='" + apk + '\'' +
                ", storeConfig='" + storeConfig + '\'' +
                ", ftp_host='" + ftp_host + '\'' +
                ", recording_host='" + recording_host + '\'' +
                ", addons='" + addons + '\'' +
                ", userModels='" + host_urls + '\'' +
                ", personalStores='" + apps + '\'' +
                '}';
    }

    public List<ExternalAppModel> getExternal_apps() {
        return external_apps;
    }

    public String getVpn_host() {
        return vpn_host;
    }

    public List<PersonalStore> getPersonalStores() {
        return apps;
    }

    public void setPersonalStores(List<PersonalStore> personalStores) {
        this.apps = personalStores;
    }



    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getRss() {
        return rss;
    }

    public void setRss(String rss) {
        this.rss = rss;
    }

    public Icons getIcons() {
        return icons;
    }

    public void setIcons(Icons icons) {
        this.icons = icons;
    }

    public Double getVersion() {
        return version;
    }

    /**
     * Unboxes into the primitive field, so passing null throws a NullPointerException.
     */
    public void setVersion(Double version) {
        this.version = version;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getFtp_host() {
        return ftp_host;
    }

    public void setFtp_host(String ftp_host) {
        this.ftp_host = ftp_host;
    }

    public String getRecording_host() {
        return recording_host;
    }

    public void setRecording_host(String recording_host) {
        this.recording_host = recording_host;
    }

    public String getStoreConfig() {
        return storeConfig;
    }

    public void setStoreConfig(String storeConfig) {
        this.storeConfig = storeConfig;
    }

    public String getApk() {
        return apk;
    }

    public void setApk(String apk) {
        this.apk = apk;
    }

    public String getAddons() {
        return addons;
    }

    public void setAddons(String addons) {
        this.addons = addons;
    }

    /**
     * Fetches the Icons background image and sets it as the background of the view with id
     * fullContainer in the given activity, so that activity's layout must contain such a view.
     */
    public void setupBackgroundActivity(Activity activity) {
        try {
            // Disk caching is off and the memory cache is skipped, so each call downloads the
            // image again and picks up a changed image behind the same address. A null icons
            // object throws inside this try and is only printed.
            Glide.with(activity)
                    .load(getIcons().getBackground())
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)).into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            // Runs later, once the image is ready and outside the surrounding try,
                            // so failures here are not caught by it.
                            activity.findViewById(R.id.fullContainer).setBackground(resource);
                        }

                        // Nothing to release: the drawable lives only as the view background,
                        // which is left as it is.
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }


                    });

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Same loading path as setupBackgroundActivity, but uses the logo address and targets the view
     * with id image_logo, again setting its background rather than an image source.
     */
    public void setUpIconActivity(Activity activity) {
        try {
            Glide.with(activity)
                    .load(getIcons().getLogo())
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)).into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            activity.findViewById(R.id.image_logo).setBackground(resource);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }


                    });

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    public String getAppLogo() {
        // Unlike the two loaders, this call has no try, so a null icons object throws to the
        // caller.
        return getIcons().getLogo();
    }
}
