/*
 * Drives the multi-view screen under Robolectric, starting from the live screen. multi() tunes a
 * channel, clicks the multi button in its info view and builds MultiViewNewActivity from the
 * intent that click started. slot() reads the Player of one screen's fragment, and menu() opens
 * the center-key menu and clicks one item. The tests chain these to add a second screen from the
 * channel picker, check that sound follows focus, change a screen's channel, toggle the second
 * frame and leave with back.
 */
package com.ralvitix.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.ralvitix.live.activity.HomeActivity;
import com.ralvitix.live.activity.MultiViewNewActivity;
import com.ralvitix.live.helper.SharedPreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MultiViewTest extends AppTest {

    /**
     * Multi-view opened from the live screen's info, after the channel at this row of this
     * category was tuned.
     */
    static MultiViewNewActivity multi(HomeActivity home, int category, int row) {
        // The tune comes first because the multi button lives in the info view of the tuned
        // channel, and that channel is what the first screen of the new activity plays.
        LiveTest.tune(home, category, row);
        LiveTest.info(home).findViewById(R.id.image_multi).performClick();
        // Under Robolectric the click only records the started intent. Checking its class before
        // building makes a wrong target fail here, and building from that same intent carries its
        // extras into the new screen.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MultiViewNewActivity.class.getName(), intent.getComponent().getClassName());
        MultiViewNewActivity multi = Robolectric.buildActivity(MultiViewNewActivity.class, intent).setup().get();
        // Callers read the first slot's player right after this returns, so the pause is taken
        // here once rather than in every test.
        Host.idle(300);
        return multi;
    }

    /**
     * Each screen is a fragment in its own container (exo_fragment1, exo_fragment2), and its
     * Player is fetched from that fragment's PlayerView. A container that holds no fragment yet
     * throws a NullPointerException here.
     */
    static Player slot(MultiViewNewActivity multi, int container) {
        Fragment fragment = multi.getSupportFragmentManager().findFragmentById(container);
        return ((PlayerView) fragment.getView().findViewById(R.id.player_view)).getPlayer();
    }

    static void menu(MultiViewNewActivity multi, int item) {
        multi.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        Host.idle(100);
        // The center key opens a dialog tagged "fragment_alert". The tests use item 0 to add a
        // screen, item 1 to change the focused screen's channel and item 2 to hide or show the
        // second frame.
        DialogFragment menu = (DialogFragment) multi.getSupportFragmentManager().findFragmentByTag("fragment_alert");
        ListView list = menu.getView().findViewById(R.id.add_list);
        // performItemClick with a row view taken from the adapter runs the list's item-click
        // listener as a real click would.
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        Host.idle(400);
    }

    @Test
    public void screensAreAddedWithTheirChannelsAndOnlyTheFocusedOneIsHeard() throws Exception {
        // Category 4, row 1 of the live list is the channel whose stream path is
        // /live/demo/demo123/202.ts.
        MultiViewNewActivity multi = multi(LiveTest.live(), 4, 1);
        Player first = slot(multi, R.id.exo_fragment1);
        assertEquals("/live/demo/demo123/202.ts", playing(first));

        menu(multi, 0);
        DialogFragment channels = (DialogFragment) multi.getSupportFragmentManager().findFragmentByTag("fragment_channel");
        LiveTest.clickRow(channels.getView().findViewById(R.id.category_list), 3);
        // Right on the picker's channels is taken without a listener for it.
        assertTrue(channels.getView().findViewById(R.id.channel_list).requestFocus());
        assertTrue(channels.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)));
        LiveTest.clickRow(channels.getView().findViewById(R.id.channel_list), 1);
        Host.idle(300);
        // The added screen goes into the second container and takes focus. Only the focused screen
        // has volume 1 and the other is muted.
        Player second = slot(multi, R.id.exo_fragment2);
        assertEquals("/live/demo/demo123/102.ts", playing(second));
        assertTrue(multi.findViewById(R.id.second_frame).hasFocus());
        assertEquals(1f, second.getVolume(), 0);
        assertEquals(0f, first.getVolume(), 0);

        // Moving focus back swaps the volumes, which shows that sound follows focus and not the
        // order in which screens were added.
        multi.findViewById(R.id.first_frame).requestFocus();
        assertEquals(1f, first.getVolume(), 0);
        assertEquals(0f, second.getVolume(), 0);

        menu(multi, 1);
        channels = (DialogFragment) multi.getSupportFragmentManager().findFragmentByTag("fragment_channel");
        // The picker reopens on the category chosen before, so row 0 gives 101.ts, and it replaces
        // the channel of the focused first screen.
        LiveTest.clickRow(channels.getView().findViewById(R.id.channel_list), 0);
        Host.idle(300);
        assertEquals("/live/demo/demo123/101.ts", playing(slot(multi, R.id.exo_fragment1)));

        // Item 2 toggles the second frame: the first press hides it while the first frame stays,
        // and the second press shows it again.
        menu(multi, 2);
        assertEquals(View.GONE, multi.findViewById(R.id.second_frame).getVisibility());
        assertEquals(View.VISIBLE, multi.findViewById(R.id.first_frame).getVisibility());
        menu(multi, 2);
        assertEquals(View.VISIBLE, multi.findViewById(R.id.second_frame).getVisibility());

        multi.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(multi.isFinishing());
    }

    @Test
    public void withAHiddenCategoryTheChannelTunedOnTheLiveScreenOpens() throws Exception {
        // With category "1" hidden the live list shows one category fewer, so the channel found at
        // 4,1 in the first test is found here at 3,1. Multi-view must open with that tuned
        // channel, 202.ts.
        HomeActivity home = LiveTest.live(() -> new SharedPreferenceHelper(app()).setSharedPreferenceInvisibleLiveCategory(Collections.singletonList("1")));
        MultiViewNewActivity multi = multi(home, 3, 1);
        assertEquals("/live/demo/demo123/202.ts", playing(slot(multi, R.id.exo_fragment1)));
    }
}
