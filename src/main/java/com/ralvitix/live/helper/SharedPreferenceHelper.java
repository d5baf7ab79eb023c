/*
 * Stores the app's settings and cached data in one private preferences file, with a getter and
 * setter for each key. Simple values are saved as strings or ints. Model objects and lists are
 * saved as Gson JSON text and parsed back on read; an empty or unreadable entry comes back as
 * null, an empty list or a fixed default. Several keys join the stored user id with a constant, so
 * those methods read the user id first, and the entry they reach depends on which id was saved
 * last. Most getters swallow read errors and return a fallback rather than throw.
 */
package com.ralvitix.live.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.ralvitix.live.apps.FatCatTVApp;
import com.ralvitix.live.models.CatchUpEpg;
import com.ralvitix.live.models.CategoryModel;
import com.ralvitix.live.models.Configuration;
import com.ralvitix.live.models.RecordingModel;
import com.ralvitix.live.models.SelectedChannel;
import com.ralvitix.live.models.User;
import com.ralvitix.live.models.UserInfoModel;

import java.util.ArrayList;
import java.util.List;

public class SharedPreferenceHelper {
    /**
     * Name of the preferences file; every instance of this helper that opens this name reads and
     * writes the same set of keys.
     */
    private final String PREF_FILE = "FATCATTV";
    /**
     * One Gson instance serialises every model and list value; a key's setter and getter must use
     * the same type for the round trip to work.
     */
    Gson gson = new Gson();
    private SharedPreferences settings;
    private final String PREF_KEY_CONFIGURATION = "configuration";
    private final String USER_INFO_MODEL = "user_info_models";
    /**
     * All key names below share one namespace in the file. Some are used alone, others combined
     * with the user id: with user id "42", LIVE_CATEGORY_POS becomes "42live_category_pos" and
     * RECORDED_MODELS becomes "recorded_models42".
     */
    private static final String MAC_ADDRESS = "mac_address";
    private static final String USER_ID = "user_id";
    private static final String HOST_URL = "host_url";
    private static final String USER_NAME = "user_name";
    private static final String PASSWORD = "password";
    private static final String LOGIN_INFO = "login_info";
    private static final String CUSTOMER = "customer";
    private static final String LIVE_CATEGORY = "live_category";
    private static final String CATCH_UP_MODELS = "catch_up_models";
    private static final String LIVE_CATEGORY_POS = "live_category_pos";
    private static final String LIVE_CHANNEL_POS = "live_channel_pos";
    private static final String PREF_KEY_CHANNEL_NAME = "pref_key_channel_name";
    private static final String PREF_KEY_CHANNEL_LOGO = "pref_key_channel_logo";
    private static final String PREF_KEY_CHANNEL_ID = "pref_key_channel_id";
    private static final String PREF_KEY_CHANNEL_NUMBER = "pref_key_channel_number";
    private static final String RECORDED_MODELS = "recorded_models";
    private static final String CURRENT_RECORD_MODELS = "current_record_models";
    private static final String PIN_CODE = "pin_code";
    private static final String LANGUAGE_POSITION = "language_position";
    private static final String CC_ENABLE = "cc_enable";
    private static final String INVISIBLE_LIVE_CATEGORIES = "invisible_live_category";
    private static final String ADDED_LIVE_CATEGORIES = "added_live_categories";
    private static final String AUTO_POSITION = "auto_position";
    private static final String OSD_POSITION = "osd_position";
    private static final String LAST_PLAYLIST_POSITION = "last_playlist_position";
    private static final String LAST_EPG_DATE = "last_epg_date";
    private static final String LIVE_FAVORITE = "live_favorite";
    private static final String STORAGE_OPTION = "storage_option";
    private static final String FTP_HOST = "ftp_host";
    private static final String FTP_USER = "ftp_user";
    private static final String FTP_PASS = "ftp_pass";

