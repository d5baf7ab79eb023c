/*
 * Tests the live screen, HomeActivity, end to end against StandIns. It covers channel changes by
 * key, list, number, search and guide, hidden categories and the PIN, favourites and recent, the
 * info overlay's timing, and paging of the channel list. Key presses go to the front dialog when
 * one is showing, found by walking the child fragment managers under the frame_layout fragment. A
 * tune is checked as the portal's request for /live/demo/demo123/ followed by the stream id and
 * .ts. The static controller holds the last HomeActivity built, so tests can pause and resume it.
 */
package com.ralvitix.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.ralvitix.live.activity.HomeActivity;
import com.ralvitix.live.adapter.ChannelRecyclerAdapter;
import com.ralvitix.live.apps.Constants;
import com.ralvitix.live.apps.GetRealmModels;
import com.ralvitix.live.apps.LiveVerticalGridView;
import com.ralvitix.live.dialogfragment.ShowLiveInfoDlgFragment;
import com.ralvitix.live.epg.EpgTVAdapter;
import com.ralvitix.live.helper.SharedPreferenceHelper;
import com.ralvitix.live.models.EPGChannel;
import com.ralvitix.live.models.EPGEvent;
import com.ralvitix.live.models.LiveChannelWithEpgModel;
import com.ralvitix.live.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import io.realm.Realm;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class LiveTest extends AppTest {

    /**
     * A key press, to the dialog in front when one is showing, as on the device.
     */
    static void press(HomeActivity home, int keyCode) {
        // The target is looked up once, before both actions, so the up goes where the down went
        // even if the down closes the dialog.
        DialogFragment front = front(home);
        Dialog dialog = front == null ? null : front.getDialog();
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            if (dialog != null) dialog.dispatchKeyEvent(new KeyEvent(action, keyCode));
            else home.dispatchKeyEvent(new KeyEvent(action, keyCode));
        }
        // Lets the work the key posted run.
        Host.idle(50);
    }

    /**
     * The live screen with the channel info that it opens on start closed again.
     */
    static HomeActivity live() throws Exception {
        return live(() -> { });
    }

    static HomeActivity live(Runnable beforeLaunch) throws Exception {
        loggedIn(StandIns.PASSWORD);
        loadPlaylist();
        // Runs after the store is loaded and before HomeActivity is built, so changes to channels
        // or preferences are seen on start.
        beforeLaunch.run();
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // HomeActivity opens the channel info on start. INFO closes it, and the second wait makes
        // sure it is gone before the test presses keys.
        Host.idleUntil(() -> front(home) != null, 5000);
        press(home, KeyEvent.KEYCODE_INFO);
        Host.idleUntil(() -> front(home) == null, 5000);
        return home;
    }

    /**
     * The live screen's controller, to pause and resume it as leaving the app and coming back do.
     */
    static ActivityController<HomeActivity> controller;

    /**
     * The live screen saved on Favorites, empty at first: nothing plays and its lists show.
     */
    static HomeActivity lists() throws Exception {
        loggedIn(StandIns.PASSWORD);
        loadPlaylist();
        // Position 1 is Favorites, which is empty right after loading, so nothing plays.
        new SharedPreferenceHelper(app()).setSharedPreferenceLiveCategoryPos(1);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        Host.idle(300);
        return controller.get();
    }

    static DialogFragment front(HomeActivity home) {
        return front(home.getSupportFragmentManager().findFragmentById(R.id.frame_layout));
    }

    /**
     * The showing dialog opened last under this fragment, or null.
     */
    static DialogFragment front(Fragment parent) {
        // Later children replace earlier ones, and a showing dialog nested inside a child wins
        // over the child. The result is the last and innermost showing dialog.
        DialogFragment found = null;
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            DialogFragment inner = front(f);
            if (inner != null) found = inner;
            else if (f instanceof DialogFragment && f.isAdded() && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) found = (DialogFragment) f;
        }
        return found;
    }

    /**
     * The channel info, opened with the centre key unless it is showing.
     */
    static View info(HomeActivity home) {
        if (!(front(home) instanceof ShowLiveInfoDlgFragment)) press(home, KeyEvent.KEYCODE_DPAD_CENTER);
        // Waits up to 5 s for the info to be in front.
        Host.idleUntil(() -> front(home) instanceof ShowLiveInfoDlgFragment, 5000);
        return frontView(home);
    }

    static View frontView(HomeActivity home) {
        // The decor view holds the dialog's whole layout, so findViewById on it reaches the
        // dialog's lists.
        return front(home).getDialog().getWindow().getDecorView();
    }

    /**
     * Tunes the channel at this row of this category through the channel list that left opens.
     */
    static void tune(HomeActivity home, int category, int row) {
        // Left opens the channel list dialog, and back closes it after the click has tuned.
        press(home, KeyEvent.KEYCODE_DPAD_LEFT);
        clickRow(frontView(home).findViewById(R.id.category_list), category);
        clickRow(frontView(home).findViewById(R.id.channel_list), row);
        press(home, KeyEvent.KEYCODE_BACK);
    }

    static Player player(HomeActivity home) {
        return ((PlayerView) home.findViewById(R.id.player_view)).getPlayer();
    }

    static String playing(HomeActivity home) {
        return playing(player(home));
    }

    /**
     * Each row is bound into a new view holder rather than read from attached children, so rows
     * off screen are read too.
     */
    static List<String> rows(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(holder, i);
            texts.add(((TextView) holder.itemView.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    static void clickRow(RecyclerView list, int position) {
        // Scrolls first because only laid-out rows have holders. Fails after 5 s if the row never
        // appears.
        list.scrollToPosition(position);
        Host.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 5000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Host.idle(100);
    }

    /**
     * 205 more News channels, "Tune 001" on, stored as a portal with more channels would store
     * them, with News One's guide; the portal has no stream for them.
     */
    static void moreChannels() {
        List<EPGChannel> channels = new ArrayList<>();
        for (int i = 1; i <= 205; i++) {
            EPGChannel channel = new EPGChannel();
            // Numbers 7 to 211 follow the six stored channels, with stream ids 501 to 705. For
            // example, i = 1 gives number 7 and stream 501.
            channel.setNum(6 + i);
            channel.setName(String.format(Locale.US, "Tune %03d", i));
            channel.setStream_id(500 + i);
            // All of them share News One's guide id, so each one has a guide.
            channel.setEpg_channel_id("NewsOne.us");
            channel.setCategory_id("1");
            channels.add(channel);
        }
        Realm.getDefaultInstance().executeTransaction(realm -> realm.insertOrUpdate(channels));
    }

    static String nowTitle(int num) {
        List<EPGEvent> guide = GetRealmModels.getEpgEvents(app(), GetRealmModels.getChannelByNumber(app(), num));
        // findNowEvent gives the index of the event airing now in this guide.
        return guide.get(Utils.findNowEvent(app(), guide)).getProgramme_title();
    }

    @Test
    public void theFirstChannelPlaysAndUpAndDownChangeChannel() throws Exception {
        HomeActivity home = live();
        // Channel 1 plays stream 101.
        assertEquals("/live/demo/demo123/101.ts", playing(home));
        assertEquals(nowTitle(1), ((TextView) home.findViewById(R.id.txt_program)).getText().toString());
        press(home, KeyEvent.KEYCODE_DPAD_UP);
        // The tune is delayed, and 1.2 s lets it run.
        Host.idle(1200);
        assertEquals("/live/demo/demo123/102.ts", playing(home));
        press(home, KeyEvent.KEYCODE_DPAD_DOWN);
        Host.idle(1200);
        assertEquals("/live/demo/demo123/101.ts", playing(home));
        // The channel just left is linked to the one tuned.
        assertEquals(102, GetRealmModels.getChannelByNumber(app(), 1).getPrevious_id());
    }

    @Test
    public void hiddenCategoriesAreLeftOutAndPickingAChannelInTheListPlaysIt() throws Exception {
        // Hiding id 3 removes one of the portal's four categories, which leaves six rows.
        HomeActivity home = live(() -> new SharedPreferenceHelper(app()).setSharedPreferenceInvisibleLiveCategory(Collections.singletonList("3")));
        assertEquals("[All, Favorites, Recently Viewed, News, Sports, Adult]", rows(home.findViewById(R.id.category_list), R.id.txt_category_name).toString());

        press(home, KeyEvent.KEYCODE_DPAD_LEFT);
        View list = frontView(home);
        RecyclerView categories = list.findViewById(R.id.category_list);
        assertEquals(6, categories.getAdapter().getItemCount());
        // Row 4 of that list is Sports.
        clickRow(categories, 4);
        RecyclerView channels = list.findViewById(R.id.channel_list);
        assertEquals("[Sport Live, Goal TV]", rows(channels, R.id.channel_name).toString());
        assertEquals(nowTitle(4), rows(channels, R.id.txt_program).get(1));
        // Row 1 of Sports is Goal TV, stream 202.
        clickRow(channels, 1);
        assertEquals("/live/demo/demo123/202.ts", playing(home));
    }

    @Test
    public void anAdultCategoryAsksForThePinFirst() throws Exception {
        HomeActivity home = live();
        press(home, KeyEvent.KEYCODE_DPAD_LEFT);
        // Row 6 is Adult, which shows a PIN field before any channel.
        clickRow(frontView(home).findViewById(R.id.category_list), 6);
        EditText pin = frontView(home).findViewById(R.id.et_pass);
        pin.setText("1234");
        // The PIN is checked as it is typed, with no submit. The wrong one leaves channel 1
        // playing.
        Host.idle(100);
        assertEquals(app().getString(R.string.pin_incorrect), ShadowToast.getTextOfLatestToast());
        assertEquals("/live/demo/demo123/101.ts", playing(home));
        pin.setText("0000");
        Host.idle(100);
        RecyclerView channels = frontView(home).findViewById(R.id.channel_list);
        assertEquals("[Night Club]", rows(channels, R.id.channel_name).toString());
        clickRow(channels, 0);
        assertEquals("/live/demo/demo123/401.ts", playing(home));
        // Locked channels are not remembered as recent.
        assertFalse(GetRealmModels.getChannelByNumber(app(), 6).isIs_selected());
    }

    @Test
    public void typingAChannelNumberTunesIt() throws Exception {
        HomeActivity home = live();
        // A digit shows the channel's name at once and tunes after a pause, which the 2.5 s idle
        // covers. Channel 5 is stream 301.
        press(home, KeyEvent.KEYCODE_5);
        assertEquals("Cinema Classic", ((TextView) home.findViewById(R.id.txt_name)).getText().toString());
        Host.idle(2500);
        assertEquals("/live/demo/demo123/301.ts", playing(home));
        // The last channel's number, then one past it, which is dropped.
        press(home, KeyEvent.KEYCODE_6);
        assertEquals("Night Club", ((TextView) home.findViewById(R.id.txt_name)).getText().toString());
        Host.idle(2500);
        assertEquals("/live/demo/demo123/401.ts", playing(home));
        press(home, KeyEvent.KEYCODE_9);
        Host.idle(2500);
        // No channel answers to the number entered, so stream 401 keeps playing.
        assertEquals("/live/demo/demo123/401.ts", playing(home));
    }

    @Test
    public void favouritesAndRecentFollowTheUserAndFavouritesSurviveAReload() throws Exception {
        HomeActivity home = live();
        press(home, KeyEvent.KEYCODE_DPAD_UP);
        Host.idle(1200);
        // Channel 2, World News, is made a favourite through the info's icon.
        info(home).findViewById(R.id.image_fav).performClick();
        assertEquals("[World News]", DataLayerTest.names(GetRealmModels.getLiveChannelByCategory(app(), "favorite", "")));
        // Recent lists the latest first: World News, then News One, which played at start.
        assertEquals("[World News, News One]", DataLayerTest.names(GetRealmModels.getLiveChannelByCategory(app(), "recent", "")));

        // The portal's list changed: the channels are stored again and the favourite is kept by name.
        Realm.getDefaultInstance().executeTransaction(realm -> realm.where(EPGChannel.class).findAll().subList(0, 1).clear());
        Realm.getDefaultInstance().executeTransaction(realm -> {
            List<EPGChannel> all = realm.where(EPGChannel.class).findAll();
            realm.where(EPGChannel.class).findAll().deleteAllFromRealm();
            realm.insertOrUpdate(all.subList(1, all.size()));
        });
        // goToPlayList reloads from the portal, and the wait is for all six channels to be stored
        // again.
        home.goToPlayList(new SharedPreferenceHelper(app()).getSharedPreferenceUser(), true);
        Host.idleUntil(() -> GetRealmModels.getLiveChannels(app(), "").size() == 6, 10000);
        assertTrue(GetRealmModels.getChannelByNumber(app(), 2).isIs_favorite());
    }

    @Test
    public void searchListsMatchingChannelsAndPlaysThePick() throws Exception {
        HomeActivity home = live();
        // The image_epg button opens the search dialog, which frontView then returns.
        info(home).findViewById(R.id.image_epg).performClick();
        Host.idle(100);
        View search = frontView(home);
        ((EditText) search.findViewById(R.id.et_search)).setText("goal");
        RecyclerView results = search.findViewById(R.id.channel_list);
        // Each result row shows the number and the name together.
        assertEquals("[4 Goal TV]", rows(results, R.id.txt_language).toString());
        clickRow(results, 0);
        assertEquals("/live/demo/demo123/202.ts", playing(home));
    }

    @Test
    public void aChannelPastTheLoadedPagesShowsItsGuide() throws Exception {
        HomeActivity home = live(LiveTest::moreChannels);
        // Down on the first of All's 211 channels goes round to the last, Tune 205.
        press(home, KeyEvent.KEYCODE_DPAD_DOWN);
        // The info after the wrap shows Tune 205's guide, which is News One's, although that
        // channel lies past the first loaded page.
        assertEquals(nowTitle(1), ((TextView) frontView(home).findViewById(R.id.txt_program)).getText().toString());
    }

    @Test
    public void theInfoShowsNowAndNextAndHidesAfterTheOsdTime() throws Exception {
        HomeActivity home = live();
        View info = info(home);
        List<EPGEvent> guide = GetRealmModels.getEpgEvents(app(), GetRealmModels.getChannelByNumber(app(), 1));
        int now = Utils.findNowEvent(app(), guide);
        assertEquals(guide.get(now).getProgramme_title(), ((TextView) info.findViewById(R.id.txt_program)).getText().toString());
        assertEquals(guide.get(now + 1).getProgramme_title(), ((TextView) info.findViewById(R.id.txt_next_program)).getText().toString());
        // The seek bar shows the now event's progress.
        assertEquals(guide.get(now).getProgress(), ((SeekBar) info.findViewById(R.id.seekBar)).getProgress());
        // Ten seconds, the default.
        Host.idle(10500);
        assertEquals(null, front(home));

        // A channel change that MENU closes the info on within half a second is dropped with it.
        info(home);
        press(home, KeyEvent.KEYCODE_DPAD_UP);
        press(home, KeyEvent.KEYCODE_MENU);
        Host.idle(1000);
        assertEquals("/live/demo/demo123/101.ts", playing(home));
    }

    @Test
    public void withAnEmptyStartCategoryTheListsPlayTheClickedChannelAgainAfterAPause() throws Exception {
        HomeActivity home = lists();
        // Row 3 is News, and its row 1 is World News, stream 102.
        clickRow(home.findViewById(R.id.category_list), 3);
        clickRow(home.findViewById(R.id.channel_list), 1);
        assertEquals("/live/demo/demo123/102.ts", playing(home));
        // Another category browsed when the app is left: the channel playing plays on return.
        clickRow(home.findViewById(R.id.category_list), 4);
        // Pause then resume, as leaving the app and coming back do.
        controller.pause().resume();
        Host.idle(300);
        assertEquals("/live/demo/demo123/102.ts", playing(home));
    }

    @Test
    public void theGuideShowsTheCategorysProgrammesAndPlaysAClickedOne() throws Exception {
        HomeActivity home = live();
        // Tunes News One from the News list, so the guide opens on News.
        tune(home, 3, 0);
        // Right opens the guide for the live screen's current category.
        press(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        Host.idle(300);
        View guide = frontView(home);
        assertEquals("News", ((TextView) guide.findViewById(R.id.epg_group_name1)).getText().toString());
        assertEquals(View.GONE, guide.findViewById(R.id.progress_main).getVisibility());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.fl_bottom).getVisibility());
        RecyclerView rows = (RecyclerView) ((ViewGroup) guide.findViewById(R.id.epg_view)).getChildAt(0);
        // One row for each of the two News channels.
        assertEquals(2, rows.getAdapter().getItemCount());
        Host.idleUntil(() -> rows.findViewHolderForAdapterPosition(1) != null, 5000);
        ViewGroup cells = rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.horizontal_relative_view);
        View cell = cells.getChildAt(0);
        assertNotNull(cell);
        // The first click selects the cell and shows its title below. A second click, 700 ms
        // later, plays it, and a third closes the guide.
        cell.performClick();
        assertEquals(((TextView) cell.findViewById(R.id.text)).getText().toString(), ((TextView) guide.findViewById(R.id.epg_current_programme_name)).getText().toString());
        Host.idle(700);
        cell.performClick();
        assertEquals("/live/demo/demo123/102.ts", playing(home));
        cell.performClick();
        Host.idle(100);
        assertEquals(null, front(home));
    }

    @Test
    public void leftInTheGuideSwitchesItsCategory() throws Exception {
        HomeActivity home = live();
        tune(home, 3, 0);
        press(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        Host.idle(300);
        DialogFragment guide = front(home);
        press(home, KeyEvent.KEYCODE_DPAD_LEFT);
        clickRow(frontView(home).findViewById(R.id.category_list), 4);
        // The same dialog instance: the guide switches its category instead of opening another.
        assertEquals(guide, front(home));
        assertEquals("Sports", ((TextView) frontView(home).findViewById(R.id.epg_group_name1)).getText().toString());
        RecyclerView rows = (RecyclerView) ((ViewGroup) frontView(home).findViewById(R.id.epg_view)).getChildAt(0);
        assertEquals(2, rows.getAdapter().getItemCount());
        // A channel played from there plays with the live screen on that category.
        Host.idleUntil(() -> rows.findViewHolderForAdapterPosition(1) != null, 5000);
        View cell = ((ViewGroup) rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.horizontal_relative_view)).getChildAt(0);
        cell.performClick();
        Host.idle(700);
        cell.performClick();
        assertEquals("/live/demo/demo123/202.ts", playing(home));
        // Goal TV is row 1 of Sports in the live screen's own list.
        assertEquals("Goal TV", rows(home.findViewById(R.id.channel_list), R.id.channel_name).get(1));
    }

    @Test
    public void aGuideRowFillsEveryGapWithNoInformation() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // half is 30 min, which is 1,800,000 ms, and the window runs five halves from start.
        long start = 1_800_000_000_000L, half = 30 * 60 * 1000;
        List<EPGEvent> events = new ArrayList<>();
        // Spans are given in halves. 0-1 and 1-2 touch, 2-3 has no event, and 4-5 lies after the
        // last event.
        for (long[] span : new long[][]{{0, 1}, {1, 2}, {3, 4}}) {
            EPGEvent event = new EPGEvent();
            event.setProgramme_title("At " + span[0]);
            event.setStart_time(start + span[0] * half);
            event.setEnd_time(start + span[1] * half);
            events.add(event);
        }
        LiveChannelWithEpgModel row = new LiveChannelWithEpgModel();
        row.setLiveTVModel(new EPGChannel());
        row.setEpg_list(events);
        LinearLayout cells = new LinearLayout(activity);
        new EpgTVAdapter(activity, Collections.singletonList(row), start, start + 5 * half, null, -1, null)
                .addProgramsToEPG(cells, new View(activity), new View(activity), activity, row, start, start + 5 * half, 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < cells.getChildCount(); i++) titles.add(((TextView) cells.getChildAt(i).findViewById(R.id.text)).getText().toString());
        String none = app().getString(R.string.no_information);
        // Five cells: the gap between events and the tail up to the window's end each get one
        // cell.
        assertEquals(Arrays.asList("At 0", "At 1", none, "At 3", none), titles);
    }

    @Test
    public void theCaptionsKeyOffersTheSubtitleTracks() throws Exception {
        HomeActivity home = live();
        press(home, KeyEvent.KEYCODE_CAPTIONS);
        // With no subtitle track in the stream, the key only shows a toast.
        assertEquals("No Subtitle", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aChannelListLoadsTheNextPageWhenItsEndIsReached() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LiveVerticalGridView grid = new LiveVerticalGridView(activity);
        activity.setContentView(grid);
        List<LiveChannelWithEpgModel> all = new ArrayList<>();
        for (int i = 0; i < 250; i++) {
            EPGChannel channel = new EPGChannel();
            channel.setName("Channel " + i);
            LiveChannelWithEpgModel model = new LiveChannelWithEpgModel();
            model.setLiveTVModel(channel);
            all.add(model);
        }
        // A page size of 100, so 250 channels make pages 0 to 2.
        Constants.LOAD_MORE = 100;
        ChannelRecyclerAdapter adapter = new ChannelRecyclerAdapter(activity, new ArrayList<>(), grid, (m, p, c) -> null);
        List<Integer> pages = new ArrayList<>();
        List<List<LiveChannelWithEpgModel>> shown = new ArrayList<>(Collections.singletonList(all));
        // The listener gets a page number and appends that slice: page 1 is items 100 to 199, and
        // page 2 is items 200 to 249.
        adapter.setOnLoadMoreListener(page -> {
            pages.add(page);
            adapter.setChannelData(shown.get(0).subList(page * 100, Math.min(shown.get(0).size(), page * 100 + 100)), true);
        });
        grid.setAdapter(adapter);
        // false replaces the data, while the listener passes true to append.
        adapter.setChannelData(all.subList(0, 100), false);
        Host.idle(100);
        // Reaching the last row of each full page asks for the next page: row 99 asks for page 1
        // and row 199 for page 2.
        for (int end : new int[]{99, 199}) {
            grid.scrollToPosition(end);
            Host.idle(200);
        }
        assertEquals("[1, 2]", pages.toString());
        assertEquals(250, adapter.getItemCount());
        // A short last page means there are no more.
        grid.scrollToPosition(249);
        Host.idle(200);
        assertEquals("[1, 2]", pages.toString());

        // A replaced, shorter list pages again from its start.
        shown.set(0, all.subList(0, 230));
        // Resets to page 0 with the first 100 of the 230 channels.
        adapter.setChannelData(all.subList(0, 100), false);
        Host.idle(100);
        for (int end : new int[]{0, 99, 199}) {
            grid.scrollToPosition(end);
            Host.idle(200);
        }
        // Pages 1 and 2 load again: 100 + 100 + 30 = 230 rows.
        assertEquals(230, adapter.getItemCount());
    }
}
