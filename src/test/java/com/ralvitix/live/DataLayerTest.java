/*
 * Checks what Connecting stores for a logged-in user, and how GetRealmModels reads and changes
 * that data. After loggedIn and loadPlaylist, the categories are in preferences with All,
 * Favorites and Recently Viewed before the portal's own, while channels and guide events are in
 * Realm. Favourites, recent history and previous-channel links are written through GetRealmModels
 * and read back through it. A wrong stored password sends Connecting to DnsActivity with a toast
 * instead of to the home screen.
 */
package com.ralvitix.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;


import com.ralvitix.live.activity.Connecting;
import com.ralvitix.live.activity.DnsActivity;
import com.ralvitix.live.activity.HomeActivity;
import com.ralvitix.live.apps.Constants;
import com.ralvitix.live.apps.FatCatTVApp;
import com.ralvitix.live.apps.GetRealmModels;
import com.ralvitix.live.helper.SharedPreferenceHelper;
import com.ralvitix.live.models.CategoryModel;
import com.ralvitix.live.models.EPGChannel;
import com.ralvitix.live.models.EPGEvent;
import com.ralvitix.live.models.LiveChannelWithEpgModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest extends AppTest {

    @Test
    public void connectingLoadsCategoriesChannelsAndGuideIntoTheStore() throws Exception {
        SharedPreferenceHelper prefs = loggedIn(StandIns.PASSWORD);
        loadPlaylist();
        FatCatTVApp app = app();

        List<CategoryModel> categories = prefs.getSharedPreferenceLiveCategory();
        // Three built-in entries followed by the portal's four categories.
        assertEquals(7, categories.size());
        assertEquals(Constants.all_id, categories.get(0).getId());
        assertEquals(Constants.fav_id, categories.get(1).getId());
        assertEquals(Constants.recent_id, categories.get(2).getId());
        assertEquals("News", categories.get(3).getName());
        // Connecting fills Constants.xxx_category_id from the portal's categories, and here it
        // holds the single id 4.
        assertEquals("[4]", Constants.xxx_category_id.toString());
        // Stored per username, as the yyyy-MM-dd of the day the playlist was loaded, in the
        // default time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), prefs.getSharedPreferenceLastPlaylistDate(StandIns.USERNAME));

        // An empty search string lists all six channels.
        assertEquals(6, GetRealmModels.getLiveChannels(app, "").size());
        List<LiveChannelWithEpgModel> news = GetRealmModels.getLiveChannelByCategory(app, "1", "");
        assertEquals("[News One, World News]", names(news));
        // The search text filters by name within All. Lower-case "world" still matches World News,
        // so the match ignores case.
        assertEquals("[World News]", names(GetRealmModels.getLiveChannelByCategory(app, Constants.all_id, "world")));
        assertEquals("Sport Live", GetRealmModels.getChannelByNumber(app, 3).getName());
        // A number that no channel has gives null rather than throwing.
        assertNull(GetRealmModels.getChannelByNumber(app, 99));
        // Channel 6, Night Club, is stored locked.
        assertTrue(GetRealmModels.getChannelByNumber(app, 6).isIs_lock());

        // The guide's ids are stored lower-cased and still found for the portal's ids.
        List<EPGEvent> guide = GetRealmModels.getEpgEvents(app, news.get(0).getLiveTVModel());
        assertTrue(guide.size() > 10);
        // Events come back sorted by start time, with equal starts allowed.
        for (int i = 1; i < guide.size(); i++) assertTrue(guide.get(i - 1).getStart_time() <= guide.get(i).getStart_time());
        assertTrue(guide.get(0).getProgramme_title().length() > 0);
    }

    @Test
    public void favouritesAndRecentAreKeptInTheStore() throws Exception {
        loggedIn(StandIns.PASSWORD);
        loadPlaylist();
        FatCatTVApp app = app();

        EPGChannel goal = GetRealmModels.getChannelByNumber(app, 4);
        GetRealmModels.setFavoriteChannel(app, goal, true);
        // The object passed in carries the new flag too, not only the stored copy.
        assertTrue(goal.isIs_favorite());
        assertEquals("[Goal TV]", names(GetRealmModels.getLiveChannelByCategory(app, Constants.fav_id, "")));
        assertEquals("[Goal TV]", GetRealmModels.getFavChannelNames(app).toString());
        GetRealmModels.setFavoriteChannel(app, goal, false);
        assertEquals(0, GetRealmModels.getFavChannels(app, "").size());

        GetRealmModels.setRecentChannel(app, 101);
        // The 5 ms sleep gives the two recent entries different times, so the later one, stream
        // 301, is listed first.
        Thread.sleep(5);
        GetRealmModels.setRecentChannel(app, 301);
        assertEquals("[Cinema Classic, News One]", names(GetRealmModels.getLiveChannelByCategory(app, Constants.recent_id, "")));
        GetRealmModels.deleteRecentChannel(app);
        assertEquals(0, GetRealmModels.getLiveChannelByCategory(app, Constants.recent_id, "").size());

        // Both arguments are stream ids. Stream 201 is channel 3, and 101 is recorded as its
        // previous channel.
        GetRealmModels.setPreviousChannelId(app, 201, 101);
        assertEquals(101, GetRealmModels.getChannelByNumber(app, 3).getPrevious_id());
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        loggedIn("wrong");
        FatCatTVApp app = app();
        // With from_main set, a refused login finishes Connecting and starts DnsActivity.
        Connecting connecting = Robolectric.buildActivity(Connecting.class, new Intent(app, Connecting.class).putExtra("from_main", true)).setup().get();
        Host.idleUntil(connecting::isFinishing, 20000);
        Intent next = shadowOf(connecting).getNextStartedActivity();
        assertEquals(DnsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(app.getString(R.string.authentication_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(HomeActivity.class.getName().equals(next.getComponent().getClassName()));
    }

    static String names(List<LiveChannelWithEpgModel> channels) {
        StringBuilder text = new StringBuilder("[");
        // A separator is written only once text holds more than the opening bracket, so none comes
        // before the first name.
        for (LiveChannelWithEpgModel channel : channels) text.append(text.length() > 1 ? ", " : "").append(channel.getLiveTVModel().getName());
        return text.append("]").toString();
    }
}
