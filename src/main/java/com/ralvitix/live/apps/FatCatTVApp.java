package com.ralvitix.live.apps;

import android.app.Application;

import com.ralvitix.live.R;
import com.ralvitix.live.models.CategoryModel;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.ArrayList;
import java.util.List;

public class FatCatTVApp extends Application {

    public static FatCatTVApp instance;
    /**
     * While true, back on the live screen does nothing.
     */
    public static boolean is_first_lunch = false;
    public static List<CategoryModel> live_categories_filter = new ArrayList<>();
    public static int SCREEN_WIDTH;

    private IptvClient iptvClient;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SCREEN_WIDTH = getResources().getDisplayMetrics().widthPixels;
        // The same configuration as BaseActivity's, so that screens and services that open the
        // store before any BaseActivity find the same file.
        Realm.init(this);
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .name("FatCatLive.realm")
                .schemaVersion(1)
                .deleteRealmIfMigrationNeeded()
                .allowWritesOnUiThread(true)
                .build());
        iptvClient = new IptvClient(getString(R.string.config_service_url));
    }

    public IptvClient getIptvclient() {
        return iptvClient;
    }
}
