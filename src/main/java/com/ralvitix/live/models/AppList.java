/*
 * Holds three values fixed by the constructor; nothing in the class changes them afterwards.
 */
package com.ralvitix.live.models;

import android.graphics.drawable.Drawable;

/**
 * An installed app: its label, icon and package.
 */
public class AppList {
    private final String name;
    private final Drawable icon;
    private final String packageName;

    public AppList(String name, Drawable icon, String packageName) {
        this.name = name;
        this.icon = icon;
        this.packageName = packageName;
    }
}
