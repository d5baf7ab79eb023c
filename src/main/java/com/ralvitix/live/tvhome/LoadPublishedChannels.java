/*
 * An AsyncTask that queries the TV provider's channel table in the background. For each channel
 * row it queries that channel's preview programmes and collects them into a ChannelPlaylistId with
 * its ProgramClipIds. Columns are read through SampleTvProvider's index constants, which must
 * match the order of its projection arrays. Any exception ends the scan and returns what was
 * gathered so far. The result reaches the listener on the main thread unless the task was
 * cancelled.
 */
package com.ralvitix.live.tvhome;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import androidx.tvprovider.media.tv.TvContractCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads back the preview channels that SampleTvProvider published, with their programmes.
 */
public class LoadPublishedChannels extends AsyncTask<Void, Void, List<LoadPublishedChannels.ChannelPlaylistId>> {

    private final Context context;
    private final Listener listener;

    public interface Listener {
        void onPublishedChannelsLoaded(List<ChannelPlaylistId> channelIds);
    }

    public LoadPublishedChannels(Context context, Listener listener) {
        // The application context keeps the task from holding an activity, although the listener
        // is still held.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    protected List<ChannelPlaylistId> doInBackground(Void... voids) {
        List<ChannelPlaylistId> channels = new ArrayList<>();
        // try-with-resources closes the cursor even when an exception is thrown. A null cursor
        // skips the loop and returns an empty list.
        try (Cursor cursor = context.getContentResolver().query(TvContractCompat.Channels.CONTENT_URI, SampleTvProvider.CHANNELS_MAP_PROJECTION, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                long channelId = cursor.getLong(SampleTvProvider.CHANNELS_COLUMN_ID_INDEX);
                ChannelPlaylistId channel = new ChannelPlaylistId(cursor.getString(SampleTvProvider.CHANNELS_COLUMN_INTERNAL_PROVIDER_ID_INDEX), channelId);
                // One extra query per channel, closed before the next channel row is read.
                try (Cursor programs = context.getContentResolver().query(TvContractCompat.buildPreviewProgramsUriForChannel(channelId), SampleTvProvider.PROGRAMS_MAP_PROJECTION, null, null, null)) {
                    while (programs != null && programs.moveToNext()) {
                        channel.mProgramClipIds.add(new ProgramClipId(programs.getString(SampleTvProvider.PROGRAMS_COLUMN_INTERNAL_PROVIDER_ID_INDEX),
                                programs.getLong(SampleTvProvider.PROGRAMS_COLUMN_ID_INDEX),
                                programs.getInt(SampleTvProvider.PROGRAMS_COLUMN_INTERNAL_INTERACTION_COUNT_INDEX)));
                    }
                }
                // Added only after its programmes are read, so an exception while reading them
                // leaves this channel out.
                channels.add(channel);
            }
        } catch (Exception e) {
            // A device without a TV provider has no published channels.
            Log.e("LoadPublishedChannels", String.valueOf(e));
        }
        return channels;
    }

    @Override
    protected void onPostExecute(List<ChannelPlaylistId> channelIds) {
        // A cancelled task discards the list without calling the listener.
        if (!isCancelled()) listener.onPublishedChannelsLoaded(channelIds);
    }

    public static class ChannelPlaylistId {
        private final String mId;
        private final long mChannelId;
        /**
         * Filled during doInBackground. The getter returns this same list, not a copy.
         */
        private final List<ProgramClipId> mProgramClipIds = new ArrayList<>();

        ChannelPlaylistId(String id, long channelId) {
            mId = id;
            mChannelId = channelId;
        }

        public String getmId() {
            return mId;
        }

        public long getmChannelId() {
            return mChannelId;
        }

        public List<ProgramClipId> getmProgramClipIds() {
            return mProgramClipIds;
        }
    }

    public static class ProgramClipId {
        private final String mId;
        private final long mProgramId;
        /**
         * Read from the interaction count column of the preview programme.
         */
        private final int mViewCount;

        ProgramClipId(String id, long programId, int viewCount) {
            mId = id;
            mProgramId = programId;
            mViewCount = viewCount;
        }

        public String getmId() {
            return mId;
        }

        public long getmProgramId() {
            return mProgramId;
        }

        public int getmViewCount() {
            return mViewCount;
        }
    }
}
