/*
 * Fetches the XMLTV guide from the saved host on a worker thread, keeps the programmes near the
 * current time, and replaces the whole stored guide in a Realm database with them. onHandleIntent
 * sets up the Realm file and marks the static status as downloading. backgroundTask posts the
 * credentials and checks the HTTP response. parseEpgXml walks the XML, fills gaps between
 * programmes with placeholder entries and writes the result in one transaction. onDestroy, which
 * the platform runs after the work ends, sets the status back to downloaded.
 */
package com.ralvitix.live.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.ralvitix.live.helper.SharedPreferenceHelper;
import com.ralvitix.live.models.EPGModel;
import com.ralvitix.live.utils.Utils;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class EpgDownloadService extends IntentService {

    public static final String BROADCAST_EPG_DOWNLOADING = "com.ralvitix.live.epg_downloading";
    public static final String BROADCAST_EPG_DOWNLOADED = "com.ralvitix.live.epg_downloaded";
    /**
     * Static, so other components can read whether a guide fetch is running; it starts as
     * downloaded.
     */
    public static String currentDownload_status = BROADCAST_EPG_DOWNLOADED;
    private Realm realm;
    RealmConfiguration realmConfiguration;

    private EpgDownloadService mContext = this;

    private SharedPreferenceHelper sharedPreferenceHelper;
    /**
     * Built with the looper of the main thread, where the service object is created, not the
     * worker thread.
     */
    private Handler broadCastHandler = new Handler();
    /**
     * Broadcasts the current status as an intent action and reposts itself every second until
     * onDestroy removes it.
     */
    Runnable broadCastRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent();
            intent.setAction(currentDownload_status);
            sendBroadcast(intent);
            broadCastHandler.postDelayed(this, 1000);
        }
    };
    public EpgDownloadService() {
        super("EpgDownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        sharedPreferenceHelper = new SharedPreferenceHelper(mContext);
        // With deleteRealmIfMigrationNeeded, a schema change wipes the stored guide instead of
        // migrating it. The configuration is made the default so default Realm instances open the
        // same file.
        realmConfiguration = new RealmConfiguration.Builder()
                .name("FatCatLive.realm")
                .schemaVersion(1)
                .deleteRealmIfMigrationNeeded()
                .allowWritesOnUiThread(true)
                .build();
        Realm.setDefaultConfiguration(realmConfiguration);
        // Credentials go in the POST body, so the URL itself carries no query.
        String epg_url = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/xmltv.php?";

        // The status is downloading for as long as the blocking download and parse below run.
        currentDownload_status = BROADCAST_EPG_DOWNLOADING;
        sendBroadCastFromEPGService();
        // Blocks on the network and the parser; returning ends the intent and leads to onDestroy.
        backgroundTask(epg_url, 1111);
    }

    @Override
    public void onDestroy() {
        currentDownload_status = BROADCAST_EPG_DOWNLOADED;
        sendBroadCastFromEPGService();
        broadCastHandler.removeCallbacks(broadCastRunnable);
        super.onDestroy();
    }

    // type 1111 posts the credentials as a form, anything else is a plain GET
    private void backgroundTask(String urlString, int type) {
        InputStream epg_response;
        Log.e("xml_url", urlString);
        if (urlString == null)
            return;
        try {
            // A URL without http in it returns before any request is built, leaving the stored
            // guide as it is.
            if (!urlString.contains("http")) {
                return;
            }
            Request.Builder builder = new Request.Builder();
            builder.url(urlString);
            if (type == 1111) {
                builder.post(new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("username", sharedPreferenceHelper.getSharedPreferenceUsername())
                        .addFormDataPart("password", sharedPreferenceHelper.getSharedPreferencePassword())
                        .build());
            } else {
                builder.get();
            }
            Request request = builder.build();
            // Gives the server up to three minutes each for connecting, reading and writing.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(3, TimeUnit.MINUTES)
                    .readTimeout(3, TimeUnit.MINUTES)
                    .writeTimeout(3, TimeUnit.MINUTES)
                    .build();
            Response response = client.newCall(request).execute();
            // networkResponse is null when the response did not come from the network, for example
            // one served from cache; such a response is ignored.
            if (response.networkResponse() == null || response.body() == null) {
                return;
            }
            int status = response.networkResponse().code();
            Log.e("responseEPG_status", String.valueOf(status));
            // Only statuses 200 and 401 reach the parser; any other code returns with the stored
            // guide untouched.
            if (status == 200 || status == 401) {
                epg_response = response.body().byteStream();
            } else {
                return;
            }
            try {
                // Runtime errors from parsing, such as a programme without a channel attribute,
                // are dropped here, and the old guide stays.
                parseEpgXml(epg_response);
            } catch (Exception e) {

            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("responseEPG_eeeee", String.valueOf(e));
        }
    }

    private void parseEpgXml(InputStream epg_response) {

        XmlPullParserFactory pullParserFactory;
        try {
            pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();
            parser.setInput(epg_response, null);
            // parse the xml
            int eventType = parser.getEventType();
            EPGModel currentEpg = null;
            List<EPGModel> epg_list = new ArrayList<>();
            // Holds the latest text event, so each title or desc end tag takes the text read just
            // before it.
            String text_str = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String eltName = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("programme".equalsIgnoreCase(eltName)) {
                            currentEpg = new EPGModel();
                            long start_time = Utils.getTimeInLocalMilli(parser.getAttributeValue(null, "start"));
                            long end_time = Utils.getTimeInLocalMilli(parser.getAttributeValue(null, "stop"));

                            // Keeps programmes that start no earlier than 3 hours ago (10,800,000
                            // ms) and end no later than 12 hours ahead (43,200,000 ms). At 18:00,
                            // a programme from 14:00 to 16:00 is dropped and one from 16:00 to
                            // 17:00 is kept.
                            if (start_time < System.currentTimeMillis() - 3 * 60 * 60 * 1000 ||
                                    end_time > System.currentTimeMillis() + 12 * 60 * 60 * 1000) {
                                // A null current entry makes the later title, desc and end-tag
                                // handling skip this programme.
                                currentEpg = null;
                            } else {
                                currentEpg.setStart_time(start_time);
                                currentEpg.setEnd_time(end_time);
                                // Lower-cased, so the channel-id equality check at the end tag
                                // compares a single case.
                                currentEpg.setEpg_channel_id(parser.getAttributeValue(null, "channel").toLowerCase());
                            }
                        }
                        break;
                    case XmlPullParser.TEXT:
                        text_str = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if ("programme".equalsIgnoreCase(eltName)) {
                            if (currentEpg != null) {
                                if (epg_list.size() > 0) {
                                    EPGModel prev_epg = epg_list.get(epg_list.size() - 1);
                                    // Gap filling: if the previous kept entry is on the same
                                    // channel and its end differs from this start, a placeholder
                                    // spans the two. A programme ending at 20:00 followed by one
                                    // starting at 20:30 yields a 20:00 to 20:30 placeholder.
                                    // Entries on different channels never get one.
                                    if (prev_epg.getEpg_channel_id().equals(currentEpg.getEpg_channel_id()) && prev_epg.getEnd_time() != currentEpg.getStart_time()) {
                                        epg_list.add(noItemEvent(prev_epg.getEpg_channel_id(), prev_epg.getEnd_time(), currentEpg.getStart_time()));
                                    }
                                }

                                epg_list.add(currentEpg);
                            }
                        } else if ("title".equalsIgnoreCase(eltName)) {
                            if (currentEpg != null) {
                                currentEpg.setProgramme_title(text_str);
                            }
                        } else if ("desc".equalsIgnoreCase(eltName)) {
                            if (currentEpg != null) {
                                currentEpg.setProgramme_desc(text_str);
                            }
                        }
                        break;
                }
                // update eventType
                eventType = parser.next();
            }
            // The old rows are deleted and the new list is inserted inside one transaction, so
            // both steps commit together.
            realm = Realm.getInstance(realmConfiguration);
            RealmResults<EPGModel> sortedGuideList = realm.where(EPGModel.class).findAll();
            realm.executeTransaction(realm1 -> {
                sortedGuideList.deleteAllFromRealm();
                realm1.insertOrUpdate(epg_list);
            });
            realm.close();
            SimpleDateFormat epg_format = new SimpleDateFormat("yyyy-MM-dd");
            // The date, formatted as yyyy-MM-dd, is saved only after the write has completed.
            sharedPreferenceHelper.setSharedPreferenceLastEpgDate(epg_format.format(new Date()));
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Placeholder for a stretch with no listed programme; it carries no description.
     */
    private EPGModel noItemEvent(String epg_channel_id, long start_time, long end_time) {
        EPGModel epg = new EPGModel();
        epg.setStart_time(start_time);
        epg.setEnd_time(end_time);
        epg.setProgramme_title("No Programme Found.");
        epg.setEpg_channel_id(epg_channel_id);
        return epg;
    }

    private void sendBroadCastFromEPGService() {
    }
}
