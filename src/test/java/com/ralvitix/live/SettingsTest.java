/*
 * Drives the settings and option menus of HomeActivity after LiveTest.live() reaches the live
 * screen. Each test checks the outcome in shared preferences through SharedPreferenceHelper, in
 * the TvContract provider, in the request log of StandIns.portal(), in toasts or in the screen
 * that opens. The small helpers open an option row, read TV channel names, type a PIN, pick a
 * language and read the catch-up day names. Each helper waits with Host.idle after its clicks so
 * that later lookups find the fragments those clicks added. RecordTest.settingsPage is used to
 * reach a given settings page by its menu row.
 */
package com.ralvitix.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvitix.live.activity.DnsActivity;
import com.ralvitix.live.activity.HomeActivity;
import com.ralvitix.live.apps.FatCatTVApp;
import com.ralvitix.live.dialogfragment.ShowLiveInfoDlgFragment;
import com.ralvitix.live.fragment.EpgFragment;
import com.ralvitix.live.fragment.settings.AddChannelToHomeFragment;
import com.ralvitix.live.helper.SharedPreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {

    static SharedPreferenceHelper prefs() {
        return new SharedPreferenceHelper(app());
    }

    /**
     * item is a row of the option list; the tests use 0 for settings, 1 for the portal screen, 2
     * for a refresh and 3 for the guide. The list is reached through the settings image on the
     * info overlay that LiveTest.info returns.
     */
    static void option(HomeActivity home, int item) {
        LiveTest.info(home).findViewById(R.id.image_setting).performClick();
        Host.idle(100);
        // The lookup follows the idle so that it can find the fragment the click added under the
        // tag fragment_option.
        Fragment options = home.getSupportFragmentManager().findFragmentByTag("fragment_option");
        LiveTest.clickRow(options.getView().findViewById(R.id.option_list), item);
        Host.idle(300);
    }

    static List<String> tvChannels() {
        List<String> names = new ArrayList<>();
        // Reads only the display-name column of every channel row, in provider order; with no rows
        // the list is empty. The cursor is closed by try-with-resources even when a read throws.
        try (Cursor cursor = app().getContentResolver().query(TvContract.Channels.CONTENT_URI, new String[]{TvContract.Channels.COLUMN_DISPLAY_NAME}, null, null, null)) {
            while (cursor.moveToNext()) names.add(cursor.getString(0));
        }
        return names;
    }

    /**
     * Only sets the text of et_pass in the dialog fragment in front of parent, with no OK click.
     * The tests read a toast right after this call, so the dialog acts on the typed digits alone.
     */
    static void pin(Fragment parent, String digits) {
        DialogFragment lock = LiveTest.front(parent);
        ((EditText) lock.getDialog().findViewById(R.id.et_pass)).setText(digits);
        Host.idle(100);
    }

    @Test
    public void theMenuOpensEpgChangesPortalAndRefreshes() throws Exception {
        HomeActivity home = LiveTest.live();
        option(home, 3);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof EpgFragment);
        // The catch-up guide of the channel playing.
        assertEquals("1 News One", ((TextView) home.findViewById(R.id.channel_name)).getText().toString());
        home.onBackPressed();
        Host.idle(500);

        // Requests logged before the refresh are skipped, so the check below looks only at the
        // requests the refresh sent.
        int before = StandIns.portal().requests().size();
        option(home, 2);
        assertEquals(View.VISIBLE, home.findViewById(R.id.progress_bar).getVisibility());
        // The refresh ends with a Success toast; the wait gives it up to ten seconds.
        Host.idleUntil(() -> "Success".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertTrue(StandIns.portal().requests().subList(before, StandIns.portal().requests().size()).contains("/player_api.php?action=get_live_streams&username=demo&password=demo123"));

        option(home, 1);
        Intent portals = shadowOf(home).getNextStartedActivity();
        assertTrue(portals.getBooleanExtra("from_home", false));
        // Started with from_home, the portal screen answers the back key by starting HomeActivity.
        DnsActivity dns = Robolectric.buildActivity(DnsActivity.class, portals).setup().get();
        dns.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(HomeActivity.class.getName(), shadowOf(dns).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The language page, with the choice at this row made; the screen is left for the live one.
     */
    static void language(HomeActivity home, int row) {
        // row is a position in language_list on settings page 0. The back press returns to the
        // live screen so that the next guide key reaches it.
        LiveTest.clickRow(RecordTest.settingsPage(home, 0).getView().findViewById(R.id.language_list), row);
        home.onBackPressed();
        Host.idle(300);
    }

    /**
     * The day names of the catch-up screen, opened with the guide key.
     */
    static List<String> catchupDays(HomeActivity home) {
        // The guide key opens the catch-up screen; its date list fills asynchronously, so the rows
        // are read only once it has any.
        LiveTest.press(home, KeyEvent.KEYCODE_GUIDE);
        RecyclerView days = home.findViewById(R.id.date_list);
        Host.idleUntil(() -> days.getAdapter().getItemCount() > 0, 10000);
        List<String> names = LiveTest.rows(days, R.id.txt_menu);
        home.onBackPressed();
        Host.idle(300);
        return names;
    }

    @Test
    public void theChosenLanguageIsTickedAgainAndTheScreensOpenedThenRunInIt() throws Exception {
        HomeActivity home = LiveTest.live();
        // Today's weekday in Italian. It is computed the same way as the expected name, so the
        // check holds on any day; row 8 is the Italian choice and row 3 the English one.
        String today = new SimpleDateFormat("EEEE", Locale.ITALIAN).format(new Date());
        language(home, 8);
        assertTrue(catchupDays(home).contains(today));
        RecyclerView languages = RecordTest.settingsPage(home, 0).getView().findViewById(R.id.language_list);
        // Row 8 may be off screen; scrolling binds its view holder, since
        // findViewHolderForAdapterPosition gives null for rows that are not laid out.
        languages.scrollToPosition(8);
        Host.idle(100);
        assertEquals(View.VISIBLE, languages.findViewHolderForAdapterPosition(8).itemView.findViewById(R.id.image_check).getVisibility());
        home.onBackPressed();
        Host.idle(300);
        language(home, 3);
        assertTrue(catchupDays(home).contains(new SimpleDateFormat("EEEE", Locale.ENGLISH).format(new Date())));
    }

    @Test
    public void withAutoStartOnTheLauncherStartsWhenTheDeviceHasBooted() throws Exception {
        HomeActivity home = LiveTest.live();
        while (shadowOf(app()).getNextStartedActivity() != null) ;
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idle(100);
        assertNull(shadowOf(app()).getNextStartedActivity());
        // Row 1 of auto_list on settings page 5 turns auto start on; the same broadcast then
        // starts MainActivity.
        LiveTest.clickRow(RecordTest.settingsPage(home, 5).getView().findViewById(R.id.auto_list), 1);
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idle(100);
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void osdTimeAndHiddenCategoriesAreStoredAndUsed() throws Exception {
        HomeActivity home = LiveTest.live();
        option(home, 0);
        Fragment settings = home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        RecyclerView menu = settings.getView().findViewById(R.id.setting_list);
        // The list marks its selected row.
        assertTrue(menu.findViewHolderForAdapterPosition(0).itemView.isSelected());
        // Menu row 6 opens the OSD page, where row 1 is stored as OSD position 1. Menu row 2 opens
        // the category page, where clicking row 2 stores [3] as the hidden set, and Movies drops
        // out of the live category list.
        LiveTest.clickRow(menu, 6);
        LiveTest.clickRow(page(settings).getView().findViewById(R.id.osd_list), 1);
        assertEquals(1, prefs().getSharedPreferenceOsdPosition());
        LiveTest.clickRow(menu, 2);
        LiveTest.clickRow(page(settings).getView().findViewById(R.id.category_list), 2);
        assertEquals("[3]", prefs().getSharedPreferenceInvisibleLiveCategory().toString());

        home.onBackPressed();
        Host.idle(300);
        assertEquals("[All, Favorites, Recently Viewed, News, Sports, Adult]", LiveTest.rows(home.findViewById(R.id.category_list), R.id.txt_category_name).toString());
        // The info now stays ten seconds.
        Host.idleUntil(() -> LiveTest.front(home) instanceof ShowLiveInfoDlgFragment, 5000);
        Host.idle(7000);
        assertTrue(LiveTest.front(home) instanceof ShowLiveInfoDlgFragment);
        Host.idle(4000);
        assertNull(LiveTest.front(home));
    }

    /**
     * Returns the child fragment now in the settings fragment's own frame_layout, which is the
     * page opened by the last menu click. The idle comes first so that the page swap has been
     * applied.
     */
    static Fragment page(Fragment settings) {
        Host.idle(200);
        return settings.getChildFragmentManager().findFragmentById(R.id.frame_layout);
    }

    @Test
    public void parentalControlChangesThePinThatGuardsAdultCategories() throws Exception {
        HomeActivity home = LiveTest.live();
        Fragment parental = RecordTest.settingsPage(home, 1);
        parental.getView().findViewById(R.id.btn_lock).performClick();
        Host.idle(100);
        // Wrong old PIN 1111 is refused and 0000 is accepted as the current PIN. New PIN 1234 is
        // then entered and 9999 fails to confirm it. The first new entry is kept through that
        // mismatch, so the next 1234 confirms it and is stored.
        pin(parental, "1111");
        assertEquals(app().getString(R.string.pin_incorrect), ShadowToast.getTextOfLatestToast());
        pin(parental, "0000");
        assertEquals(app().getString(R.string.enter_new_password), ((TextView) LiveTest.front(parental).getDialog().findViewById(R.id.txt_parent_password)).getText().toString());
        pin(parental, "1234");
        pin(parental, "9999");
        assertEquals(app().getString(R.string.pin_incorrect), ShadowToast.getTextOfLatestToast());
        pin(parental, "1234");
        assertEquals(app().getString(R.string.pin_updated), ShadowToast.getTextOfLatestToast());
        assertEquals("1234", prefs().getSharedPreferencePinCode());

        home.onBackPressed();
        Host.idle(300);
        // INFO and DPAD_LEFT on the info overlay bring up the category list in front; row 6 is
        // PIN-guarded. The old PIN 0000 is now refused, and the new one opens the category and
        // shows its single channel.
        LiveTest.info(home);
        LiveTest.press(home, KeyEvent.KEYCODE_INFO);
        LiveTest.press(home, KeyEvent.KEYCODE_DPAD_LEFT);
        LiveTest.clickRow(LiveTest.frontView(home).findViewById(R.id.category_list), 6);
        ((EditText) LiveTest.frontView(home).findViewById(R.id.et_pass)).setText("0000");
        assertEquals(app().getString(R.string.pin_incorrect), ShadowToast.getTextOfLatestToast());
        ((EditText) LiveTest.frontView(home).findViewById(R.id.et_pass)).setText("1234");
        Host.idle(100);
        assertEquals("[Night Club]", LiveTest.rows(LiveTest.frontView(home).findViewById(R.id.channel_list), R.id.channel_name).toString());
    }

    @Test
    public void categoriesArePublishedToTheTvHomeScreenReadBackAndRemoved() throws Exception {
        HomeActivity home = LiveTest.live();
        // Settings page 3 lists the categories that can be published. Rows 1 and 4 are News and
        // Adult, and each click adds one TV channel, so the waits count channels.
        Fragment page = RecordTest.settingsPage(home, 3);
        RecyclerView list = page.getView().findViewById(R.id.category_list);
        assertEquals("[Favorites, News, Sports, Movies, Adult]", LiveTest.rows(list, R.id.txt_category).toString());
        LiveTest.clickRow(list, 1);
        Host.idleUntil(() -> tvChannels().size() == 1, 10000);
        LiveTest.clickRow(list, 4);
        Host.idleUntil(() -> tvChannels().size() == 2, 10000);
        assertEquals("[News, Adult]", tvChannels().toString());
        List<String> links = new ArrayList<>();
        try (Cursor cursor = app().getContentResolver().query(TvContract.buildPreviewProgramsUriForChannel(1), new String[]{TvContract.PreviewPrograms.COLUMN_INTENT_URI}, null, null, null)) {
            while (cursor.moveToNext()) links.add(cursor.getString(0));
        }
        assertEquals("[live://com.ralvitix.live/playvideo/101, live://com.ralvitix.live/playvideo/102]", links.toString());

        // Opened again, the page reads the published channels back, and unticking removes one.
        Fragment settings = home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        // Moving to menu row 2 and back to row 3 rebuilds the publish page, so its ticks come from
        // what was published rather than from the earlier clicks.
        LiveTest.clickRow(settings.getView().findViewById(R.id.setting_list), 2);
        LiveTest.clickRow(settings.getView().findViewById(R.id.setting_list), 3);
        Fragment again = page(settings);
        assertTrue(again instanceof AddChannelToHomeFragment);
        Host.idle(500);
        // Row 1 (News) shows as ticked; clicking it removes that TV channel, leaving Adult, and
        // the stored added set becomes [4].
        LiveTest.clickRow(again.getView().findViewById(R.id.category_list), 1);
        Host.idleUntil(() -> tvChannels().size() == 1, 10000);
        assertEquals("[Adult]", tvChannels().toString());
        assertEquals("[4]", prefs().getSharedPreferenceAddedCategory().toString());
    }

    @Test
    public void deleteCacheClearsTheCacheOnlyWithItsButton() throws Exception {
        HomeActivity home = LiveTest.live();
        // The file exists before the page opens, and opening page 7 alone must leave it in place;
        // only btn_delete removes it.
        File cached = new File(app().getCacheDir(), "image.bin");
        assertTrue(cached.createNewFile());
        Fragment page = RecordTest.settingsPage(home, 7);
        assertTrue(cached.exists());
        page.getView().findViewById(R.id.btn_delete).performClick();
        assertFalse(cached.exists());
        assertEquals(app().getString(R.string.cache_deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theExitDialogKeepsTheAppOnCancelAndEndsItOnConfirm() throws Exception {
        HomeActivity home = LiveTest.live();
        // Back on the live screen opens the exit dialog; cancel closes it and HomeActivity keeps
        // running. A second back followed by OK is expected to give status 0 from Exit.status.
        LiveTest.press(home, KeyEvent.KEYCODE_BACK);
        LiveTest.frontView(home).findViewById(R.id.btn_cancel).performClick();
        Host.idle(100);
        assertNull(LiveTest.front(home));
        assertFalse(home.isFinishing());
        LiveTest.press(home, KeyEvent.KEYCODE_BACK);
        assertEquals(0, Exit.status(() -> LiveTest.frontView(home).findViewById(R.id.btn_ok).performClick()));

        // The same check on the portal screen, where the exit dialog is a fragment tagged
        // fragment_alert.
        DnsActivity dns = Robolectric.buildActivity(DnsActivity.class).setup().get();
        dns.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.idle(100);
        DialogFragment exit = (DialogFragment) dns.getSupportFragmentManager().findFragmentByTag("fragment_alert");
        exit.getView().findViewById(R.id.btn_cancel).performClick();
        Host.idle(100);
        assertFalse(dns.isFinishing());
        dns.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.idle(100);
        // Looked up anew after the second back key rather than reusing the cancelled instance.
        DialogFragment again = (DialogFragment) dns.getSupportFragmentManager().findFragmentByTag("fragment_alert");
        assertEquals(0, Exit.status(() -> again.getView().findViewById(R.id.btn_ok).performClick()));
    }

    @Test
    public void aLongPressOnAPortalEditsItsAccount() throws Exception {
        loggedIn(StandIns.PASSWORD);
        DnsActivity dns = Robolectric.buildActivity(DnsActivity.class).setup().get();
        GridView portals = dns.findViewById(R.id.gridView);
        // A long press on grid position 1 opens the account dialog for that portal. OK checks the
        // user first (enter_user), then the password (enter_pass), and only then tries the login.
        portals.getOnItemLongClickListener().onItemLongClick(portals, null, 1, 1);
        Dialog login = ShadowDialog.getLatestDialog();
        assertEquals("Backup portal", ((TextView) login.findViewById(R.id.txt_dns)).getText().toString());
        login.findViewById(R.id.btnOk).performClick();
        assertEquals(app().getString(R.string.enter_user), ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.edit_user)).setText(StandIns.USERNAME);
        login.findViewById(R.id.btnOk).performClick();
        assertEquals(app().getString(R.string.enter_pass), ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.edit_pass)).setText("wrong");
        login.findViewById(R.id.btnOk).performClick();
        // A failed login leaves a new dialog showing in place of the first, still titled with the
        // same portal.
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != login && ShadowDialog.getLatestDialog().isShowing(), 10000);
        assertEquals(app().getString(R.string.authentication_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("Backup portal", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_dns)).getText().toString());
    }
}
