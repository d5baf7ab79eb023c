/*
 * Immutable row data; SettingRecyclerAdapter reads the title and the icon, which is an Android
 * drawable resource id.
 */
package com.ralvitix.live.apps;

/**
 * A settings menu row: its title, icon and key.
 */
public class SideMenu {
    private final String title;
    private final int icon;
    private final String key;

    public SideMenu(String title, int icon, String key) {
        this.title = title;
        this.icon = icon;
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
