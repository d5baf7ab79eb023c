/*
 * Shows a vertical list of channel rows, each drawn by an EpgTVAdapter over a time window that
 * this view owns. setEpgList must come first: until channels is set, showWindow and
 * selectCurrentSelected do nothing. Every window move or reselection builds a new adapter from
 * view_start_time, the window end and the remembered selection, then scrolls back to the selected
 * row. The adapter's callbacks update selectedPosition and selectedEvent and pass events on to the
 * listener if one is set. onKeyDown looks at the focused programme's index within its row to
 * decide when the window should move.
 */
package com.ralvitix.live.epg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvitix.live.models.EPGChannel;
import com.ralvitix.live.models.EPGEvent;
import com.ralvitix.live.models.LiveChannelWithEpgModel;
import com.ralvitix.live.utils.Utils;

import java.util.List;

/**
 * The programme guide: a row per channel (EpgTVAdapter) over a 2.5 hour window that starts at the
 * last half hour. Right on a row's last programme moves the window half an hour later, left on its
 * first moves it back, but not before the half hour it started at. A second click on the same
 * programme within half a second is a double click.
 */
public class EPGView extends FrameLayout {

    /**
     * 1,800,000 ms, so WINDOW is 9,000,000 ms.
     */
    private static final long HALF_HOUR = 30 * 60 * 1000;
    private static final long WINDOW = 5 * HALF_HOUR;
    /**
     * Maximum gap in milliseconds between two clicks on the same programme in the same row for
     * them to count as a double click.
     */
    private static final long DOUBLE_CLICK_TIME = 500;

    private final RecyclerView recyclerView;
    /**
     * May be null; every callback checks it before calling it.
     */
    private performActionOnEvent listener;
    private Context activityContext;
    private List<LiveChannelWithEpgModel> channels;
    /**
     * Always a multiple of HALF_HOUR, since it is floored here and only ever moves in whole
     * HALF_HOUR steps. first_start_time is the limit for moving left with the keys.
     */
    private long view_start_time;
    private long first_start_time;
    /**
     * Passed to every new adapter so that the selection survives each rebuild.
     */
    private EPGEvent selectedEvent;
    private int selectedPosition;
    /**
     * Compared by identity, so only the same EPGEvent object counts as the same programme.
     */
    private EPGEvent lastClickEvent;
    private long lastClickTime;

    public interface performActionOnEvent {
        void onClick(int currentChannelPosition, EPGEvent selectedEvent);

        void onDoubleClick(int currentChannelPosition, EPGEvent selectedEvent);

        void onSelected(int currentChannelPosition, EPGEvent selectedEvent);

        void onLongClick(int currentChannelPosition);
    }

    public EPGView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnActionListener(performActionOnEvent listener) {
        this.listener = listener;
    }

    public void setEpgList(Context context, List<LiveChannelWithEpgModel> channels) {
        this.activityContext = context;
        this.channels = channels;
        // Integer division floors to the half hour, e.g. 5,401,000 ms / 1,800,000 = 3, and 3 ×
        // 1,800,000 = 5,400,000.
        view_start_time = System.currentTimeMillis() / HALF_HOUR * HALF_HOUR;
        // Resetting this on each new list makes the left limit the new window's start.
        first_start_time = view_start_time;
        showWindow();
    }

    /**
     * Focuses the channel's current programme, or the first row for null.
     */
    public void selectCurrentSelected(LiveChannelWithEpgModel channel) {
        if (channels == null) return;
        // Falls back to row 0 when channel is null or has no match. If several rows share the
        // stream id, the last one wins.
        selectedPosition = 0;
        for (int i = 0; channel != null && i < channels.size(); i++) {
            if (channels.get(i).getLiveTVModel().getStream_id() == channel.getLiveTVModel().getStream_id()) selectedPosition = i;
        }
        // Checked after the loop because the loop does nothing on an empty list, while get(0)
        // below would throw.
        if (channels.isEmpty()) return;
        List<EPGEvent> events = channels.get(selectedPosition).getEpg_list();
        int now = Utils.findNowEvent(getContext(), events);
        // A negative index from findNowEvent leaves no programme selected.
        selectedEvent = now >= 0 ? events.get(now) : null;
        showWindow();
        recyclerView.scrollToPosition(selectedPosition);
    }

    private void showWindow() {
        if (channels == null) return;
        // The window end is start + WINDOW, e.g. 5,400,000 to 14,400,000 ms. A fresh adapter
        // starts scrolled to the top, so callers scroll back afterwards.
        recyclerView.setAdapter(new EpgTVAdapter(activityContext, channels, view_start_time, view_start_time + WINDOW,
                selectedEvent, selectedPosition, new EpgTVAdapter.adapterInterface() {
            @Override
            public void onClick(EPGChannel channelModel, EPGEvent epgEvent, int position) {
                long now = System.currentTimeMillis();
                // Example: clicks at 1,000 and 1,400 ms give 400 < 500, which is a double click. A
                // third click at 1,800 ms is measured from 1,400 ms, so it counts as a double
                // click again.
                boolean twice = epgEvent == lastClickEvent && position == selectedPosition && now - lastClickTime < DOUBLE_CLICK_TIME;
                // Recorded before the listener check, so clicks still count toward a double click
                // even with no listener set.
                lastClickEvent = epgEvent;
                lastClickTime = now;
                selectedPosition = position;
                if (listener == null) return;
                if (twice) listener.onDoubleClick(position, epgEvent);
                else listener.onClick(position, epgEvent);
            }

            @Override
            public void onLongClick(int position) {
                if (listener != null) listener.onLongClick(position);
            }

            @Override
            public void onScroll(int distance) {
                // distance is in half-hour steps, as moveWindow multiplies it by HALF_HOUR.
                moveWindow(distance);
            }

            @Override
            public void onSelect(EPGChannel channelModel, EPGEvent epgEvent, int position) {
                selectedPosition = position;
                selectedEvent = epgEvent;
                if (listener != null) listener.onSelected(position, epgEvent);
            }
        }));
    }

    private void moveWindow(int distance) {
        // For example, -1 moves the start back 1,800,000 ms. The first_start_time limit is checked
        // only in onKeyDown, not here.
        view_start_time += distance * HALF_HOUR;
        showWindow();
        // The rebuilt adapter starts at the top, so the selected row is brought back into view.
        recyclerView.scrollToPosition(selectedPosition);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        View focused = findFocus();
        // Only a focused view inside a ViewGroup row is handled; anything else returns false and
        // leaves the key unhandled.
        if (focused == null || !(focused.getParent() instanceof ViewGroup)) return false;
        ViewGroup row = (ViewGroup) focused.getParent();
        int index = row.indexOfChild(focused);
        // Index 0 is the first programme cell of the row. Moving back stops once the window is at
        // first_start_time again.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && index == 0 && view_start_time > first_start_time) {
            moveWindow(-1);
            return true;
        }
        // Right on the last cell has no upper limit, so the window can move later without end.
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && index == row.getChildCount() - 1) {
            moveWindow(1);
            return true;
        }
        return false;
    }
}
