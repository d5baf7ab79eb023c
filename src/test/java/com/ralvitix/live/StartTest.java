/*
 * Walks the first start from the customer dialog of MainActivity through the portal login of
 * DnsActivity and Connecting to the live screen of HomeActivity. Robolectric only records the
 * intents an activity starts, so next launches each following activity by hand from the intent the
 * previous one started. Every screen's decor view goes to the screens hook on the way, and RunApp
 * swaps that hook for a printer. The tests reuse firstStart for the second start and a TV-home
 * link; two tests cover the update dialog.
 */
package com.ralvitix.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvitix.live.activity.Connecting;
import com.ralvitix.live.activity.DnsActivity;
import com.ralvitix.live.activity.HomeActivity;
import com.ralvitix.live.apps.FatCatTVApp;
import com.ralvitix.live.fragment.LiveFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BiConsumer;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    /**
     * Shown each screen as the start goes through it; the run command prints them.
     */
    static BiConsumer<String, View> screens = (name, view) -> { };

    /**
     * Launches the activity that the last one started, as Android would.
     */
    static <A extends Activity> A next(Activity from, Class<A> expected) {
        // Takes the oldest recorded start from `from` and asserts its target. It then builds the
        // activity with that same intent so its extras arrive; if nothing was started, the intent
        // is null and the call throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        A activity = Robolectric.buildActivity(expected, intent).setup().get();
        screens.accept(expected.getSimpleName(), activity.getWindow().getDecorView());
        return activity;
    }

    /**
     * Acts on whichever dialog was shown last, so it must follow the step that opened the customer
     * dialog.
     */
    static void enterCustomer(String code) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        screens.accept("customer dialog, typing " + code, dialog.getWindow().getDecorView());
        ((EditText) dialog.findViewById(R.id.edit_customer)).setText(code);
        dialog.findViewById(R.id.btnOk).performClick();
    }

    /**
     * The first start up to the live screen, as a new user goes through it.
     */
    static HomeActivity firstStart() {
        FatCatTVApp app = app();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An unknown code gives the error_config toast and leaves the dialog open for a second
        // try. The customer code from StandIns then leads on to DnsActivity.
        enterCustomer("nobody");
        assertEquals(app.getString(R.string.error_config), ShadowToast.getTextOfLatestToast());
        screens.accept("toast: " + ShadowToast.getTextOfLatestToast(), null);
        enterCustomer(StandIns.CUSTOMER);
        DnsActivity dns = next(main, DnsActivity.class);

        GridView portals = dns.findViewById(R.id.gridView);
        assertEquals(2, portals.getAdapter().getCount());
        // The MAC must read as six upper-case hex pairs joined by colons, for example
        // 0A:1B:2C:3D:4E:5F.
        assertTrue(((TextView) dns.findViewById(R.id.txt_mac_address)).getText().toString().matches("([0-9A-F]{2}:){5}[0-9A-F]{2}"));
        portals.performItemClick(portals.getAdapter().getView(0, null, portals), 0, 0);
        // A cancelled login leaves the portals to be tapped again.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        portals.performItemClick(portals.getAdapter().getView(0, null, portals), 0, 0);
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        screens.accept("login dialog", login.getWindow().getDecorView());
        ((EditText) login.findViewById(R.id.edit_user)).setText(StandIns.USERNAME);
        ((EditText) login.findViewById(R.id.edit_pass)).setText(StandIns.PASSWORD);
        login.findViewById(R.id.btnOk).performClick();
        // A successful login shows up as DnsActivity finishing, with up to twenty seconds allowed.
        Host.idleUntil(dns::isFinishing, 20000);

        Connecting connecting = next(dns, Connecting.class);
        Host.idleUntil(connecting::isFinishing, 20000);
        // Run after Connecting has finished and before HomeActivity is built.
        Host.startServices(app);
        HomeActivity home = next(connecting, HomeActivity.class);
        Host.idle(300);
        screens.accept("HomeActivity, live screen", home.getWindow().getDecorView());
        return home;
    }

    @Test
    public void aNewInstallAsksForTheCustomerThenReachesTheLiveScreenAndTheNextStartGoesThroughConnecting() {
        HomeActivity home = firstStart();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof LiveFragment);
        RecyclerView categories = home.findViewById(R.id.category_list);
        RecyclerView channels = home.findViewById(R.id.channel_list);
        assertEquals(7, categories.getAdapter().getItemCount());
        assertEquals(6, channels.getAdapter().getItemCount());

        // A second start skips the customer dialog and goes straight to Connecting, marked with
        // from_main.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = shadowOf(second).getNextStartedActivity();
        assertEquals(Connecting.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("from_main", false));
    }

    @Test
    public void aNewerVersionIsOfferedAndUpdateNowOpensTheInstallerOnTheDownload() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The customer code "update" leads to the new-version dialog. "Update now" ends
        // MainActivity with an install intent pointing at the downloaded file through the app's
        // content provider.
        enterCustomer("update");
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.new_version), ((TextView) update.findViewById(R.id.txt_new)).getText().toString());
        update.findViewById(R.id.dlg_update_now_btn).performClick();
        Host.idleUntil(main::isFinishing, 20000);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("content://com.ralvitix.live.provider/external/Download/Live%20TV.apk", install.getData().toString());
    }

    @Test
    public void skippingTheUpdateGoesOnToThePortals() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        enterCustomer("update");
        // Skipping the update falls through to the same portal screen as a normal start.
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_update_skip_btn).performClick();
        next(main, DnsActivity.class);
    }

    @Test
    public void aTvHomeLinkOpensItsChannel() {
        firstStart();
        // After a first start, this link goes through Connecting and stores Sports as the live
        // category and 1 as the channel position.
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("live://com.ralvitix.live/playvideo/202"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        Connecting connecting = next(main, Connecting.class);
        com.ralvitix.live.helper.SharedPreferenceHelper prefs = new com.ralvitix.live.helper.SharedPreferenceHelper(app());
        assertEquals("Sports", com.ralvitix.live.apps.FatCatTVApp.live_categories_filter.get(prefs.getSharedPreferenceLiveCategoryPos()).getName());
        assertEquals(1, prefs.getSharedPreferenceLiveChannelPos());
    }
}
