/*
 * Base screen for loading a user's live-TV playlist. goToPlayList decides whether the cached
 * program guide is out of date and, if so, clears it and restarts the guide download service. It
 * then runs a chain of Retrofit calls: getLiveCategory and then getLiveStreams, where each
 * callback starts the next step. Categories are saved to shared preferences and channel rows to
 * Realm. Subclasses follow the chain through sendProgress and doNextTask, which do nothing here.
 * Before each next step the chain checks is_stop, so a screen that leaves mid-load can end it.
 */
package com.ralvitix.live.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ralvitix.live.apps.Constants;
import com.ralvitix.live.apps.FatCatTVApp;
import com.ralvitix.live.helper.SharedPreferenceHelper;
import com.ralvitix.live.models.CategoryModel;
import com.ralvitix.live.models.EPGChannel;
import com.ralvitix.live.models.EPGModel;
import com.ralvitix.live.models.User;
import com.ralvitix.live.remote.RetroClass;
import com.ralvitix.live.services.EpgDownloadService;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseActivity extends AppCompatActivity {

    /**
     * Opened in onCreate, so goToPlayList must not be called before onCreate has run.
     */
    Realm realm;
    SharedPreferenceHelper sharedPreferenceHelper;
    /**
     * Copied from the User in goToPlayList and reused by both network calls; user_id also keys the
     * saved playlist date.
     */
    private String user, password, user_id;
    /**
     * Set when the incoming user id differs from the stored one and never reset in this class, so
     * once true it forces both reloads for the rest of this activity's life.
     */
    private boolean is_edit = false;
    private boolean is_refresh = false;

    /**
     * Held so that a repeat load can cancel a pending request before it enqueues a new one.
     */
    Call<List<EPGChannel>> liveStreamResponse;
    Call<List<CategoryModel>> liveCategoryResponse;
    private boolean is_stop = false;
    /**
     * Dates are compared at day resolution, so data saved earlier on the same calendar day counts
     * as fresh.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FatCatTVApp.setLocale(this);

        // deleteRealmIfMigrationNeeded means a schema change wipes the cached guide and channels
        // instead of migrating them, and allowWritesOnUiThread lets executeTransaction run from
        // the main thread and from the Retrofit callbacks.
        Realm.init(this);
        RealmConfiguration realmConfiguration = new RealmConfiguration.Builder()
                .name("FatCatLive.realm")
                .schemaVersion(1)
                .deleteRealmIfMigrationNeeded()
                .allowWritesOnUiThread(true)
                .build();
        Realm.setDefaultConfiguration(realmConfiguration);
        realm = Realm.getInstance(realmConfiguration);
        sharedPreferenceHelper = new SharedPreferenceHelper(this);

    }
    /**
     * Passing true makes each later step skip its follow-up call, so pending callbacks end without
     * reaching doNextTask.
     */
    public void stopLoadingData(boolean is_stop){
        this.is_stop = is_stop;
    }

    public void goToPlayList(User user, boolean is_refresh) {

        this.is_refresh = is_refresh;
        user_id = user.getUserId();
        
        // A user switch is found by a case-insensitive id comparison; the new id is stored at
        // once, so the next call for the same user no longer counts as a change.
        if (!sharedPreferenceHelper.getSharedPreferenceUserId().equalsIgnoreCase(user_id)) {
            is_edit = true;
            sharedPreferenceHelper.setSharedPreferenceUserId(user_id);
        }
        this.user = user.getUsername();
        this.password = user.getPassword();

        RealmResults<EPGModel> epg_data = realm.where(EPGModel.class).findAll();
        // The guide reloads when the user changed, when no EPGModel rows exist, or when the saved
        // guide date is not today. Stopping the service before starting it replaces a running
        // download rather than leaving it in place.
        if (is_edit || epg_data.size() == 0 || !simpleDateFormat.format(new Date()).equalsIgnoreCase(sharedPreferenceHelper.getSharedPreferenceLastEpgDate())) {
            if (!is_stop) {
                stopEpgService();
                startEpgService();
            }
        }
        // Categories load whether or not the guide reloads, so the guide service runs alongside
        // the category and stream chain.
        if (!is_stop) getLiveCategory();
    }

    private void startEpgService() {

        // Old guide rows are deleted in one transaction before the service starts, so old and new
        // guide data are never mixed.
        realm.executeTransaction(realm -> {
            RealmResults<EPGModel> epg_rows = realm.where(EPGModel.class).findAll();
            epg_rows.deleteAllFromRealm();
        });
        startService(new Intent(BaseActivity.this, EpgDownloadService.class));
    }
    public void stopEpgService() {
        stopService(new Intent(BaseActivity.this, EpgDownloadService.class));
    }

    private void getLiveCategory() {

        // Progress marks are 30 when categories start and 70 when streams start; Connecting sets
        // 100 on success.
        sendProgress(30);

        try {
            // Rebuilt for each load so that category ids from an earlier user do not remain.
            Constants.xxx_category_id = new ArrayList<>();
            if (liveCategoryResponse != null) liveCategoryResponse.cancel();
            liveCategoryResponse = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_live_categories(user, password);
            liveCategoryResponse.enqueue(new Callback<List<CategoryModel>>() {
                @Override
                public void onResponse(Call<List<CategoryModel>> call, Response<List<CategoryModel>> response) {
                    List<CategoryModel> categoryModels;
                    // A null body is treated as an empty list, so the three built-in entries are
                    // still saved.
                    if (response.body() == null) {
                        categoryModels = new ArrayList<>();
                    } else {
                        categoryModels = response.body();
                    }

                    for (CategoryModel categoryModel:categoryModels){
                        String cat_name = categoryModel.getName().toLowerCase();
                        // Ids of categories whose lower-cased name contains "adult" or "xxx" are
                        // collected in Constants.xxx_category_id.
                        if (cat_name.contains("adult") || cat_name.contains("xxx")){
                            Constants.xxx_category_id.add(categoryModel.getId());
                        }
                        categoryModel.setIs_show(true);
                    }
                    // The built-in entries go in front in a fixed order: a server list of 5
                    // becomes 8, with All at 0, Favorites at 1 and Recently Viewed at 2.
                    categoryModels.add(0, new CategoryModel(Constants.all_id, Constants.ALL));
                    categoryModels.add(1, new CategoryModel(Constants.fav_id, Constants.Favorites));
                    categoryModels.add(2,new CategoryModel(Constants.recent_id, Constants.Recently_Viewed));
                    sharedPreferenceHelper.setSharedPreferenceLiveCategory(categoryModels);
                    if (!is_stop)getLiveStreams();
                }

                @Override
                public void onFailure(Call<List<CategoryModel>> call, Throwable t) {
                    // A failed category request is not fatal; streams are still loaded.
                    if (!is_stop)getLiveStreams();
                }
            });
        } catch (Exception ex) {
            if (!is_stop)getLiveStreams();
        }

    }

    private void getLiveStreams() {
        sendProgress(70);

        RealmResults<EPGChannel> channels = realm.where(EPGChannel.class).findAll();

        // Streams are fetched on an explicit refresh, a user change, an empty channel table, or a
        // saved playlist date for this user that is not today; otherwise the cached rows are used.
        if (is_refresh || is_edit || channels.size() == 0 || !simpleDateFormat.format(new Date()).equals(sharedPreferenceHelper.getSharedPreferenceLastPlaylistDate(user_id))) {

            // Favorite names are read before the call so they can be marked again on the new rows,
            // which replace the old rows that held the flag.
            List<String> live_favorites = sharedPreferenceHelper.getSharedPreferenceFavoriteChannels();

            try {
                if (liveStreamResponse != null) liveStreamResponse.cancel();
                liveStreamResponse = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_live_streams(user, password);
                liveStreamResponse.enqueue(new Callback<List<EPGChannel>>() {
                    @Override
                    public void onResponse(Call<List<EPGChannel>> call, Response<List<EPGChannel>> response) {

                        // Rows are rewritten only on a user change or a different count. With 1200
                        // cached and 1200 returned and no user change, nothing is written even if
                        // the contents differ.
                        if (response.body() != null && (is_edit || channels.size() != response.body().size())) {
                            realm.executeTransaction(realm -> {
                                RealmResults<EPGChannel> rows = realm.where(EPGChannel.class).findAll();
                                rows.deleteAllFromRealm();

                                if (live_favorites.size() > 0) {
                                    // For each saved name, only the first channel whose name
                                    // matches case-insensitively is flagged.
                                    for (String fv_stream:live_favorites){
                                        for (EPGChannel channel:response.body()) {
                                            if (channel.getName().equalsIgnoreCase(fv_stream)) {
                                                channel.setIs_favorite(true);
                                                break;
                                            }
                                        }
                                    }
                                }
                                realm.insertOrUpdate(response.body());
                            });
                        }
                        // Any non-null body stamps today's date, even when rows were not
                        // rewritten, so the cached branch below is taken for the rest of the day.
                        if (response.body() != null) {
                            sharedPreferenceHelper.setSharedPreferenceLastPlaylistDate(user_id, simpleDateFormat.format(new Date()));
                        }
                        if (!is_stop)doNextTask(true);
                    }

                    @Override
                    public void onFailure(Call<List<EPGChannel>> call, Throwable t) {
                        if (!is_stop)doNextTask(false);
                    }
                });
            } catch (Exception ex) {
                if (!is_stop)doNextTask(false);
            }
        } else {
            // The cached data is fresh, so success is reported without a network call.
            if (!is_stop)doNextTask(true);
        }
    }

    protected void doNextTask(boolean is_success){}

    protected void sendProgress(int progress){}
}