    /**
     * MODE_PRIVATE limits the file to this app. Within a process the platform returns the same
     * preferences object for the same name, so separate helper instances see each other's writes.
     */
    public SharedPreferenceHelper(Context context) {
        settings = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Returns "" when no FTP user has been stored or the read throws; the password and host
     * getters below follow the same pattern.
     */
    public String getSharedPreferenceFtpUser() {
        String ftp = "";
        try {
            ftp = settings.getString(FTP_USER, "");
        } catch (Exception ignored) {
        }
        return ftp;
    }

    public String getSharedPreferenceFtpPass() {
        String ftp = "";
        try {
            ftp = settings.getString(FTP_PASS, "");
        } catch (Exception ignored) {
        }
        return ftp;
    }

    public String getSharedPreferenceFtpHost() {
        String ftp = "";
        try {
            ftp = settings.getString(FTP_HOST, "");
        } catch (Exception ignored) {
        }
        return ftp;
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so a
     * getter called right after sees the new value.
     */
    public void setSharedPreferenceFtpUser(String ftp) {
        SharedPreferences.Editor prefsPrivateEditor = settings.edit();
        prefsPrivateEditor.putString(FTP_USER, ftp);
        prefsPrivateEditor.apply();
    }

    public void setSharedPreferenceFtpPass(String ftp) {
        SharedPreferences.Editor prefsPrivateEditor = settings.edit();
        prefsPrivateEditor.putString(FTP_PASS, ftp);
        prefsPrivateEditor.apply();
    }

    public void setSharedPreferenceFtpHost(String ftp) {
        SharedPreferences.Editor prefsPrivateEditor = settings.edit();
        prefsPrivateEditor.putString(FTP_HOST, ftp);
        prefsPrivateEditor.apply();
    }

    public void setSharedPreferenceStorageOption(int storage) {
        SharedPreferences.Editor prefsPrivateEditor = settings.edit();
        prefsPrivateEditor.putInt(STORAGE_OPTION, storage);
        prefsPrivateEditor.apply();
    }
    /**
     * Returns 0 when no storage option has been saved or the read throws.
     */
    public int getSharedPreferenceStorageOption() {
        int storage = 0;
        try {
            storage = settings.getInt(STORAGE_OPTION, 0);
        } catch (Exception ignored) {
        }
        return storage;
    }

    public void setSharedPreferenceCUSTOMER(String customer_name) {
        SharedPreferences.Editor prefsPrivateEditor = settings.edit();
        prefsPrivateEditor.putString(CUSTOMER, customer_name);
        prefsPrivateEditor.apply();
    }

    /**
     * An empty string means no customer, so an unset key and a stored "" both come back as null.
     */
    public String getSharedPreferenceCUSTOMER() {
        try {
            String sharedStr = settings.getString(CUSTOMER, "");
            return sharedStr.equalsIgnoreCase("") ? null : sharedStr;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * If serialising throws, the exception is logged before anything is put, and the previously
     * stored configuration stays in place.
     */
    public void setConfiguration(Configuration conf) {
        try {
            SharedPreferences.Editor prefsPrivateEditor = settings.edit();
            prefsPrivateEditor.putString(PREF_KEY_CONFIGURATION, gson.toJson(conf));
            prefsPrivateEditor.apply();
            prefsPrivateEditor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null both when nothing is stored and when the text is not valid JSON for
     * Configuration, so callers must treat null as no configuration.
     */
    public Configuration getConfiguration() {
        try {
            String sharedStr = settings.getString(PREF_KEY_CONFIGURATION, "");
            return sharedStr.equalsIgnoreCase("") ? null : gson.fromJson(sharedStr, Configuration.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setSharedPreferenceMacAddress(String macaddress) {
        SharedPreferences.Editor prefsPrivateEditor = settings.edit();
        prefsPrivateEditor.putString(MAC_ADDRESS, macaddress);
        prefsPrivateEditor.apply();
    }

    /**
     * An empty stored address and any read error both return null, so null means no MAC address is
     * known.
     */
    public String getSharedPreferenceMacAddress() {
        try {
            String macAddress = settings.getString(MAC_ADDRESS, "");
            if (macAddress == null || macAddress.isEmpty()) {
                return null;
            }
            return macAddress;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The whole list replaces the previous one as a single JSON array under one key. A null list
     * is stored as the text "null", which the getter parses back to null rather than to an empty
     * list.
     */
    public void setSharedPreferenceUserInfoModel(List<UserInfoModel> userInfoModel) {
        SharedPreferences.Editor prefsPrivateEditor = settings.edit();
        prefsPrivateEditor.putString(USER_INFO_MODEL, gson.toJson(userInfoModel));
        prefsPrivateEditor.apply();
        prefsPrivateEditor.commit();
    }


    /**
     * A missing entry or a parse failure yields a new empty list. A null list can come back only
     * after a null was stored.
     */
    public List<UserInfoModel> getSharedPreferenceUserInfoModels() {
        try {
            String shared = settings.getString(USER_INFO_MODEL, "");
            return shared.equalsIgnoreCase("") ? new ArrayList<>() : gson
                    .fromJson(shared, new TypeToken<List<UserInfoModel>>() {
                    }.getType());
        } catch (Exception e) {
        }
        return new ArrayList<>();
    }

    /**
     * Changing the user id redirects every per-user key. Values saved under the old id stay in the
     * file and become reachable again if that id is restored.
     */
    public void setSharedPreferenceUserId(String userId) {
        SharedPreferences.Editor prefsPrivateEditor = settings.edit();
        prefsPrivateEditor.putString(USER_ID, userId);
        prefsPrivateEditor.apply();
    }

    /**
     * The id read here is the prefix or suffix of every per-user key below. It is "" when unset,
     * and those keys then reduce to their bare constant names.
     */
    public String getSharedPreferenceUserId() {
        String userId = "";
        try {
            userId = settings.getString(USER_ID, "");
        } catch (Exception ignored) {
        }
        return userId;
    }

    public void setSharedPreferenceHostUrl(String host) {
        SharedPreferences.Editor prefsPrivateEditor = settings.edit();
        prefsPrivateEditor.putString(HOST_URL, host);
        prefsPrivateEditor.apply();
    }

    /**
     * Returns "" rather than null when no host has been saved or the read throws.
     */
    public String getSharedPreferenceHostUrl() {
        String hostUrl = "";
        try {
            hostUrl = settings.getString(HOST_URL, "");
        } catch (Exception ignored) {
        }

        return hostUrl;
    }


    public void setSharedPreferenceUsername(String username) {
        SharedPreferences.Editor prefsPrivateEditor = settings.edit();
        prefsPrivateEditor.putString(USER_NAME, username);
        prefsPrivateEditor.apply();
    }

    public String getSharedPreferenceUsername() {
        String username = "";
        try {
            username = settings.getString(USER_NAME, "");
        } catch (Exception ignored) {
        }
        return username;
    }

    public void setSharedPreferencePassword(String password) {
        SharedPreferences.Editor prefsPrivateEditor = settings.edit();
        prefsPrivateEditor.putString(PASSWORD, password);
        prefsPrivateEditor.apply();
    }

    public String getSharedPreferencePassword() {
        String password = "";
        try {
            password = settings.getString(PASSWORD, "");
        } catch (Exception ignored) {
        }
        return password;
    }

    /**
     * Stores the login User as JSON under LOGIN_INFO, apart from the username and password strings
     * saved by the setters above.
     */
    public void setSharedPreferenceUser(User userModal) {
        SharedPreferences.Editor prefsPrivateEditor = settings.edit();
        prefsPrivateEditor.putString(LOGIN_INFO, gson.toJson(userModal));
        prefsPrivateEditor.apply();
        prefsPrivateEditor.commit();
    }

    /**
     * Returns null for missing or malformed data. Only JsonSyntaxException is caught, so other
     * failures reach the caller.
     */
    public User getSharedPreferenceUser() {
        try {
            String shared = settings.getString(LOGIN_INFO, "");
            return shared == null || shared.equalsIgnoreCase("") ? null : gson.fromJson(shared, User.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getSharedPreferenceLastEpgDate() {
        String lastEpgDate = "";
        try {
            // The date is kept per user by prefixing the user id, for example "42last_epg_date",
            // so switching the user id changes which date is read; "" is returned when none is
            // stored.
            lastEpgDate = settings.getString(getSharedPreferenceUserId() + LAST_EPG_DATE, "");
        } catch (Exception ignored) {
        }
        return lastEpgDate;
    }

    public void setSharedPreferenceLastEpgDate(String curr_date) {
        SharedPreferences.Editor prefsPrivateEditor = settings.edit();
        prefsPrivateEditor.putString(getSharedPreferenceUserId() + LAST_EPG_DATE, curr_date);
        prefsPrivateEditor.apply();
    }

    /**
     * The category list sits under one key shared by all users, unlike the invisible and added
     * category lists, which are keyed per user.
     */
    public void setSharedPreferenceLiveCategory(List<CategoryModel> liveCategories) {
        SharedPreferences.Editor prefsPrivateEditor = settings.edit();
        prefsPrivateEditor.putString(LIVE_CATEGORY, gson.toJson(liveCategories));
        prefsPrivateEditor.apply();
        prefsPrivateEditor.commit();
    }

    public List<CategoryModel> getSharedPreferenceLiveCategory() {
        try {
            String shared = settings.getString(LIVE_CATEGORY, "");
            return shared == null || shared.isEmpty() ? new ArrayList<>() :
                    gson.fromJson(shared, new TypeToken<List<CategoryModel>>() {
                    }.getType());
        } catch (Exception ignored) {
        }
        return new ArrayList<>();
    }

    /**
     * The caller picks the key, so these entries share the file with the fixed keys, and a key
     * equal to one of the constants would overwrite that setting. Returns "" when unset or
     * unreadable.
     */
    public String getSharedPreferenceLastPlaylistDate(String key) {
        try {
            String shared = settings.getString(key, "");
            if (shared == null || shared.isEmpty()) {
                return "";
            }
            return shared;
        } catch (Exception ignored) {
            return "";
        }
    }

    public void setSharedPreferenceLastPlaylistDate(String key, String date) {
        SharedPreferences.Editor prefsPrivateEditor = settings.edit();
        prefsPrivateEditor.putString(key, date);
        prefsPrivateEditor.apply();
    }

    /**
     * The stored index is checked against the current FatCatTVApp.live_categories_filter, and a
     * value past its last index becomes 0. With 5 categories, a stored 7 gives 0 and a stored 4
     * gives 4. If that list is null, the exception is swallowed and 0 is returned.
     */
    public int getSharedPreferenceLiveCategoryPos() {
        int categoryPos = 0;
        try {
            int temp = settings.getInt(getSharedPreferenceUserId() + LIVE_CATEGORY_POS, 0);
            if (temp <= FatCatTVApp.live_categories_filter.size() - 1) {
                categoryPos = temp;
            }
        } catch (Exception ignored) {
        }
        return categoryPos;
    }

    public void setSharedPreferenceLiveCategoryPos(int categoryPos) {
        SharedPreferences.Editor prefsPrivateEditor = settings.edit();
        prefsPrivateEditor.putInt(getSharedPreferenceUserId() + LIVE_CATEGORY_POS, categoryPos);
        prefsPrivateEditor.apply();
    }

    /**
     * Unlike the category position, the channel position is returned as stored, with no check
     * against any list size.
     */
    public int getSharedPreferenceLiveChannelPos() {
        int channelPos = 0;
        try {
            channelPos = settings.getInt(getSharedPreferenceUserId() + LIVE_CHANNEL_POS, 0);
        } catch (Exception ignored) {
        }
        return channelPos;
    }

    /**
     * Recordings are kept per user by appending the user id to the key, so the user id must be set
     * before they are saved or loaded.
     */
    public void setSharedPreferenceRecordedModels(List<RecordingModel> sharedRecords) {
        SharedPreferences.Editor prefsPrivateEditor = settings.edit();
        prefsPrivateEditor.putString(RECORDED_MODELS + getSharedPreferenceUserId(), gson.toJson(sharedRecords));
        prefsPrivateEditor.apply();
        prefsPrivateEditor.commit();
    }

    /**
     * Returns an empty list when the entry for the current user id is missing or cannot be parsed.
     */
    public List<RecordingModel> getSharedPreferenceRecordedModels() {
        try {
            String shared = settings.getString(RECORDED_MODELS + getSharedPreferenceUserId(), "");
            return shared == null || shared.isEmpty() ? new ArrayList<>() :
                    gson.fromJson(shared, new TypeToken<List<RecordingModel>>() {
                    }.getType());
        } catch (Exception ignored) {
        }
        return new ArrayList<>();
    }

    /**
     * Current recordings use one key for all users, unlike the per-user recorded list above.
     */
    public void setSharedPreferenceCurrentRecordModels(List<RecordingModel> sharedRecords) {
        SharedPreferences.Editor prefsPrivateEditor = settings.edit();
        prefsPrivateEditor.putString(CURRENT_RECORD_MODELS, gson.toJson(sharedRecords));
        prefsPrivateEditor.apply();
        prefsPrivateEditor.commit();
    }

    public List<RecordingModel> getSharedPreferenceCurrentRecordModels() {
        try {
            String shared = settings.getString(CURRENT_RECORD_MODELS, "");
            return shared == null || shared.isEmpty() ? new ArrayList<>() :
                    gson.fromJson(shared, new TypeToken<List<RecordingModel>>() {
                    }.getType());
        } catch (Exception ignored) {
        }
        return new ArrayList<>();
    }

    public void setSharedPreferenceLiveChannelPos(int channelPos) {
        SharedPreferences.Editor prefsPrivateEditor = settings.edit();
        prefsPrivateEditor.putInt(getSharedPreferenceUserId() + LIVE_CHANNEL_POS, channelPos);
        prefsPrivateEditor.apply();
    }

    /**
     * A null channel removes all four channel keys in one edit, so the getter then falls back to
     * its defaults.
     */
    public void setSharedPreferenceSelectedChannel(SelectedChannel selectedChannel) {
        SharedPreferences.Editor prefsPrivateEditor = settings.edit();
        if (selectedChannel == null) {
            prefsPrivateEditor.remove(PREF_KEY_CHANNEL_ID);
            prefsPrivateEditor.remove(PREF_KEY_CHANNEL_NUMBER);
            prefsPrivateEditor.remove(PREF_KEY_CHANNEL_NAME);
            prefsPrivateEditor.remove(PREF_KEY_CHANNEL_LOGO);
            prefsPrivateEditor.apply();
            prefsPrivateEditor.commit();
        } else {
            try {
                // The four fields go into one editor and are applied together. If a channel getter
                // throws first, nothing is applied and the stored channel stays as it was.
                prefsPrivateEditor.putInt(PREF_KEY_CHANNEL_ID, selectedChannel.getStream_id());
                prefsPrivateEditor.putString(PREF_KEY_CHANNEL_LOGO, selectedChannel.getLogo());
                prefsPrivateEditor.putInt(PREF_KEY_CHANNEL_NUMBER, selectedChannel.getChannel_num());
                prefsPrivateEditor.putString(PREF_KEY_CHANNEL_NAME, selectedChannel.getChannel_name());
                prefsPrivateEditor.apply();
                prefsPrivateEditor.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Always builds a SelectedChannel from the four keys, even when none are stored. No selection
     * therefore shows up as an empty name and logo with id and number 0, not as null.
     */
    public SelectedChannel getSharedPreferenceSelectedChannel() {
        try {
            String name = settings.getString(PREF_KEY_CHANNEL_NAME,
                    "");
            String logo = settings.getString(PREF_KEY_CHANNEL_LOGO, "");
            int id = settings.getInt(PREF_KEY_CHANNEL_ID, 0);
            int num = settings.getInt(PREF_KEY_CHANNEL_NUMBER, 0);

            SelectedChannel selectedChannel = new SelectedChannel();
            selectedChannel.setChannel_name(name);
            selectedChannel.setLogo(logo);
            selectedChannel.setChannel_num(num);
            selectedChannel.setStream_id(id);

            return selectedChannel;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Catch-up entries replace the previous list in full under one key shared by all users.
     */
    public void setSharedPreferenceCatchUpModels(List<CatchUpEpg> catchUpEpgs) {
        SharedPreferences.Editor prefsPrivateEditor = settings.edit();
        prefsPrivateEditor.putString(CATCH_UP_MODELS, gson.toJson(catchUpEpgs));
        prefsPrivateEditor.apply();
        prefsPrivateEditor.commit();
    }

    public List<CatchUpEpg> getSharedPreferenceCatchUpModels() {
        try {
            String shared = settings.getString(CATCH_UP_MODELS, "");
            return shared == null || shared.isEmpty() ? new ArrayList<>() :
                    gson.fromJson(shared, new TypeToken<List<CatchUpEpg>>() {
                    }.getType());
        } catch (Exception ignored) {
        }
        return new ArrayList<>();
    }

    public void setSharedPreferencePinCode(String pinCode) {
        SharedPreferences.Editor prefsPrivateEditor = settings.edit();
        prefsPrivateEditor.putString(PIN_CODE, pinCode);
        prefsPrivateEditor.apply();
    }

    /**
     * Returns "0000" when no PIN has been set or the read throws, so that value is the PIN on a
     * fresh install.
     */
    public String getSharedPreferencePinCode() {
        String pinCode;
        try {
            pinCode = settings.getString(PIN_CODE, "0000");
        } catch (Exception ignored) {
            pinCode = "0000";
        }

        return pinCode;
    }

    public void setSharedPreferenceLanguagePosition(int position) {
        SharedPreferences.Editor prefsPrivateEditor = settings.edit();
        prefsPrivateEditor.putInt(LANGUAGE_POSITION, position);
        prefsPrivateEditor.apply();
    }

    public int getSharedPreferenceLanguagePosition() {
        int language_position;
        try {
            // 3 is English, the language of the app's texts.
            language_position = settings.getInt(LANGUAGE_POSITION, 3);
        } catch (Exception ignored) {
            language_position = 3;
        }
        return language_position;
    }

    /**
     * Hidden category names are read for the current user id; the list is empty when unset or
     * unreadable.
     */
    public List<String> getSharedPreferenceInvisibleLiveCategory() {
        try {
            String shared = settings.getString(INVISIBLE_LIVE_CATEGORIES + getSharedPreferenceUserId(), "");
            return shared == null || shared.isEmpty() ? new ArrayList<>() :
                    gson.fromJson(shared, new TypeToken<List<String>>() {
                    }.getType());
        } catch (Exception ignored) {
        }
        return new ArrayList<>();
    }

    public void setSharedPreferenceInvisibleLiveCategory(List<String> invisibleLiveCategory) {
        SharedPreferences.Editor prefsPrivateEditor = settings.edit();
        prefsPrivateEditor.putString(INVISIBLE_LIVE_CATEGORIES + getSharedPreferenceUserId(), gson.toJson(invisibleLiveCategory));
        prefsPrivateEditor.apply();
        prefsPrivateEditor.commit();
    }

    public void setSharedPreferenceAutoPosition(int position) {
        SharedPreferences.Editor prefsPrivateEditor = settings.edit();
        prefsPrivateEditor.putInt(AUTO_POSITION, position);
        prefsPrivateEditor.apply();
    }

    /**
     * Returns 0 when no auto position has been saved or the read throws.
     */
    public int getSharedPreferenceAutoPosition() {
        int auto_position;
        try {
            auto_position = settings.getInt(AUTO_POSITION, 0);
        } catch (Exception ignored) {
            auto_position = 0;
        }
        return auto_position;
    }

    public void setSharedPreferenceOsdPosition(int position) {
        SharedPreferences.Editor prefsPrivateEditor = settings.edit();
        prefsPrivateEditor.putInt(OSD_POSITION, position);
        prefsPrivateEditor.apply();
    }

    public int getSharedPreferenceOsdPosition() {
        int osd_position;
        try {
            // The OSD position defaults to 1, unlike the auto position, which defaults to 0.
            osd_position = settings.getInt(OSD_POSITION, 1);
        } catch (Exception ignored) {
            osd_position = 1;
        }
        return osd_position;
    }


    public void setSharedPreferenceLastPlaylistPosition(int last_position) {
        SharedPreferences.Editor prefsPrivateEditor = settings.edit();
        prefsPrivateEditor.putInt(LAST_PLAYLIST_POSITION, last_position);
        prefsPrivateEditor.apply();
        prefsPrivateEditor.commit();
    }

    /**
     * -1 is returned when no position was saved. It lies outside any list index, so callers can
     * tell a position that was never saved from position 0.
     */
    public int getSharedPreferenceLastPlaylistPosition() {
        int last_position;
        try {
            last_position = settings.getInt(LAST_PLAYLIST_POSITION, -1);
        } catch (Exception ignored) {
            last_position = -1;
        }
        return last_position;
    }

    /**
     * Favourites are stored per user as a JSON array of strings under "live_favorite" plus the
     * user id.
     */
    public void setSharedPreferenceFavoriteChannels(List<String> favChannels) {
        SharedPreferences.Editor prefsPrivateEditor = settings.edit();
        prefsPrivateEditor.putString(LIVE_FAVORITE + getSharedPreferenceUserId(), gson.toJson(favChannels));
        prefsPrivateEditor.apply();
        prefsPrivateEditor.commit();
    }

    /**
     * Reads the favourites for the current user id; a missing or unparsable entry gives an empty
     * list.
     */
    public List<String> getSharedPreferenceFavoriteChannels() {
        try {
            String shared = settings.getString(LIVE_FAVORITE + getSharedPreferenceUserId(), "");
            return shared == null || shared.isEmpty() ? new ArrayList<>() :
                    gson.fromJson(shared, new TypeToken<List<String>>() {
                    }.getType());
        } catch (Exception ignored) {
        }
        return new ArrayList<>();
    }

    /**
     * Added category names are kept per user under "added_live_categories" plus the user id, with
     * the same empty-list fallback as the other list getters.
     */
    public List<String> getSharedPreferenceAddedCategory() {
        try {
            String shared = settings.getString(ADDED_LIVE_CATEGORIES + getSharedPreferenceUserId(), "");
            return shared == null || shared.isEmpty() ? new ArrayList<>() :
                    gson.fromJson(shared, new TypeToken<List<String>>() {
                    }.getType());
        } catch (Exception ignored) {
        }
        return new ArrayList<>();
    }

    public void setSharedPreferenceAddedCategory(List<String> addedCategories) {
        SharedPreferences.Editor prefsPrivateEditor = settings.edit();
        prefsPrivateEditor.putString(ADDED_LIVE_CATEGORIES + getSharedPreferenceUserId(), gson.toJson(addedCategories));
        prefsPrivateEditor.apply();
        prefsPrivateEditor.commit();
    }
}
