/*
 * Process-wide setup and globals. onCreate publishes the instance, reads the screen width, sets up
 * the default Realm store, builds the configuration client and applies the saved language. Other
 * classes read instance, live_categories_filter and SCREEN_WIDTH statically, so these hold only
 * after onCreate has run.
 */
package com.ralvitix.live.apps;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.ralvitix.live.R;
import com.ralvitix.live.helper.SharedPreferenceHelper;
import com.ralvitix.live.models.CategoryModel;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FatCatTVApp extends Application {

    /**
     * Set first in onCreate; helpers such as Constants build SharedPreferenceHelper from it.
     */
    public static FatCatTVApp instance;
    /**
     * While true, back on the live screen does nothing.
     */
    public static boolean is_first_lunch = false;
    public static List<CategoryModel> live_categories_filter = new ArrayList<>();
    /**
     * Width in pixels, read once in onCreate.
     */
    public static int SCREEN_WIDTH;

    private IptvClient iptvClient;
    /**
     * The languages of the settings' language page, in its order.
     */
    private static final String[] LANGUAGES = {"ar", "bg", "nl", "en", "fr", "de", "el", "hi", "it", "pl", "sk", "sl", "es", "tr"};

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SCREEN_WIDTH = getResources().getDisplayMetrics().widthPixels;
        // The same configuration as BaseActivity's, so that screens and services that open the
        // store before any BaseActivity find the same file.
        Realm.init(this);
        // A schema change deletes the stored file instead of migrating it, so stored channels and
        // guide are lost. Allowing UI-thread writes lets GetRealmModels' transactions run from
        // screens.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .name("FatCatLive.realm")
                .schemaVersion(1)
                .deleteRealmIfMigrationNeeded()
                .allowWritesOnUiThread(true)
                .build());
        iptvClient = new IptvClient(getString(R.string.config_service_url));
        // Applied last, once the preferences it reads are reachable.
        setLocale(this);
    }

    /**
     * Runs the app, and the context's resources, in the language chosen in the settings.
     */
    public static void setLocale(Context context) {
        // Also changes Locale.getDefault for the whole process, so default-locale formatters such
        // as Constants.getEPGTimeFormat use it.
        Locale locale = new Locale(LANGUAGES[new SharedPreferenceHelper(context).getSharedPreferenceLanguagePosition()]);
        Locale.setDefault(locale);
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }

    public IptvClient getIptvclient() {
        return iptvClient;
    }
}
