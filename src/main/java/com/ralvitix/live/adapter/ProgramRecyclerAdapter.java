/*
 * Renders CatchUpEpg entries as menu rows, and replaces the day's list through setProgramList.
 */
package com.ralvitix.live.adapter;

import android.content.Context;
import android.view.View;

import com.ralvitix.live.R;
import com.ralvitix.live.models.CatchUpEpg;
import com.ralvitix.live.utils.Utils;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * One day's catch-up programmes: title, time, and the record mark when it can be played.
 */
public class ProgramRecyclerAdapter extends FocusMenuAdapter<CatchUpEpg> {

    public ProgramRecyclerAdapter(Context context, List<CatchUpEpg> programs, Function3<CatchUpEpg, Integer, Boolean, Unit> clickListenerFunction) {
        super(programs, clickListenerFunction);
    }

    @Override
    void bind(MenuHolder holder, CatchUpEpg item) {
        holder.image_menu.setImageResource(R.drawable.recording_icon);
        // INVISIBLE rather than GONE keeps the icon's space, so titles line up either way; only
        // has_archive 1 shows the mark.
        holder.image_menu.setVisibility(item.getHas_archive() == 1 ? View.VISIBLE : View.INVISIBLE);
        holder.txt_menu.setText(Utils.decode64String(item.getTitle()));
        holder.txt_sub.setVisibility(View.VISIBLE);
        // Start and stop are seconds held as text, scaled to milliseconds; for example "3600"
        // becomes 3,600,000. Text that isn't a number throws while the row binds.
        holder.txt_sub.setText(Utils.formatTime(1000 * Long.parseLong(item.getStart_timestamp()), true) + " - "
                + Utils.formatTime(1000 * Long.parseLong(item.getStop_timestamp()), true));
    }

    public void setProgramList(List<CatchUpEpg> programs) {
        setItems(programs);
    }
}
