/*
 * Holds one entry of app data parsed by Gson, with the JSON keys name, is_active, package and url
 * mapped onto private fields that only have getters, so values come from parsing or Java
 * deserialization.
 */
package com.ralvitix.live.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ExternalAppModel implements Serializable {


    @SerializedName("name")
    private String name;
    @SerializedName("is_active")
    private boolean is_active;
    /**
     * The JSON key package is a Java keyword, so it lands in package_name.
     */
    @SerializedName("package")
    private String package_name;

    public String getUrl() {
        return url;
    }

    @SerializedName("url")
    private String url;

    @Override
    public String toString() {
        return "ExternalAppModel{" +
                "name='" + name + '\'' +
                ", is_active=" + is_active +
                ", package_name='" + package_name + '\'' +
                ", url='" + url + '\'' +
                '}';
    }

    public String getName() {
        return name;
    }

    public boolean isIs_active() {
        return is_active;
    }

    public String getPackage_name() {
        return package_name;
    }
}
