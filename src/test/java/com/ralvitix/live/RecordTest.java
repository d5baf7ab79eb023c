/*
 * Exercises recording end to end under Robolectric: recording with the record key, the recordings
 * and schedule panes of the record screen, FTP storage and alarm-driven scheduled recordings.
 * recordings() and saved() are the two places the tests check: files in the public Downloads
 * folder "Live TV", and the RecordingModel list kept by SharedPreferenceHelper, which holds
 * finished recordings and schedules alike. recordScreen() reuses an open RecordFragment and
 * switches its pane by menu index (0 recordings, 1 schedules, 2 manual form). Because downloads,
 * uploads and the server's answers finish off the main thread, the tests poll with Host.idleUntil
 * and a time limit instead of asserting at once.
 */
package com.ralvitix.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.ralvitix.live.activity.HomeActivity;
import com.ralvitix.live.activity.LivePlayerActivity;
import com.ralvitix.live.fragment.record.RecordFragment;
import com.ralvitix.live.helper.SharedPreferenceHelper;
import com.ralvitix.live.models.RecordingModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class RecordTest extends AppTest {

    /**
     * The folder may not exist yet, in which case listFiles() returns null, so every wait on it
     * checks for null before counting files.
     */
    static File recordings() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Live TV");
    }

    static List<RecordingModel> saved() {
        return new SharedPreferenceHelper(app()).getSharedPreferenceRecordedModels();
    }

    /**
     * Records the playing channel for a moment with the record key.
     */
    static RecordingModel recordNow(HomeActivity home) {
        // The first press starts recording and shows the ly_rec mark.
        LiveTest.press(home, KeyEvent.KEYCODE_MEDIA_RECORD);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ly_rec).getVisibility());
        // While recording is under way there is exactly one file, non-empty and named with a
        // .ts.temp suffix.
        Host.idleUntil(() -> recordings().listFiles() != null && recordings().listFiles().length == 1 && recordings().listFiles()[0].length() > 0, 10000);
        assertTrue(recordings().listFiles()[0].getName().endsWith(".ts.temp"));
        // The second press stops the recording. The wait ends on a saved entry or on the
        // record_finish toast, whichever comes first.
        LiveTest.press(home, KeyEvent.KEYCODE_MEDIA_RECORD);
        Host.idleUntil(() -> saved().size() == 1 || ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().equals(app().getString(R.string.record_finish)), 10000);
        return saved().get(0);
    }

    @Test
    public void theRecordKeyRecordsTheChannelIntoTheRecordingsFolder() throws Exception {
        HomeActivity home = LiveTest.live();
        RecordingModel recording = recordNow(home);
        // The model keeps the channel's name and the programme airing on it at that moment.
        assertEquals("News One", recording.getChannel_name());
        assertEquals(LiveTest.nowTitle(1), recording.getProgram());
        // Once finished, the .temp suffix is gone and the file is the model's name plus ".ts". The
        // ly_rec mark is hidden again.
        File file = new File(recordings(), recording.getName() + ".ts");
        assertTrue(file.length() > 0);
        assertEquals(View.GONE, home.findViewById(R.id.ly_rec).getVisibility());

        // The recordings list: details on focus, play, delete.
        View records = recordScreen(home, 0).getView();
        // Recordings are grouped by day. With one recording there is one day row, and clicking it
        // fills that row's own record_list, which is bound later and so is waited for.
        RecyclerView days = records.findViewById(R.id.record_recycler);
        Host.idleUntil(() -> days.getAdapter().getItemCount() == 1, 10000);
        LiveTest.clickRow(days, 0);
        RecyclerView list = days.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.record_list);
        Host.idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null, 5000);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // Focusing the play button of a row shows that recording's details in the screen's
        // txt_program.
        row.findViewById(R.id.btn_play).requestFocus();
        assertEquals(recording.getProgram(), ((TextView) records.findViewById(R.id.txt_program)).getText().toString());
        row.findViewById(R.id.btn_play).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The default given here is true, so the check passes only if the extra was put as false.
        assertFalse(intent.getBooleanExtra("is_catch", true));
        LivePlayerActivity player = Robolectric.buildActivity(LivePlayerActivity.class, intent).setup().get();
        // The user allows the storage access that playing a file asks for.
        String[] asked = shadowOf(player).getLastRequestedPermission().requestedPermissions;
        shadowOf(app()).grantPermissions(asked);
        // Granting through the shadow does not call the activity back, so the result is passed to
        // onRequestPermissionsResult by hand with the request code that was asked for.
        player.onRequestPermissionsResult(shadowOf(player).getLastRequestedPermission().requestCode, asked, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        // The player plays the local file itself, and its "fragment_record" panel shows the
        // recording's programme.
        assertEquals(file.getAbsolutePath(), ((StyledPlayerView) player.findViewById(R.id.player_view)).getPlayer().getCurrentMediaItem().playbackProperties.uri.getPath());
        View info = player.getSupportFragmentManager().findFragmentByTag("fragment_record").getView();
        assertEquals(recording.getProgram(), ((TextView) info.findViewById(R.id.txt_program)).getText().toString());
        // Deleting from the list removes the file on disk.
        row.findViewById(R.id.btn_delete).performClick();
        Host.idleUntil(() -> !file.exists(), 5000);
    }

    @Test
    public void aRecordingEndsWithAChannelClickAndAnotherStartsAfterAPause() throws Exception {
        HomeActivity home = LiveTest.lists();
        LiveTest.clickRow(home.findViewById(R.id.category_list), 3);
        // Category 3, row 0 is tuned from the lists view, and recording starts from there.
        LiveTest.clickRow(home.findViewById(R.id.channel_list), 0);
        LiveTest.press(home, KeyEvent.KEYCODE_MEDIA_RECORD);
        Host.idleUntil(() -> recordings().listFiles() != null && recordings().listFiles().length == 1 && recordings().listFiles()[0].length() > 0, 10000);
        // Another channel clicked in the list ends it: the download stops and the file is kept.
        LiveTest.clickRow(home.findViewById(R.id.channel_list), 1);
        // Clicking another channel saves the recording. The file's length staying the same for a
        // further second shows that the download has stopped.
        Host.idleUntil(() -> saved().size() == 1, 10000);
        File file = new File(recordings(), saved().get(0).getName() + ".ts");
        long length = file.length();
        Host.idle(1000);
        assertEquals(length, file.length());

        // A recording that leaving the app cut leaves the record key free for the next.
        LiveTest.press(home, KeyEvent.KEYCODE_MEDIA_RECORD);
        // Pausing and resuming the activity cuts the running recording. The second press must
        // start a new one and show ly_rec, not act as a stop.
        LiveTest.controller.pause().resume();
        Host.idle(300);
        LiveTest.press(home, KeyEvent.KEYCODE_MEDIA_RECORD);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ly_rec).getVisibility());
    }

    @Test
    public void aRecordingLeftUnfinishedInASubfolderIsRenamedThereAndListed() throws Exception {
        HomeActivity home = LiveTest.live();
        RecordingModel recording = recordNow(home);
        // A finished file is moved into the subfolder "old" under its unfinished .ts.temp name, as
        // if recording had been cut there.
        File folder = new File(recordings(), "old");
        folder.mkdirs();
        assertTrue(new File(recordings(), recording.getName() + ".ts").renameTo(new File(folder, recording.getName() + ".ts.temp")));
        // Opening the recordings pane also looks into subfolders and renames the .temp file to .ts
        // in that same folder.
        recordScreen(home, 0);
        Host.idleUntil(() -> new File(folder, recording.getName() + ".ts").exists(), 5000);
        // Going to pane 1 and back to pane 0 reloads the list, which then shows the renamed
        // recording's day.
        recordScreen(home, 1);
        RecyclerView days = recordScreen(home, 0).getView().findViewById(R.id.record_recycler);
        Host.idleUntil(() -> days.getAdapter().getItemCount() == 1, 10000);
    }

    /**
     * Opens a page of the settings from the live screen's menu.
     */
    static Fragment settingsPage(HomeActivity home, int page) {
        // The path is the settings icon, then item 0 of the option list, then the settings
        // fragment in frame_layout, then the page row. The page itself is a child fragment of
        // settings.
        LiveTest.info(home).findViewById(R.id.image_setting).performClick();
        Host.idle(100);
        Fragment options = home.getSupportFragmentManager().findFragmentByTag("fragment_option");
        LiveTest.clickRow(options.getView().findViewById(R.id.option_list), 0);
        Host.idle(200);
        Fragment settings = home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        LiveTest.clickRow(settings.getView().findViewById(R.id.setting_list), page);
        Host.idle(200);
        return settings.getChildFragmentManager().findFragmentById(R.id.frame_layout);
    }

    static void ftpLogin(String user, String password) {
        // The login form is whatever dialog was shown last, so this is called only while the FTP
        // login dialog is on top.
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.edit_user)).setText(user);
        ((EditText) login.findViewById(R.id.edit_pass)).setText(password);
        login.findViewById(R.id.btnOk).performClick();
    }

    @Test
    public void ftpStorageTakesTheAccountAndRecordingsGoToTheServerAndPlayFromIt() throws Exception {
        HomeActivity home = LiveTest.live();
        // Page 4 is storage. Row 1 of its list opens the FTP login, which is titled cloud_login.
        Fragment storage = settingsPage(home, 4);
        LiveTest.clickRow(storage.getView().findViewById(R.id.auto_list), 1);
        assertEquals(app().getString(R.string.cloud_login), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_dns)).getText().toString());
        // Empty fields are rejected on the device, user first and then password, so those toasts
        // are shown at once.
        ftpLogin("", "");
        assertEquals(app().getString(R.string.enter_user), ShadowToast.getTextOfLatestToast());
        ftpLogin(StandIns.FTP_USER, "");
        assertEquals(app().getString(R.string.enter_pass), ShadowToast.getTextOfLatestToast());
        // The server's answers come from off the main thread.
        ftpLogin(StandIns.FTP_USER, "wrong");
        Host.idleUntil(() -> "Your FTP information is incorrect!!!".equals(ShadowToast.getTextOfLatestToast()), 10000);
        ftpLogin(StandIns.FTP_USER, StandIns.FTP_PASSWORD);
        Host.idleUntil(() -> "Cloud Login Success!!!".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // Only after a successful login is storage option 1 saved.
        assertEquals(1, new SharedPreferenceHelper(app()).getSharedPreferenceStorageOption());

        home.onBackPressed();
        Host.idle(500);
        // Item 0 of the record option starts recording as the record key does, at first into the
        // local folder.
        LiveTest.info(home).findViewById(R.id.image_record).performClick();
        Host.idle(100);
        LiveTest.clickRow(LiveTest.frontView(home).findViewById(R.id.option_list), 0);
        Host.idleUntil(() -> recordings().listFiles() != null && recordings().listFiles().length == 1 && recordings().listFiles()[0].length() > 0, 10000);
        // Stopping uploads the file to the server under FTP_ROOT in "demo/" and removes the local
        // copy, so the local folder ends empty.
        LiveTest.press(home, KeyEvent.KEYCODE_MEDIA_RECORD);
        Host.idleUntil(() -> saved().size() == 1, 10000);
        File uploaded = new File(StandIns.FTP_ROOT, "demo/" + saved().get(0).getName() + ".ts");
        assertTrue(uploaded.length() > 0);
        assertEquals(0, recordings().listFiles().length);

        // The recordings list of the record screen.
        RecyclerView days = recordScreen(home, 0).getView().findViewById(R.id.record_recycler);
        Host.idleUntil(() -> days.getAdapter().getItemCount() == 1, 10000);
        LiveTest.clickRow(days, 0);
        RecyclerView list = days.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.record_list);
        Host.idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null, 5000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_play).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(LivePlayerActivity.class.getName(), intent.getComponent().getClassName());
        LivePlayerActivity player = Robolectric.buildActivity(LivePlayerActivity.class, intent).setup().get();
        assertEquals("/recordings/demo/" + saved().get(0).getName() + ".ts", CatchupTest.playing(player));

        // Deleting it from the list deletes it on the server.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_delete).performClick();
        Host.idleUntil(() -> !uploaded.exists(), 10000);
    }

    /**
     * A pane of the record screen, which the record option's second item opens.
     */
    static Fragment recordScreen(HomeActivity home, int menu) {
        // The record screen is opened only when frame_layout does not already hold it, so repeated
        // calls switch panes without opening it again.
        if (!(home.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof RecordFragment)) {
            LiveTest.info(home).findViewById(R.id.image_record).performClick();
            Host.idle(100);
            LiveTest.clickRow(LiveTest.frontView(home).findViewById(R.id.option_list), 1);
            Host.idle(300);
        }
        Fragment record = home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        LiveTest.clickRow(record.getView().findViewById(R.id.record_menu_list), menu);
        Host.idle(300);
        return record.getChildFragmentManager().findFragmentById(R.id.frame_layout);
    }

    static void setTime(View manual, int button, int picker, Calendar time) {
        // Each time picker is reached through its button, then set to the calendar's 24-hour hour
        // and minute.
        manual.findViewById(button).performClick();
        TimePicker timePicker = manual.findViewById(picker);
        timePicker.setHour(time.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(time.get(Calendar.MINUTE));
    }

    static String add(View manual) {
        manual.findViewById(R.id.btn_add).performClick();
        // The form answers each add with a toast, so the latest toast's text is the outcome of the
        // add.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void scheduledRecordingsAreCheckedSavedAndRecordedWhenTheirAlarmFires() throws Exception {
        HomeActivity home = LiveTest.live();
        View manual = recordScreen(home, 2).getView();
        // Right from the menu goes to the form's first button.
        home.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getView().findViewById(R.id.record_menu_list).requestFocus();
        // Focus starts on the record menu and moves right into the form's first button.
        LiveTest.press(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(manual.findViewById(R.id.btn_category).hasFocus());
        // An empty form is rejected on the channel first.
        assertEquals("Please select the channel", add(manual));

        // The category button fills the shared channel_list with categories, and the channel
        // button fills it with that category's channels. Category 4, row 1 is Goal TV.
        manual.findViewById(R.id.btn_category).performClick();
        LiveTest.clickRow(manual.findViewById(R.id.channel_list), 4);
        manual.findViewById(R.id.btn_channel).performClick();
        LiveTest.clickRow(manual.findViewById(R.id.channel_list), 1);
        assertEquals("Goal TV", ((TextView) manual.findViewById(R.id.btn_channel)).getText().toString());

        Calendar start = Calendar.getInstance();
        start.add(Calendar.MINUTE, 2);
        // Every later time in this test is at most nine minutes after start. For example, now
        // 23:45 gives a start of 23:47; the minute 47 is above 40, so 25 minutes are added for a
        // start of 00:12 the next day, and all the schedules fall on the one date picked below.
        if (start.get(Calendar.HOUR_OF_DAY) == 23 && start.get(Calendar.MINUTE) > 40) start.add(Calendar.MINUTE, 25);
        manual.findViewById(R.id.btn_date).performClick();
        ((DatePicker) manual.findViewById(R.id.date_picker)).updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        // A date alone fails on the start time, an end equal to the start fails on the end time,
        // and an end one minute later is accepted.
        assertEquals("Please select correct start time", add(manual));
        setTime(manual, R.id.btn_start, R.id.start_time_picker, start);
        setTime(manual, R.id.btn_end, R.id.end_time_picker, start);
        assertEquals("Please select correct end time", add(manual));
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.MINUTE, 1);
        setTime(manual, R.id.btn_end, R.id.end_time_picker, end);
        assertEquals("Record Schedule Added", add(manual));

        // A second one, later the same day on another channel.
        Calendar later = (Calendar) end.clone();
        later.add(Calendar.MINUTE, 2);
        Calendar laterEnd = (Calendar) later.clone();
        laterEnd.add(Calendar.MINUTE, 1);
        // The list still shows Goal TV's category, so row 0 is another channel. The saved list
        // keeps the order of adding, so entry 0 is the Goal TV schedule with stream path 202.ts.
        LiveTest.clickRow(manual.findViewById(R.id.channel_list), 0);
        setTime(manual, R.id.btn_start, R.id.start_time_picker, later);
        setTime(manual, R.id.btn_end, R.id.end_time_picker, laterEnd);
        assertEquals("Record Schedule Added", add(manual));
        assertEquals(2, saved().size());
        assertTrue(saved().get(0).getUrl().endsWith("/live/demo/demo123/202.ts"));

        // The first alarm, a minute before its start: the receiver starts the service, which
        // records that channel until the schedule's end.
        start.add(Calendar.MINUTE, -1);
        Host.fireAlarms(app(), start.getTimeInMillis() + 1000);
        Host.startServices(app());
        // The service has started recording once the portal sees a request for 202.ts.
        Host.idleUntil(() -> StandIns.portal().requests().contains("/live/demo/demo123/202.ts"), 10000);
        Host.idle(500);
        // A minute in, the recording runs until the schedule's end, so no file by the .ts name
        // exists yet. After the clock is moved to the end, the finished file appears and is
        // non-empty.
        File file = new File(recordings(), saved().get(0).getName() + ".ts");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Host.idle(500);
        assertFalse(file.exists());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(end.getTimeInMillis() - System.currentTimeMillis()));
        Host.idleUntil(file::exists, 10000);
        assertTrue(file.length() > 0);

        // A third schedule; deleting the second and adding a fourth leaves the third's alarm and
        // the fourth's.
        Calendar third = (Calendar) laterEnd.clone();
        third.add(Calendar.MINUTE, 2);
        // The third schedule starts two minutes after the second ends. All schedules fall on one
        // day, so the schedules pane has a single day row.
        assertEquals("Record Schedule Added", schedule(home, third));
        RecyclerView days = recordScreen(home, 1).getView().findViewById(R.id.record_recycler);
        Host.idleUntil(() -> days.getAdapter().getItemCount() == 1, 10000);
        // Row 1 is the second schedule. Deleting it drops the saved list from three entries to
        // two.
        deleteSchedule(days, 1);
        assertEquals(2, saved().size());
        third.add(Calendar.MINUTE, 2);
        assertEquals("Record Schedule Added", schedule(home, third));
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // Of four schedules, the first has fired and the second was deleted, so only the third's
        // and the fourth's alarms remain.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

        // Deleting every schedule empties the list and cancels the alarms.
        RecyclerView left = recordScreen(home, 1).getView().findViewById(R.id.record_recycler);
        Host.idleUntil(() -> left.getAdapter().getItemCount() == 1, 10000);
        // Deleting from the last row at most three times clears every schedule left and cancels
        // their alarms.
        for (int i = 0; i < 3 && left.getAdapter().getItemCount() > 0; i++) deleteSchedule(left, -1);
        assertEquals(0, left.getAdapter().getItemCount());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void theManualFormTakesAnEmptyCategoryAndAPresetTime() throws Exception {
        HomeActivity home = LiveTest.live();
        View manual = recordScreen(home, 2).getView();
        // The menu marks its selected tab.
        RecyclerView menu = home.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getView().findViewById(R.id.record_menu_list);
        // Opening pane 2 marks only its menu row as selected.
        assertTrue(menu.findViewHolderForAdapterPosition(2).itemView.isSelected());
        assertFalse(menu.findViewHolderForAdapterPosition(0).itemView.isSelected());

        // Favorites has no channel yet, so none is chosen.
        manual.findViewById(R.id.btn_category).performClick();
        // Category 1 is Favorites, which has no channels, so the channel button chooses nothing
        // and add still fails on the channel.
        LiveTest.clickRow(manual.findViewById(R.id.channel_list), 1);
        manual.findViewById(R.id.btn_channel).performClick();
        Host.idle(100);
        assertEquals("Please select the channel", add(manual));

        // Tomorrow from midnight to the end picker's time, taken as it is shown.
        manual.findViewById(R.id.btn_category).performClick();
        LiveTest.clickRow(manual.findViewById(R.id.channel_list), 4);
        manual.findViewById(R.id.btn_channel).performClick();
        LiveTest.clickRow(manual.findViewById(R.id.channel_list), 1);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        manual.findViewById(R.id.btn_date).performClick();
        ((DatePicker) manual.findViewById(R.id.date_picker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        setTime(manual, R.id.btn_start, R.id.start_time_picker, day);
        // Only the start is set, to midnight tomorrow. Clicking the end button without setting it
        // takes the end picker's time as shown, and the schedule is accepted.
        manual.findViewById(R.id.btn_end).performClick();
        assertEquals("Record Schedule Added", add(manual));
    }

    /**
     * Adds a one-minute schedule of Goal TV from this time on the manual page.
     */
    static String schedule(HomeActivity home, Calendar start) {
        // This fills the form the same way the scheduling test does: category 4, row 1 (Goal TV),
        // the start's date and times, and an end one minute after the start.
        View manual = recordScreen(home, 2).getView();
        manual.findViewById(R.id.btn_category).performClick();
        LiveTest.clickRow(manual.findViewById(R.id.channel_list), 4);
        manual.findViewById(R.id.btn_channel).performClick();
        LiveTest.clickRow(manual.findViewById(R.id.channel_list), 1);
        manual.findViewById(R.id.btn_date).performClick();
        ((DatePicker) manual.findViewById(R.id.date_picker)).updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        setTime(manual, R.id.btn_start, R.id.start_time_picker, start);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.MINUTE, 1);
        setTime(manual, R.id.btn_end, R.id.end_time_picker, end);
        return add(manual);
    }

    /**
     * Deletes the schedule at this row of the first day in the schedules list; -1 is the last.
     */
    static void deleteSchedule(RecyclerView days, int row) {
        // Only the first day row is opened. Row -1 resolves to its last schedule, for example
        // index 2 when there are three.
        LiveTest.clickRow(days, 0);
        RecyclerView list = days.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.record_list);
        int at = row < 0 ? list.getAdapter().getItemCount() - 1 : row;
        // The row is scrolled to before it is looked up, so that its holder gets bound.
        list.scrollToPosition(at);
        Host.idleUntil(() -> list.findViewHolderForAdapterPosition(at) != null, 5000);
        list.findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.btn_delete).performClick();
        Host.idle(300);
    }
}
