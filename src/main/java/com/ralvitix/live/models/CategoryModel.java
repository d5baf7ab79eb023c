/*
 * Gson maps category_id and category_name onto id and name. The two unannotated fields would be
 * read only under their own field names. Both constructors leave is_show true.
 */
package com.ralvitix.live.models;

import com.google.gson.annotations.SerializedName;

/**
 * A live category as the portal sends it. The published channel id is the TV home screen channel
 * made for it, if any.
 */
public class CategoryModel {

    @SerializedName("category_id")
    private String id;
    @SerializedName("category_name")
    private String name;
    /**
     * Gson builds the object through the no-argument constructor, so this default holds unless the
     * JSON sets it.
     */
    private boolean is_show = true;
    /**
     * 0 until set.
     */
    private long setChannelPublishedId;

    public CategoryModel() {
    }

    public CategoryModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setIs_show(boolean is_show) {
        this.is_show = is_show;
    }

    public long getSetChannelPublishedId() {
        return setChannelPublishedId;
    }

    public void setSetChannelPublishedId(long setChannelPublishedId) {
        this.setChannelPublishedId = setChannelPublishedId;
    }
}
