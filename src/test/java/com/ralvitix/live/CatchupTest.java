/*
 * Drives the catch-up flow from the live screen. The guide key opens EpgFragment with a list of
 * days and a list of the chosen day's programmes, and clicking a programme starts
 * LivePlayerActivity with is_catch set. The expected stream path is rebuilt from the programme's
 * start timestamp and the channel's stream id, and compared with the request the portal logged.
 * The tests also cover the info overlay's contents and timeout, media next and previous stepping
 * through the day, a programme that is refused, and leaving the screen before the portal answers.
 */
package com.ralvitix.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.ralvitix.live.activity.HomeActivity;
import com.ralvitix.live.activity.LivePlayerActivity;
import com.ralvitix.live.apps.GetRealmModels;
import com.ralvitix.live.fragment.EpgFragment;
import com.ralvitix.live.helper.SharedPreferenceHelper;
import com.ralvitix.live.models.CatchUpEpg;
import com.ralvitix.live.models.EPGChannel;
import com.ralvitix.live.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class CatchupTest extends AppTest {

    /**
     * The catch-up screen of the channel at this row of All, opened with the guide key.
     */
    static HomeActivity catchup(int row) throws Exception {
        return catchup(row, () -> { });
    }

    /**
     * beforeLaunch runs after the playlist is stored and before HomeActivity is built, so it can
     * change the stored channels the screen will read.
     */
    static HomeActivity catchup(int row, Runnable beforeLaunch) throws Exception {
        HomeActivity home = LiveTest.live(beforeLaunch);
        // Each up moves to the next channel of All. The 1.2 s idle lets the delayed tune run, and
        // INFO closes the info that the change opens, so the next key reaches the screen.
        for (int i = 0; i < row; i++) {
            LiveTest.press(home, KeyEvent.KEYCODE_DPAD_UP);
            Host.idle(1200);
            LiveTest.press(home, KeyEvent.KEYCODE_INFO);
        }
        LiveTest.press(home, KeyEvent.KEYCODE_GUIDE);
        // Waits until the fragment is in place and its day list has rows, which only come once the
        // portal has answered.
        Host.idleUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof EpgFragment
                && ((RecyclerView) home.findViewById(R.id.date_list)).getAdapter().getItemCount() > 0, 10000);
        return home;
    }

    static String timeshift(CatchUpEpg programme, int streamId) {
        // start_timestamp is in seconds, so it is multiplied by 1000. In UTC, 3600 s becomes
        // 3,600,000 ms and gives 01-00 as the time part.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The path is /timeshift/demo/demo123/30/ followed by the formatted start, a slash and
        // streamId.ts.
        return "/timeshift/demo/demo123/30/" + format.format(new Date(Long.parseLong(programme.getStart_timestamp()) * 1000)) + "/" + streamId + ".ts";
    }

    static LivePlayerActivity player(HomeActivity home) {
        // Robolectric does not start the activity HomeActivity asked for. The intent is checked
        // here and then launched by hand with setup().
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(LivePlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("is_catch", false));
        return Robolectric.buildActivity(LivePlayerActivity.class, intent).setup().get();
    }

    static String playing(LivePlayerActivity activity) {
        return playing(((StyledPlayerView) activity.findViewById(R.id.player_view)).getPlayer());
    }

    @Test
    public void theDaysOfTheChannelAreListedAndAnArchivedProgrammePlaysWithItsInfo() throws Exception {
        HomeActivity home = catchup(0);
        // Row 0 of All is channel 1, and the name shows the number before it.
        assertEquals("1 News One", ((TextView) home.findViewById(R.id.channel_name)).getText().toString());
        RecyclerView days = home.findViewById(R.id.date_list);
        assertTrue(days.getAdapter().getItemCount() >= 3);
        LiveTest.clickRow(days, 0);
        RecyclerView programmes = home.findViewById(R.id.epg_list);
        List<String> titles = LiveTest.rows(programmes, R.id.txt_menu);
        // The check is containsAll, not equality, because the day clicked may hold only some of
        // the four titles.
        assertTrue(Arrays.asList("Morning Headlines", "Weather Report", "Business Today", "Evening News").containsAll(titles));
        LiveTest.clickRow(programmes, 1);

        LivePlayerActivity activity = player(home);
        // The app stores the clicked day's programmes in preferences, so index 1 matches the row
        // clicked above.
        List<CatchUpEpg> day = new SharedPreferenceHelper(app()).getSharedPreferenceCatchUpModels();
        // Channel 1's stream id is 101, the same id its live path uses.
        assertEquals(timeshift(day.get(1), 101), playing(activity));
        View info = activity.getSupportFragmentManager().findFragmentByTag("fragment_alert").getView();
        assertEquals(titles.get(1), ((TextView) info.findViewById(R.id.txt_program)).getText().toString());
        assertEquals("About " + titles.get(1), ((TextView) info.findViewById(R.id.txt_program_description)).getText().toString());
        // formatTime takes milliseconds, so both seconds timestamps are scaled by 1000. The text
        // shown is start, a dash, then stop.
        assertEquals(Utils.formatTime(Long.parseLong(day.get(1).getStart_timestamp()) * 1000, true) + " - "
                + Utils.formatTime(Long.parseLong(day.get(1).getStop_timestamp()) * 1000, true), ((TextView) info.findViewById(R.id.txt_program_time)).getText().toString());
        // The next programme is the row after the one playing, index 2.
        assertEquals(titles.get(2), ((TextView) info.findViewById(R.id.txt_next_program)).getText().toString());

        // The info stays for the OSD time, ten seconds unless set.
        Host.idle(6000);
        // At 6 s of the 10 the info is still added. At 11 s it must be gone.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("fragment_alert").isAdded());
        Host.idle(5000);
        DialogFragment shown = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_alert");
        // The fragment may be removed or only detached; either counts as hidden.
        assertTrue(shown == null || !shown.isAdded());

        // The next programme follows the one playing; the last has none.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
        // Next from programme 1 plays programme 2, and the info then names programme 3 as next.
        // The stored title is passed through Utils.decode64String to match the text shown.
        assertEquals(timeshift(day.get(2), 101), playing(activity));
        assertEquals(Utils.decode64String(day.get(3).getTitle()), next(activity));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        // Two presses of previous from programme 2 bring playback back to programme 0.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        assertEquals(timeshift(day.get(0), 101), playing(activity));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        assertEquals(app().getString(R.string.no_information), next(activity));
    }

    /**
     * The next programme that the info, opened with the centre key, shows.
     */
    static String next(LivePlayerActivity activity) {
        // The idles let the key's handling and the dialog's showing run on the main looper before
        // the view is read.
        Host.idle(100);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        Host.idle(100);
        View info = activity.getSupportFragmentManager().findFragmentByTag("fragment_alert").getView();
        return ((TextView) info.findViewById(R.id.txt_next_program)).getText().toString();
    }

    @Test
    public void anotherChannelAndDayPlayTheirOwnProgrammeAndOneWithoutArchiveDoesNot() throws Exception {
        // This channel comes without a logo.
        HomeActivity home = catchup(2, () -> Realm.getDefaultInstance().executeTransaction(realm -> {
            // Changed before HomeActivity is built, so the screen reads channel 3 with an empty
            // icon.
            EPGChannel channel = GetRealmModels.getChannelByNumber(app(), 3);
            channel.setStream_icon("");
            realm.insertOrUpdate(Collections.singletonList(channel));
        }));
        assertEquals("3 Sport Live", ((TextView) home.findViewById(R.id.channel_name)).getText().toString());
        RecyclerView days = home.findViewById(R.id.date_list);
        int last = days.getAdapter().getItemCount() - 1;
        LiveTest.clickRow(days, last);
        RecyclerView programmes = home.findViewById(R.id.epg_list);
        // The last programme of the last day is refused with a toast and starts no player.
        LiveTest.clickRow(programmes, programmes.getAdapter().getItemCount() - 1);
        assertEquals("This program can not be play", ShadowToast.getTextOfLatestToast());

        // Day 1, programme 3 of channel 3, whose stream id is 201.
        LiveTest.clickRow(days, 1);
        LiveTest.clickRow(programmes, 3);
        LivePlayerActivity activity = player(home);
        // Preferences now hold the programmes of the day clicked last, so index 3 is the row just
        // clicked.
        assertEquals(timeshift(new SharedPreferenceHelper(app()).getSharedPreferenceCatchUpModels().get(3), 201), playing(activity));
    }

    @Test
    public void leavingTheCatchupScreenBeforeItsAnswerComesIsSafe() throws Exception {
        // Down goes round to the last of All, Tune 205, which the portal has no listing for.
        HomeActivity home = LiveTest.live(LiveTest::moreChannels);
        LiveTest.press(home, KeyEvent.KEYCODE_DPAD_DOWN);
        Host.idle(1200);
        // The key is sent directly, with no key-up and no idle, so the fragment is shown before
        // the portal's answer can arrive.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_GUIDE));
        // Commits the fragment transaction now rather than on a later turn of the looper.
        home.getSupportFragmentManager().executePendingTransactions();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof EpgFragment);
        // Back leaves while the request is still out. The 1 s idle then lets a late answer arrive,
        // and the test passes only if nothing throws and the fragment stays gone.
        home.onBackPressed();
        Host.idle(1000);
        assertFalse(home.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof EpgFragment);
    }
}
