/*
 * Sets up the common ground of the app's Robolectric tests and gives helpers that walk a user from
 * login to the live screen. StandIns start once per test class. Before each test, the Picasso and
 * TV content providers are registered, a fresh temporary directory serves as both external storage
 * paths, and sockets opened on the main thread are refused. The helpers build on each other in
 * order: loggedIn fills the preferences, loadPlaylist runs Connecting and the services it started,
 * and home builds HomeActivity on top of both.
 */
package com.ralvitix.live;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.tv.TvContract;

import com.google.android.exoplayer2.Player;
import com.google.gson.Gson;
import com.ralvitix.live.activity.Connecting;
import com.ralvitix.live.activity.HomeActivity;
import com.ralvitix.live.apps.FatCatTVApp;
import com.ralvitix.live.helper.SharedPreferenceHelper;
import com.ralvitix.live.models.Configuration;
import com.ralvitix.live.models.EPGModel;
import com.ralvitix.live.models.User;
import com.ralvitix.live.models.UserResponse;
import com.ralvitix.live.remote.RetroClass;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.FutureTask;

import io.realm.Realm;
import standin.StandIns;
import standin.TvProviderStandIn;

/**
 * Base of the tests that run the app: the server stand-ins are up, the content providers of the
 * manifest are created, as Android does when the app starts, the TV host's provider is there,
 * there is one external storage and the main thread may open no socket.
 */
public abstract class AppTest {

    /**
     * Runs once per class, so every test in the class talks to the same StandIns, and they are up
     * before any app code is set up.
     */
    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    @Before
    public void device() throws IOException {
        // Registers the provider under this authority, so resolving the authority during the test
        // reaches it.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.ralvitix.live.com.squareup.picasso");
        Robolectric.setupContentProvider(TvProviderStandIn.class, TvContract.AUTHORITY);
        // A new temporary directory for each test, so files written to external storage by one
        // test are not seen by the next.
        Path sdcard = Files.createTempDirectory("sdcard");
        ShadowEnvironment.setExternalStorageDirectory(sdcard);
        ShadowEnvironment.setExternalStoragePublicDirectory(sdcard);
        // Only the first call in the JVM installs the selector; later calls return at once.
        Host.refuseNetworkOnMainThread();
    }

    /**
     * The path that the player was given, after it reached the portal.
     */
    static String playing(Player player) {
        // Waits until the portal has logged a request for that path, so the result means the
        // stream was really asked for and not only handed to the player. After 10 s of real time
        // it fails with an AssertionError.
        String path = player.getCurrentMediaItem().playbackProperties.uri.getPath();
        Host.idleUntil(() -> StandIns.portal().requests().contains(path), 10000);
        return path;
    }

    static FatCatTVApp app() {
        return (FatCatTVApp) RuntimeEnvironment.getApplication();
    }

    /**
     * Stores what the launcher and the portal screen store before Connecting: the configuration
     * and the logged-in user of the portal.
     */
    static SharedPreferenceHelper loggedIn(String password) throws Exception {
        FatCatTVApp app = app();
        SharedPreferenceHelper prefs = new SharedPreferenceHelper(app);
        // The configuration is what the app's own client answers for StandIns.CUSTOMER, parsed
        // with Gson into a Configuration.
        prefs.setConfiguration(new Gson().fromJson(app.getIptvclient().getResponse(StandIns.CUSTOMER), Configuration.class));
        prefs.setSharedPreferenceFtpHost(prefs.getConfiguration().getFtp_host());
        // The first user model's URL is used as the portal host, so the configuration must list at
        // least one.
        String host = prefs.getConfiguration().getUserModels().get(0).getUrl();
        // Off the main thread, which may open no socket.
        FutureTask<UserResponse> login = new FutureTask<>(() -> RetroClass.getAPIService(host).authentication(StandIns.USERNAME, StandIns.PASSWORD).execute().body());
        // get blocks until the login call has run. A failure inside the call comes out as an
        // ExecutionException and fails the test.
        new Thread(login).start();
        UserResponse response = login.get();
        User user = response.getUser_info();
        user.setHost_url(host);
        prefs.setSharedPreferenceHostUrl(host);
        // The portal's user is stored with every occurrence of the real password in its JSON
        // replaced by the given one. A wrong password therefore reaches Connecting as if the user
        // had typed it.
        prefs.setSharedPreferenceUser(new Gson().fromJson(new Gson().toJson(user).replace(StandIns.PASSWORD, password), User.class));
        prefs.setSharedPreferenceUsername(StandIns.USERNAME);
        prefs.setSharedPreferencePassword(password);
        prefs.setSharedPreferenceLastPlaylistPosition(0);
        return prefs;
    }

    /**
     * Runs Connecting until it opens the home screen, then the guide download it started.
     */
    static void loadPlaylist() throws Exception {
        FatCatTVApp app = app();
        Connecting connecting = Robolectric.buildActivity(Connecting.class, new Intent(app, Connecting.class)).setup().get();
        // Connecting either starts the next activity or finishes, and either one ends the wait. If
        // neither happens within 20 s, the test fails.
        Host.idleUntil(() -> shadowOf(connecting).getNextStartedActivity() != null || connecting.isFinishing(), 20000);
        // Robolectric only records the services Connecting started, so they are run here, and the
        // guide download runs among them.
        Host.startServices(app);
        // The wait is done as soon as any EPGModel is in the default Realm.
        Host.idleUntil(() -> Realm.getDefaultInstance().where(EPGModel.class).findAll().size() > 0, 20000);
    }

    /**
     * The live screen of a user whose playlist and guide are loaded.
     */
    static HomeActivity home() throws Exception {
        loggedIn(StandIns.PASSWORD);
        loadPlaylist();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Lets the posts that the screen delays by up to 300 ms on start run.
        Host.idle(300);
        return home;
    }
}
