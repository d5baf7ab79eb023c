/*
 * Binds each CatchupModel as a text-only row, and lets the caller replace the day list while
 * choosing which row setFocusDisable may grey.
 */
package com.ralvitix.live.adapter;

import android.content.Context;
import android.view.View;

import com.ralvitix.live.models.CatchupModel;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * The days of a channel's catch-up listing: weekday over date.
 */
public class DateRecyclerAdapter extends FocusMenuAdapter<CatchupModel> {

    public DateRecyclerAdapter(Context context, List<CatchupModel> catchupModels, Function3<CatchupModel, Integer, Boolean, Unit> clickListenerFunction) {
        super(catchupModels, clickListenerFunction);
    }

    @Override
    void bind(MenuHolder holder, CatchupModel item) {
        // Days have no icon, so the shared image view is removed from the row.
        holder.image_menu.setVisibility(View.GONE);
        holder.txt_menu.setText(item.getDayofweek());
        holder.txt_sub.setVisibility(View.VISIBLE);
        holder.txt_sub.setText(item.getName());
    }

    public void setCatchUpModels(List<CatchupModel> catchupModels, int selected_pos) {
        // Only the position changes; the row turns grey only if is_disable was already set through
        // setFocusDisable.
        disabled_pos = selected_pos;
        setItems(catchupModels);
    }
}
