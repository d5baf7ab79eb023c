/*
 * Gson fills both fields. With no setters, they cannot be changed after the object is read.
 */
package com.ralvitix.live.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A portal from the configuration's host_urls: its name and its URL, without a trailing slash.
 */
public class UserModel implements Serializable {

    @SerializedName("name")
    private String name;
    @SerializedName("url")
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
