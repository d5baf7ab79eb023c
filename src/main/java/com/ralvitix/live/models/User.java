/*
 * Gson fills the fields from the portal response. Only host_url can be changed afterwards, through
 * its setter.
 */
package com.ralvitix.live.models;

import com.google.gson.annotations.SerializedName;

/**
 * The portal's user_info, also stored as the logged-in user. host_url is not sent by the portal:
 * it is set before the user is stored, so it is kept with the rest.
 */
public class User {

    @SerializedName("username")
    private String username;
    @SerializedName("password")
    private String password;
    @SerializedName("status")
    private String status;
    /**
     * Unix seconds as the portal sends them; null means the account does not expire.
     */
    @SerializedName("exp_date")
    private String exp_date;
    @SerializedName("host_url")
    private String host_url;

    public User() {
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getStatus() {
        return status;
    }

    public String getExp_date() {
        return exp_date;
    }

    public String getHost_url() {
        return host_url;
    }

    public void setHost_url(String host_url) {
        this.host_url = host_url;
    }

    /**
     * The portal sends no id, so the account's user name serves as one: it keys the per-user
     * settings and names the user's FTP folder.
     */
    public String getUserId() {
        return username;
    }

    /**
     * The password is left out of this text.
     */
    @Override
    public String toString() {
        return "User{" +
                "username='" + username + '\'' +
                ", status='" + status + '\'' +
                ", exp_date='" + exp_date + '\'' +
                ", host_url='" + host_url + '\'' +
                '}';
    }
}
