/*
 * Binds SideMenu rows showing an icon resource and a title; focus and clicks go to the callback
 * through FocusMenuAdapter.
 */
package com.ralvitix.live.adapter;

import android.content.Context;
import android.view.View;

import com.ralvitix.live.apps.SideMenu;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * The settings menu: icon and title.
 */
public class SettingRecyclerAdapter extends FocusMenuAdapter<SideMenu> {

    public SettingRecyclerAdapter(Context context, List<SideMenu> menus, Function3<SideMenu, Integer, Boolean, Unit> clickListenerFunction) {
        super(menus, clickListenerFunction);
    }

    @Override
    void bind(MenuHolder holder, SideMenu item) {
        // txt_sub is left as the layout gives it; only the icon and the title are set.
        holder.image_menu.setVisibility(View.VISIBLE);
        holder.image_menu.setImageResource(item.getIcon());
        holder.txt_menu.setText(item.getTitle());
    }
}
