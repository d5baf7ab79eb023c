/*
 * Everything goes through two helpers. channels reads all stored EPGChannel rows, then filters,
 * sorts and detaches them; update rewrites matching rows inside one synchronous transaction.
 * Category lookups send the three fixed ids from Constants to their own predicates and every other
 * id to a category match. The write methods keep the favourite, recent and previous-channel fields
 * in the store, so later reads see them.
 */
package com.ralvitix.live.apps;

import android.content.Context;

import com.ralvitix.live.models.EPGChannel;
import com.ralvitix.live.models.EPGEvent;
import com.ralvitix.live.models.EPGModel;
import com.ralvitix.live.models.LiveChannelWithEpgModel;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Queries on the stored channels and guide. Lists are detached copies in channel-number order
 * (recent ones: last tuned first); a non-empty key keeps the channels whose name holds it.
 */
public class GetRealmModels {

    /**
     * Filtering and sorting run in Java over the managed results. copyFromRealm then detaches
     * them, so the returned list can be changed and kept without touching the store.
     */
    private static List<EPGChannel> channels(Predicate<EPGChannel> filter, String key) {
        Realm realm = Realm.getDefaultInstance();
        // Case is folded with the root locale on both sides; a null key behaves like an empty one
        // and keeps every channel.
        String lowKey = key == null ? "" : key.toLowerCase(Locale.ROOT);
        return realm.copyFromRealm(realm.where(EPGChannel.class).findAll().stream()
                .filter(filter)
                .filter(ch -> lowKey.isEmpty() || (ch.getName() != null && ch.getName().toLowerCase(Locale.ROOT).contains(lowKey)))
                .sorted(Comparator.comparingInt(EPGChannel::getNum))
                .collect(Collectors.toList()));
    }

    private static void update(Predicate<EPGChannel> filter, java.util.function.Consumer<EPGChannel> change) {
        // Runs on the calling thread and commits before returning, so a read right after sees the
        // change.
        Realm.getDefaultInstance().executeTransaction(realm -> {
            for (EPGChannel channel : realm.where(EPGChannel.class).findAll()) {
                if (filter.test(channel)) change.accept(channel);
            }
        });
    }

    public static List<EPGChannel> getChannelsByCategory(Context context, String categoryId, String key) {
        if (Constants.all_id.equals(categoryId)) return getLiveChannels(context, key);
        if (Constants.fav_id.equals(categoryId)) return getFavChannels(context, key);
        if (Constants.recent_id.equals(categoryId)) {
            List<EPGChannel> recent = channels(EPGChannel::isIs_selected, key);
            // Re-sorted newest first; the sort is stable, so equal times keep channel-number
            // order.
            recent.sort((a, b) -> Long.compare(b.getSelected_time(), a.getSelected_time()));
            return recent;
        }
        // A null id matches nothing and yields an empty list.
        return channels(ch -> categoryId != null && categoryId.equals(ch.getCategory_id()), key);
    }

    public static List<LiveChannelWithEpgModel> getLiveChannelByCategory(Context context, String categoryId, String key) {
        List<LiveChannelWithEpgModel> list = new ArrayList<>();
        // Only the channel is set; these models carry no guide data.
        for (EPGChannel channel : getChannelsByCategory(context, categoryId, key)) {
            LiveChannelWithEpgModel model = new LiveChannelWithEpgModel();
            model.setLiveTVModel(channel);
            list.add(model);
        }
        return list;
    }

    public static List<EPGChannel> getLiveChannels(Context context, String key) {
        return channels(ch -> true, key);
    }

    public static List<EPGChannel> getFavChannels(Context context, String key) {
        return channels(EPGChannel::isIs_favorite, key);
    }

    public static EPGChannel getChannelByNumber(Context context, int num) {
        // When several channels share the number, the first one is returned; no match gives null.
        List<EPGChannel> found = channels(ch -> ch.getNum() == num, "");
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * The channel's programmes in start order. Guide ids are matched without regard to case,
     * because the guide download stores them lower-cased.
     */
    public static List<EPGEvent> getEpgEvents(Context context, EPGChannel channel) {
        List<EPGEvent> events = new ArrayList<>();
        // A channel with no guide id gets an empty list.
        if (channel == null || channel.getEpg_channel_id() == null || channel.getEpg_channel_id().isEmpty()) return events;
        // Scans every stored programme, so the cost grows with the whole guide, not just this
        // channel.
        for (EPGModel model : Realm.getDefaultInstance().where(EPGModel.class).findAll()) {
            if (channel.getEpg_channel_id().equalsIgnoreCase(model.getEpg_channel_id())) events.add(new EPGEvent(model));
        }
        events.sort(Comparator.comparingLong(EPGEvent::getStart_time));
        return events;
    }

    public static void setFavoriteChannel(Context context, EPGChannel channel, boolean is_favorite) {
        // Matched by number, so every stored channel with that number changes. The caller's
        // detached copy is set as well, because it doesn't follow the store.
        update(ch -> ch.getNum() == channel.getNum(), ch -> ch.setIs_favorite(is_favorite));
        channel.setIs_favorite(is_favorite);
    }

    public static List<String> getFavChannelNames(Context context) {
        List<String> names = new ArrayList<>();
        for (EPGChannel channel : getFavChannels(context, "")) names.add(channel.getName());
        return names;
    }

    public static void setRecentChannel(Context context, int stream_id) {
        // One timestamp, taken before the transaction, for every channel with this stream id.
        long now = System.currentTimeMillis();
        update(ch -> ch.getStream_id() == stream_id, ch -> {
            ch.setIs_selected(true);
            ch.setSelected_time(now);
        });
    }

    public static void deleteRecentChannel(Context context) {
        update(EPGChannel::isIs_selected, ch -> {
            ch.setIs_selected(false);
            // Clears every recent mark; the recent list stays empty until the next
            // setRecentChannel.
            ch.setSelected_time(0);
        });
    }

    /**
     * Links the channel just tuned to the one left.
     */
    public static void setPreviousChannelId(Context context, int stream_id, int previous_id) {
        update(ch -> ch.getStream_id() == stream_id, ch -> ch.setPrevious_id(previous_id));
    }
}
