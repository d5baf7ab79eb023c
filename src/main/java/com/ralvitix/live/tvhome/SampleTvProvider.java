/*
 * Publishes an app category to the TV home screen as a preview channel holding one preview program
 * per live stream, and removes such channels again. addChannel inserts the channel row through the
 * content resolver, keeps the new row id on the CategoryModel, stores a logo, then inserts the
 * programs. deleteChannel removes a channel by that row id. Program intent URIs carry the stream
 * id and decodeVideoId reads it back when one is opened, so the two must keep the same scheme and
 * path layout.
 */
package com.ralvitix.live.tvhome;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.tvprovider.media.tv.Channel;
import androidx.tvprovider.media.tv.ChannelLogoUtils;
import androidx.tvprovider.media.tv.PreviewProgram;
import androidx.tvprovider.media.tv.TvContractCompat;

import com.ralvitix.live.MainActivity;
import com.ralvitix.live.R;
import com.ralvitix.live.apps.Constants;
import com.ralvitix.live.apps.GetRealmModels;
import com.ralvitix.live.helper.SharedPreferenceHelper;
import com.ralvitix.live.models.CategoryModel;
import com.ralvitix.live.models.EPGChannel;

import java.util.List;

/**
 * Publishes categories as preview channels on the TV home screen.
 */
public class SampleTvProvider {
    /**
     * Column lists for querying the channel and preview-program tables. Each *_INDEX constant
     * below is the position of its column in the matching array, so arrays and indexes must change
     * together.
     */
    static final String[] CHANNELS_MAP_PROJECTION;
    static final String[] PROGRAMS_MAP_PROJECTION;
    private static final String APPS_LAUNCH_HOST = "com.ralvitix.live";
    private static final String PLAY_VIDEO_ACTION_PATH = "playvideo";
    private static final String SCHEME = "live";
    private static final String START_APP_ACTION_PATH = "startapp";
    private static final String TAG = "SampleTvProvider";
    static final int CHANNELS_COLUMN_ID_INDEX = 0;
    static final int CHANNELS_COLUMN_INTERNAL_PROVIDER_ID_INDEX = 1;
    static final int CHANNELS_COLUMN_BROWSABLE_INDEX = 2;
    static final int PROGRAMS_COLUMN_ID_INDEX = 0;
    static final int PROGRAMS_COLUMN_INTERNAL_PROVIDER_ID_INDEX = 1;
    static final int PROGRAMS_COLUMN_TITLE_INDEX = 2;
    static final int PROGRAMS_COLUMN_INTERNAL_INTERACTION_TYPE_INDEX = 3;
    static final int PROGRAMS_COLUMN_INTERNAL_INTERACTION_COUNT_INDEX = 4;
    /**
     * Content URI of the system preview-program table, where addChannel inserts each program row.
     */
    private static final Uri PREVIEW_PROGRAMS_CONTENT_URI = Uri.parse("content://android.media.tv/preview_program");



    static {
        CHANNELS_MAP_PROJECTION = new String[]{"_id", "internal_provider_id", "browsable"};
        PROGRAMS_MAP_PROJECTION = new String[]{"_id", "internal_provider_id", "title", "interaction_type", "interaction_count"};
    }


    private SampleTvProvider() {
    }

    /**
     * Returns the new channel row id, or 0 when the channel insert fails, in which case no
     * programs are written. A program row that fails to insert is only logged, so a returned id
     * may belong to a channel with fewer programs than streams.
     */
    public static long addChannel(Context context, CategoryModel categoryModel) {
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(context);
        String inputId = createInputId(context);
        Channel channel = new Channel.Builder().setDisplayName(categoryModel.getName()).setDescription("").setType("TYPE_PREVIEW").setInputId(inputId).setAppLinkIntentUri(Uri.parse(SCHEME + "://" + APPS_LAUNCH_HOST + "/" + START_APP_ACTION_PATH)).setInternalProviderId(categoryModel.getId()).build();
        Uri insert = context.getContentResolver().insert(TvContractCompat.Channels.CONTENT_URI, channel.toContentValues());
        if (insert == null || insert.equals(Uri.EMPTY)) {
            Log.e(TAG, "Insert channel failed");
            return 0;
        }
        // The row id is the last path segment of the returned URI. It links every program below to
        // this channel and is kept on the model so the channel can later be deleted.
        long channelId = ContentUris.parseId(insert);
        categoryModel.setSetChannelPublishedId(channelId);
        Log.e("channelId", "" + channelId);
        writeChannelLogo(context, channelId, R.drawable.logo_mm);
        List<EPGChannel> channels;
        // The favorites pseudo-category is looked up apart from real categories; both calls pass
        // an empty string as their last argument.
        if (categoryModel.getId().equals(Constants.fav_id)) {
            channels = GetRealmModels.getFavChannels(context, "");
        } else {
            channels = GetRealmModels.getChannelsByCategory(context, categoryModel.getId(), "");
        }
        // Earlier channels get a higher weight so they are shown first
        int weight = channels.size();
        int i = 0;
        while (i < channels.size()) {
            EPGChannel epgChannel = channels.get(i);
            String streamId = String.valueOf(epgChannel.getStream_id());
            Uri previewVideoUri = Uri.parse(sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/live/" + sharedPreferenceHelper.getSharedPreferenceUsername() + "/" + sharedPreferenceHelper.getSharedPreferencePassword() + "/" + epgChannel.getStream_id() + ".ts");
            insert = context.getContentResolver().insert(PREVIEW_PROGRAMS_CONTENT_URI, new PreviewProgram.Builder().setChannelId(channelId).setTitle(epgChannel.getName()).setDescription("Click in order to play the live.").setPosterArtUri(Uri.parse(epgChannel.getStream_icon())).setIntentUri(Uri.parse(SCHEME + "://" + APPS_LAUNCH_HOST + "/" + PLAY_VIDEO_ACTION_PATH + "/" + streamId)).setPreviewVideoUri(previewVideoUri).setInternalProviderId(streamId).setWeight(weight).setPosterArtAspectRatio(0).setType(0).build().toContentValues());
            if (insert == null || insert.equals(Uri.EMPTY)) {
                Log.e(TAG, "Insert program failed");
            }
            i++;
            weight--;
        }
        return channelId;
    }

    /**
     * The input id is derived from the component name of MainActivity, so every channel this class
     * creates shares one input.
     */
    private static String createInputId(Context context) {
        return TvContractCompat.buildInputId(new ComponentName(context, MainActivity.class.getName()));
    }

    /**
     * Decodes the drawable resource into a bitmap and hands it to the TV provider as the logo of
     * the given channel row.
     */
    private static void writeChannelLogo(Context context, long channelId, int drawableId) {
        ChannelLogoUtils.storeChannelLogo(context, channelId, BitmapFactory.decodeResource(context.getResources(), drawableId));
    }

    /**
     * Deletes the channel row by id. A delete count below 1, as for the 0 returned by a failed
     * addChannel, is logged and otherwise ignored.
     */
    public static void deleteChannel(Context context, long channelId) {
        Log.e("channelId", "" + channelId);
        if (context.getContentResolver().delete(TvContractCompat.buildChannelUri(channelId), null, null) < 1) {
            Log.e(TAG, "Delete channel failed");
        }
    }

    public static String decodeVideoId(Uri uri) {
        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments.size() == 2 && TextUtils.equals(pathSegments.get(0), PLAY_VIDEO_ACTION_PATH)) {
            return pathSegments.get(1);
        }
        return "";
    }
}
