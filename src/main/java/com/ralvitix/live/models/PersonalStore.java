/*
 * Gson fills the three fields through the no-argument constructor. Only toString reads them here.
 */
package com.ralvitix.live.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An app offered in the configuration's "apps" list.
 */
public class PersonalStore implements Serializable {

    @SerializedName("name")
    private String name;
    /**
     * The JSON key is the Java keyword package, which cannot be a field name, so the field has a
     * different name.
     */
    @SerializedName("package")
    private String package_name;
    @SerializedName("url")
    private String url;

    public PersonalStore() {
    }

    @Override
    public String toString() {
        return "PersonalStore{" +
                "name='" + name + '\'' +
                ", package='" + package_name + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
