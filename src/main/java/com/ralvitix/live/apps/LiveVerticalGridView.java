/*
 * Looks at D-pad presses before the grid handles them and, when looping is on, jumps between the
 * two ends; every other key goes to VerticalGridView unchanged.
 */
package com.ralvitix.live.apps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.leanback.widget.VerticalGridView;

/**
 * A leanback VerticalGridView that can wrap around: with loop on, down on the last row selects
 * the first and up on the first selects the last.
 */
public class LiveVerticalGridView extends VerticalGridView {
    /**
     * Off by default, so the grid stops at its ends until setLoop(true).
     */
    private boolean loop = false;

    public LiveVerticalGridView(Context context) {
        super(context);
    }

    public LiveVerticalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveVerticalGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down counts, so each press wraps once; a list of 0 or 1 items never wraps.
        if (loop && event.getAction() == KeyEvent.ACTION_DOWN && getAdapter() != null && getAdapter().getItemCount() > 1) {
            int last = getAdapter().getItemCount() - 1;
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && getSelectedPosition() == last) {
                setSelectedPosition(0);
                // Returning true consumes the key, so the grid itself never handles that press.
                return true;
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && getSelectedPosition() == 0) {
                setSelectedPosition(last);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
