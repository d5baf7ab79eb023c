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
    private static final Uri PREVIEW_PROGRAMS_CONTENT_URI = Uri.parse("content://android.media.tv/preview_program");



    static {
        CHANNELS_MAP_PROJECTION = new String[]{"_id", "internal_provider_id", "browsable"};
        PROGRAMS_MAP_PROJECTION = new String[]{"_id", "internal_provider_id", "title", "interaction_type", "interaction_count"};
    }


    private SampleTvProvider() {
    }

    public static long addChannel(Context context, CategoryModel categoryModel) {
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(context);
        String inputId = createInputId(context);
        Channel channel = new Channel.Builder().setDisplayName(categoryModel.getName()).setDescription("").setType("TYPE_PREVIEW").setInputId(inputId).setAppLinkIntentUri(Uri.parse(new StringBuilder().append("live").append("://com.ralvitix.live/startapp").toString())).setInternalProviderId(categoryModel.getId()).build();
        Uri insert = context.getContentResolver().insert(TvContractCompat.Channels.CONTENT_URI, channel.toContentValues());
        if (insert == null || insert.equals(Uri.EMPTY)) {
            Log.e(TAG, "Insert channel failed");
            return 0;
        }
        long parseId = ContentUris.parseId(insert);
        categoryModel.setSetChannelPublishedId(parseId);
        Log.e("channelId", "" + parseId);
        writeChannelLogo(context, parseId, R.drawable.logo_mm);
        List<EPGChannel> arrayList;
        if (categoryModel.getId().equals(Constants.fav_id)) {
            arrayList = GetRealmModels.getFavChannels(context, "");
        } else {
            arrayList = GetRealmModels.getChannelsByCategory(context, categoryModel.getId(), "");
        }
        // Earlier channels get a higher weight so they are shown first
        int size = arrayList.size();
        int i = 0;
        while (i < arrayList.size()) {
            EPGChannel ePGChannel = (EPGChannel) arrayList.get(i);
            String valueOf = String.valueOf(ePGChannel.getStream_id());
            Uri previewVideoUri = Uri.parse(sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/" + "live" + "/" + sharedPreferenceHelper.getSharedPreferenceUsername() + "/" + sharedPreferenceHelper.getSharedPreferencePassword() + "/" + ePGChannel.getStream_id() + ".ts");
            insert = context.getContentResolver().insert(PREVIEW_PROGRAMS_CONTENT_URI, new PreviewProgram.Builder().setChannelId(parseId).setTitle(ePGChannel.getName()).setDescription("Click in order to play the live.").setPosterArtUri(Uri.parse(ePGChannel.getStream_icon())).setIntentUri(Uri.parse(new StringBuilder().append("live").append("://com.ralvitix.live/playvideo/").append(valueOf).toString())).setPreviewVideoUri(previewVideoUri).setInternalProviderId(valueOf).setWeight(size).setPosterArtAspectRatio(0).setType(0).build().toContentValues());
            if (insert == null || insert.equals(Uri.EMPTY)) {
                Log.e(TAG, "Insert program failed");
            }
            i++;
            size--;
        }
        return parseId;
    }

    private static String createInputId(Context context) {
        return TvContractCompat.buildInputId(new ComponentName(context, MainActivity.class.getName()));
    }

    private static void writeChannelLogo(Context context, long channelId, int drawableId) {
        ChannelLogoUtils.storeChannelLogo(context, channelId, BitmapFactory.decodeResource(context.getResources(), drawableId));
    }

    public static void deleteChannel(Context context, long channelId) {
        Log.e("channelId", "" + channelId);
        if (context.getContentResolver().delete(TvContractCompat.buildChannelUri(channelId), null, null) < 1) {
            Log.e(TAG, "Delete channel failed");
        }
    }

    public static String decodeVideoId(Uri uri) {
        List pathSegments = uri.getPathSegments();
        if (pathSegments.size() == 2 && TextUtils.equals((CharSequence) pathSegments.get(0), PLAY_VIDEO_ACTION_PATH)) {
            return (String) pathSegments.get(1);
        }
        return new String();
    }
}
