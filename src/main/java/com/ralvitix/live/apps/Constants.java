/*
 * Static state shared across screens: the page size, the fixed category ids, the adult-category
 * list and the server clock offset. getLiveFilter writes FatCatTVApp.live_categories_filter from
 * the stored categories. getServerTimeOffset returns 0 until setServerTimeOffset has parsed a
 * server time.
 */
package com.ralvitix.live.apps;

import com.ralvitix.live.helper.SharedPreferenceHelper;
import com.ralvitix.live.models.CategoryModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Constants {

    /**
     * Page size of the channel lists; it must stay above 0.
     */
    public static int LOAD_MORE = 100;

    /**
     * Ids of the categories whose name holds "adult" or "xxx"; filled when categories load.
     */
    public static List<String> xxx_category_id = new ArrayList<>();

    // The three fixed categories. Portal category ids are numbers, so these never clash.
    public static final String all_id = "all";
    public static final String fav_id = "favorite";
    public static final String recent_id = "recent";
    public static final String ALL = "All";
    public static final String Favorites = "Favorites";
    public static final String Recently_Viewed = "Recently Viewed";

    /**
     * The server's local time minus UTC, in milliseconds.
     */
    private static long serverTimeOffset = 0;

    /**
     * Rebuilds FatCatTVApp.live_categories_filter: the stored categories, in order, less the hidden
     * ones.
     */
    public static void getLiveFilter(List<String> hiddenCategoryIds) {
        List<CategoryModel> filter = new ArrayList<>();
        for (CategoryModel category : new SharedPreferenceHelper(FatCatTVApp.instance).getSharedPreferenceLiveCategory()) {
            // A null hidden list keeps every category; the stored order is kept.
            if (hiddenCategoryIds == null || !hiddenCategoryIds.contains(category.getId())) filter.add(category);
        }
        // Replaced with a new list rather than cleared, so lists handed out earlier don't change.
        FatCatTVApp.live_categories_filter = filter;
    }

    public static SimpleDateFormat getEPGTimeFormat() {
        // A fresh formatter per call, as SimpleDateFormat instances aren't thread-safe. Times show
        // as 24-hour HH:mm in the default zone.
        return new SimpleDateFormat("HH:mm", Locale.getDefault());
    }

    /**
     * Records the server's zone from its clock: time_now is its local "yyyy-MM-dd HH:mm:ss" at
     * timestamp_now (Unix seconds).
     */
    public static void setServerTimeOffset(long timestamp_now, String time_now) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Parsed as if it were UTC, so its gap from the true instant equals the server's zone
        // offset.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // Rounded to whole minutes to absorb any delay between the two readings; for example,
            // a clock 7,200,040 ms ahead gives 7,200,000, which is two hours.
            serverTimeOffset = Math.round((format.parse(time_now).getTime() - timestamp_now * 1000) / 60000.0) * 60000;
        } catch (ParseException | NullPointerException e) {
            // A missing or malformed time falls back to no offset.
            serverTimeOffset = 0;
        }
    }

    public static long getServerTimeOffset() {
        return serverTimeOffset;
    }
}
