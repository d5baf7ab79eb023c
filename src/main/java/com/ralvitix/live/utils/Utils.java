/*
 * Assorted UI, time, player and package helpers. The time helpers share static date formats: one
 * parses guide timestamps with a zone offset into epoch milliseconds, two print clock times, and
 * the event finders locate which guide entry covers a moment. The player lookups ask the package
 * manager about the packages in two fixed tables and return an installed, enabled entry. The rest
 * convert between milliseconds, timer text and seek-bar percentages, list user-installed apps
 * minus an exclusion list, and build fixed option lists for menus.
 */
package com.ralvitix.live.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

import com.ralvitix.live.R;
import com.ralvitix.live.models.AppList;
import com.ralvitix.live.models.EPGEvent;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class Utils {
    private static final String PACKAGE_NAME = "org.videolan.vlc";
    private static final String PACKAGE_NAME_AD = "com.mxtech.videoplayer.ad";
    private static final String PACKAGE_NAME_PRO = "com.mxtech.videoplayer.pro";
    private static final String PLAYBACK_ACTIVITY = "org.videolan.vlc.gui.video.VideoPlayerActivity";

    private static final String PLAYBACK_ACTIVITY_AD = "com.mxtech.videoplayer.ad.ActivityScreen";
    private static final String PLAYBACK_ACTIVITY_PRO = "com.mxtech.videoplayer.ActivityScreen";

    /**
     * Parses fourteen digits from year down to second, a space and a numeric zone offset such as
     * +0100. One shared instance serves every call.
     */
    private static SimpleDateFormat getTimeZoneFormat = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);

    /**
     * 24-hour clock text. clock12Format below prints the hour as 01-12 with no AM or PM marker, so
     * 13:05 and 01:05 both show as 01:05.
     */
    public static SimpleDateFormat clockFormat = new SimpleDateFormat("HH:mm");

    public static SimpleDateFormat clock12Format = new SimpleDateFormat("hh:mm");

    /**
     * Pairs a player package with the activity to start inside it for playback.
     */
    private static class VLCPackageInfo {
        final String activityName;

        final String packageName;

        VLCPackageInfo(String packageName, String activityName) {
            this.packageName = packageName;
            this.activityName = activityName;
        }
    }

    public static class MXPackageInfo {

        public final String packageName;
        public final String activityName;

        MXPackageInfo(String packageName, String activityName) {

            this.packageName = packageName;
            this.activityName = activityName;
        }
    }

    /**
     * Lookup tables of external players. In MX_PACKAGES the order sets preference, so the first
     * entry wins when both packages are enabled.
     */
    private static final VLCPackageInfo[] VLC_PACKAGES = {new VLCPackageInfo("org.videolan.vlc", "org.videolan.vlc.gui.video.VideoPlayerActivity")};
    public static final MXPackageInfo[] MX_PACKAGES = {new MXPackageInfo("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen"), new MXPackageInfo("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen")};

    /**
     * Hides the navigation bar in sticky immersive mode, makes the window fullscreen and keeps the
     * screen on. setSystemUiVisibility replaces any earlier visibility flags on the decor view
     * rather than adding to them.
     */
    public static void FullScreenCall(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static boolean isAmazon() {
        return Build.MODEL.contains("AFT");
    }

    /**
     * Decodes base64 text and reads the bytes as UTF-8. Malformed input prints the error and
     * returns an empty string.
     */
    public static String decode64String(String base64) {
        try {
            return new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns epoch milliseconds for a guide timestamp, or -1 when the string is null or does not
     * match the pattern.
     */
    public static long getTimeInLocalMilli(String dateString) {
        if (dateString != null) {
            try {
                return getTimeZoneFormat.parse(dateString).getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Formats an epoch-millisecond value as clock text in the default time zone, using the 12-hour
     * pattern when is_12 is set and the 24-hour one otherwise.
     */
    public static String formatTime(long milliSeconds, boolean is_12) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        if (is_12)
            return clock12Format.format(calendar.getTime());

        return clockFormat.format(calendar.getTime());
    }

    /**
     * Returns the index of the first event whose start and end, both inclusive, enclose the
     * current time, or -1 for a null list or no match. findSelectedEvent applies the same test to
     * a given time. For example, events 10-20 and 20-30 both cover 20, and the first, index 0, is
     * returned.
     */
    public static int findNowEvent(Context context, List<EPGEvent> list) {
        long currentTimeMillis = System.currentTimeMillis();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                EPGEvent event = list.get(i);
                if ((event.getStart_time() <= currentTimeMillis) && (event.getEnd_time() >= currentTimeMillis)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static int findSelectedEvent(List<EPGEvent> list, long time) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                EPGEvent event = list.get(i);
                if ((event.getStart_time() <= time) && (event.getEnd_time() >= time)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static int dp2px(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Checks only the first table entry. It is returned when that package is installed and
     * enabled; null comes back when it is disabled, not installed, or the table is empty.
     */
    public static VLCPackageInfo getVlcPackageInfo(Context context) {
        if (VLC_PACKAGES.length > 0) {
            VLCPackageInfo vlcPackageInfo = VLC_PACKAGES[0];
            try {
                return (context.getPackageManager().getApplicationInfo(vlcPackageInfo.packageName, 0).enabled) ? vlcPackageInfo : null;
            } catch (PackageManager.NameNotFoundException unused) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Walks the table in order and returns the first installed, enabled entry. Missing packages
     * are skipped, and null means none qualified.
     */
    public static MXPackageInfo getMXPackageInfo(Context context) {
        for (MXPackageInfo mxPackageInfo : MX_PACKAGES) {
            try {
                if (context.getPackageManager().getApplicationInfo(mxPackageInfo.packageName, 0).enabled) {
                    return mxPackageInfo;
                }
            } catch (PackageManager.NameNotFoundException unused) {
            }
        }
        return null;
    }

    /**
     * Splits the value into whole hours, minutes and seconds. Under an hour the minutes are not
     * padded: 65,000 ms gives 0 hours, 1 minute and 5 seconds, so 1:05. Negative input gives
     * 00:00.
     */
    public static String milliSecondsToTimer(long milliseconds) {
        if (milliseconds < 0) {
            return "00:00";
        }

        int hours = (int) (milliseconds / 3600000);
        int minutes = (int) ((milliseconds % 3600000) / 60000);
        int seconds = (int) ((milliseconds % 60000) / 1000);
        String hoursText = "";
        // Past an hour the minutes take two digits, e.g. 1:05:09.
        if (hours > 0)
            hoursText = hours + (minutes < 10 ? ":0" : ":");

        if (seconds < 10) {
            return hoursText + minutes + ":0" + seconds;
        }
        return hoursText + minutes + ":" + seconds;
    }

    public static int getProgressPercentage(long currentDuration, long totalDuration) {
        // Under a second of total time has no share to give.
        if (totalDuration / 1000 == 0) return 0;
        // Both values are truncated to whole seconds before dividing; for example, 30,500 of
        // 120,000 ms gives 30 / 120 * 100 = 25.
        return (int) ((double) (currentDuration / 1000) / (totalDuration / 1000) * 100);
    }

    /**
     * Inverse of getProgressPercentage: the share of the total's whole seconds is truncated to
     * whole seconds and returned in milliseconds. For example, 25 of 120,000 ms gives 30 seconds,
     * so 30,000.
     */
    public static int progressToTimer(int progress, long totalDuration) {
        return (int) (progress / 100.0 * (totalDuration / 1000)) * 1000;
    }

    /**
     * Returns name, icon and package for every installed package that is not flagged as a system
     * app and is not on the exclusion list. Label and icon are loaded for each kept package, so
     * cost grows with the number installed.
     */
    public static List<AppList> getInstalledApps(Context context) {
        List<AppList> items = new ArrayList<>();
        List<String> wolfList = new ArrayList<>();
        wolfList.add("com.wolf.lm");
        wolfList.add("com.wolf.fos.settings");
        wolfList.add("com.wolf.google.lm");
        wolfList.add("com.onoff.fos.settings");
        wolfList.add("com.sett.fos.settings");
        wolfList.add("com.fat.cat.dog");
        List<PackageInfo> packList = context.getPackageManager().getInstalledPackages(0);

        for (int i = 0; i < packList.size(); i++) {
            PackageInfo packInfo = packList.get(i);
            if (!isSystemPackage(packInfo)) {
                String appName = packInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
                Drawable icon = packInfo.applicationInfo.loadIcon(context.getPackageManager());
                String packages = packInfo.packageName;

                if (!wolfList.contains(packages))
                    items.add(new AppList(appName, icon, packages));
            }
        }
        return items;
    }

    /**
     * A package counts as system when its application flags include FLAG_SYSTEM.
     */
    private static boolean isSystemPackage(PackageInfo pkgInfo) {
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Labels come from string resources, so they follow the device language, in the order added
     * here.
     */
    public static List<String> getSettingOption(Context context) {
        List<String> strings = new ArrayList<>();
        strings.add(context.getString(R.string.app_setting));
        strings.add(context.getString(R.string.account));
        strings.add(context.getString(R.string.refresh));
        strings.add(context.getString(R.string.epg));
        return strings;
    }

    public static List<String> getRecordingOption(Context context) {
        List<String> strings = new ArrayList<>();
        strings.add(context.getString(R.string.record_now));
        strings.add(context.getString(R.string.record_files));
        return strings;
    }

    /**
     * True only when the package is installed with a versionCode at least the given one; a missing
     * package gives false.
     */
    public static boolean isAppInstalled(Activity activity, String packageName, int versionCode) {
        PackageManager packageManager = activity.getPackageManager();
        try {
            return packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES).versionCode >= versionCode;
        } catch (PackageManager.NameNotFoundException unused) {
            return false;
        }
    }

    /**
     * Fixed labels in display order. Unlike the option lists above, these are literal strings and
     * are not translated.
     */
    public static List<String> getMenuOptions() {
        List<String> strings = new ArrayList<>();
        strings.add("Guru Live TV");
        strings.add("Movies");
        strings.add("Series");
        strings.add("Record");
        strings.add("refresh");
        strings.add("Search");
        strings.add("App Drawer");
        strings.add("Settings");
        strings.add("Account");

        strings.add("Exit");
        return strings;
    }
}
