/*
 * A plain mutable holder. User name and password start as "" rather than null, while the expiry
 * and the URL stay null until they are set.
 */
package com.ralvitix.live.models;

/**
 * The account saved for one portal, at the same position as the portal in the configuration.
 * A blank entry keeps "" as user name and password.
 */
public class UserInfoModel {

    private String username = "";
    private String password = "";
    private String expired_date;
    private String url;

    public UserInfoModel() {
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getExpired_date() {
        return expired_date;
    }

    public void setExpired_date(String expired_date) {
        this.expired_date = expired_date;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
