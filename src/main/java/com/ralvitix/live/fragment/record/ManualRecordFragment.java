/*
 * Lets the user schedule a recording of a live channel by picking a category, a channel, a date,
 * and start and end times, then saves the schedule and sets an alarm for it. Each of the six
 * buttons opens one panel: the shared grid (showing categories or channels), the date picker, or
 * one of two time pickers. Each button also records its id in focus, so key handling can return to
 * it. Picker listeners keep the start and end hour and minute in fields and mirror them on the
 * button labels. On Add, the fields and date picker are checked, and the EPG event at the start
 * time is looked up. The schedule is then appended to the list loaded from shared preferences and
 * written back, and an AlarmManager broadcast to MyReceiver is set, keyed by the schedule's
 * request id.
 */
package com.ralvitix.live.fragment.record;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvitix.live.R;
import com.ralvitix.live.adapter.ManualCategoryRecyclerAdapter;
import com.ralvitix.live.adapter.ManualChannelRecyclerAdapter;
import com.ralvitix.live.apps.Constants;
import com.ralvitix.live.apps.FatCatTVApp;
import com.ralvitix.live.apps.GetRealmModels;
import com.ralvitix.live.apps.LiveVerticalGridView;
import com.ralvitix.live.fragment.MyFragment;
import com.ralvitix.live.helper.SharedPreferenceHelper;
import com.ralvitix.live.models.CategoryModel;
import com.ralvitix.live.models.EPGEvent;
import com.ralvitix.live.models.LiveChannelWithEpgModel;
import com.ralvitix.live.models.RecordingModel;
import com.ralvitix.live.services.MyReceiver;
import com.ralvitix.live.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class ManualRecordFragment extends MyFragment implements View.OnClickListener
{
    Button btn_category, btn_channel, btn_date, btn_start, btn_end, btn_add;
    LiveVerticalGridView liveVerticalGridView;
    DatePicker datePicker;
    TimePicker startTimePicker, endTimePicker;
    /**
     * Hours and minutes in 24-hour form; they stay 0 until a picker changes or its button is
     * clicked, and Add reads these fields rather than the start and end pickers.
     */
    int start_hour, start_min;
    int end_hour, end_min;
    CategoryModel selectedCategory;
    LiveChannelWithEpgModel selectedChannel = null;
    RecordingModel currentRecording = new RecordingModel();
    /**
     * focus holds the id of the last clicked button and starts at the category button; myOnKeyDown
     * moves focus back to that button.
     */
    int category_pos, channel_pos, focus = R.id.btn_category;

    /**
     * channelWithEpgModels holds every channel of the selected category; the adapter only receives
     * pages of it, each filled with EPG events as it is cut out.
     */
    List<LiveChannelWithEpgModel> channelWithEpgModels;
    List<CategoryModel> categoryModelList;

    ManualCategoryRecyclerAdapter categoryRecyclerAdapter;
    ManualChannelRecyclerAdapter channelRecyclerAdapter;
    SharedPreferenceHelper sharedPreferenceHelper;
    /**
     * dateFormat parses the padded pieces of a schedule into a Date for the checks on Add; format
     * only renders the date button label.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Loaded once in onCreateView; Add appends to this list and writes the whole list back, and
     * new request ids are derived from it.
     */
    private List<RecordingModel> recordingModels;

    /**
     * Rebuilt by getLiveStreamUrl each time a channel is picked, and copied into the schedule on
     * Add.
     */
    String content_url = "";
    String cmd = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_record_manual, container, false);

        // initView must run first, since the listeners and the adapter set up below use the views
        // it looks up.
        initView(view);

        // The helper must exist before setCategoryAdapter, which reads the hidden-category
        // preference through it.
        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());

        recordingModels = sharedPreferenceHelper.getSharedPreferenceRecordedModels();

        // The category list is shown at start, matching the initial value of focus.
        setCategoryAdapter();

        // Zero-pads both parts of the label, e.g. 9 and 5 give "09:05", while 14 and 30 give
        // "14:30".
        startTimePicker.setOnTimeChangedListener((timeView, hourOfDay, minute) -> {
            start_hour = hourOfDay;
            start_min = minute;
            if (hourOfDay < 10)
            {
                if (minute < 10)
                {
                    btn_start.setText("0" + hourOfDay + ":0" + minute);
                }
                else
                {
                    btn_start.setText("0" + hourOfDay + ":" + minute);
                }
            }
            else
            {
                if (minute < 10)
                {
                    btn_start.setText(hourOfDay + ":0" + minute);
                }
                else
                {
                    btn_start.setText(hourOfDay + ":" + minute);
                }
            }

        });

        // DatePicker months are 0-based, as GregorianCalendar expects, so the label shows the
        // picked date as yyyy-MM-dd, e.g. month 2 renders as 03.
        datePicker.setOnDateChangedListener((dateView, year, month, dayOfMonth) -> btn_date.setText(format.format(new GregorianCalendar(year, month, dayOfMonth).getTime())));

        // Same as the start listener, for the end fields and label.
        endTimePicker.setOnTimeChangedListener((endTimeView, hourOfDay, minute) -> {
            end_hour = hourOfDay;
            end_min = minute;
            if (hourOfDay < 10)
            {
                if (minute < 10)
                {
                    btn_end.setText("0" + hourOfDay + ":0" + minute);
                }
                else
                {
                    btn_end.setText("0" + hourOfDay + ":" + minute);
                }
            }
            else
            {
                if (minute < 10)
                {
                    btn_end.setText(hourOfDay + ":0" + minute);
                }
                else
                {
                    btn_end.setText(hourOfDay + ":" + minute);
                }
            }
        });

        return view;
    }

    private void initView(View view)
    {
        btn_category = view.findViewById(R.id.btn_category);
        btn_channel = view.findViewById(R.id.btn_channel);
        btn_date = view.findViewById(R.id.btn_date);
        btn_start = view.findViewById(R.id.btn_start);
        btn_end = view.findViewById(R.id.btn_end);
        btn_add = view.findViewById(R.id.btn_add);

        // Every button routes to onClick, which switches on the view id.
        btn_category.setOnClickListener(this);
        btn_channel.setOnClickListener(this);
        btn_date.setOnClickListener(this);
        btn_start.setOnClickListener(this);
        btn_end.setOnClickListener(this);
        btn_add.setOnClickListener(this);

        liveVerticalGridView = view.findViewById(R.id.channel_list);

        datePicker = view.findViewById(R.id.date_picker);
        startTimePicker = view.findViewById(R.id.start_time_picker);
        endTimePicker = view.findViewById(R.id.end_time_picker);
    }

    @Override
    public void onClick(View v)
    {
        // Recorded before the switch so myOnKeyDown can return focus to this button after the user
        // moves into the panel it opened.
        focus = v.getId();
        switch (v.getId())
        {
            // Rebuilds the category adapter on each click, which also resets the grid's selection
            // to row 0.
            case R.id.btn_category:
                liveVerticalGridView.setVisibility(View.VISIBLE);
                datePicker.setVisibility(View.GONE);
                startTimePicker.setVisibility(View.GONE);
                endTimePicker.setVisibility(View.GONE);
                setCategoryAdapter();
                break;
            // The channel list depends on selectedCategory, which falls back to the first category
            // in setChannelAdapter.
            case R.id.btn_channel:
                liveVerticalGridView.setVisibility(View.VISIBLE);
                datePicker.setVisibility(View.GONE);
                startTimePicker.setVisibility(View.GONE);
                endTimePicker.setVisibility(View.GONE);

                setChannelAdapter();
                break;
            case R.id.btn_date:
                datePicker.setVisibility(View.VISIBLE);
                // Fills the label right away from the picker's current date, since the change
                // listener only fires on a change.
                btn_date.setText(format.format(new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth()).getTime()));
                startTimePicker.setVisibility(View.GONE);
                endTimePicker.setVisibility(View.GONE);
                liveVerticalGridView.setVisibility(View.GONE);
                break;
            case R.id.btn_start:
                // The picker's preset counts as picked until it is changed.
                start_hour = startTimePicker.getHour();
                start_min = startTimePicker.getMinute();
                datePicker.setVisibility(View.GONE);
                startTimePicker.setVisibility(View.VISIBLE);
                endTimePicker.setVisibility(View.GONE);
                liveVerticalGridView.setVisibility(View.GONE);
                break;
            case  R.id.btn_end:
                // As for the start time, the end picker's preset counts as picked.
                end_hour = endTimePicker.getHour();
                end_min = endTimePicker.getMinute();
                datePicker.setVisibility(View.GONE);
                startTimePicker.setVisibility(View.GONE);
                endTimePicker.setVisibility(View.VISIBLE);
                liveVerticalGridView.setVisibility(View.GONE);
                break;
            case R.id.btn_add:
                // A fresh model each time, so the instance already added to recordingModels is not
                // altered by a later Add.
                currentRecording = new RecordingModel();

                // Date and times are stored as zero-padded strings; the DatePicker month is
                // 0-based, so 2 is stored as "03".
                currentRecording.setStart_Year(datePicker.getYear()+"");
                if ((datePicker.getMonth()+1) < 10)
                {
                    currentRecording.setStart_Month("0" + (datePicker.getMonth()+1));
                }
                else
                {
                    currentRecording.setStart_Month(String.valueOf(datePicker.getMonth() + 1));
                }

                if (datePicker.getDayOfMonth() < 10)
                {
                    currentRecording.setStart_dayOfMonth("0" + datePicker.getDayOfMonth());
                }
                else
                {
                    currentRecording.setStart_dayOfMonth(String.valueOf(datePicker.getDayOfMonth()));
                }

                if (start_hour < 10)
                {
                    currentRecording.setStart_hourOfDay("0" + start_hour);
                }
                else
                {
                    currentRecording.setStart_hourOfDay(String.valueOf(start_hour));
                }

                if (start_min < 10)
                {
                    currentRecording.setStart_minute("0" + start_min);
                }
                else
                {
                    currentRecording.setStart_minute(String.valueOf(start_min));
                }

                if (end_hour < 10)
                {
                    currentRecording.setEnd_hourOfDay("0" + end_hour);
                }
                else
                {
                    currentRecording.setEnd_hourOfDay(String.valueOf(end_hour));
                }

                if (end_min < 10)
                {
                    currentRecording.setEnd_minute("0" + end_min);
                }
                else
                {
                    currentRecording.setEnd_minute(String.valueOf(end_min));
                }

                // Checked after the strings are set but before anything is saved, so a missing
                // channel leaves the list and alarms untouched.
                if(selectedChannel == null)
                {
                    Toast.makeText(getContext(), "Please select the channel", Toast.LENGTH_SHORT).show();
                    return;
                }
                // If parsing fails, start_date keeps this value of now, which is not after the
                // later new Date(), so the start check rejects it.
                Date start_date = new Date();
                Date end_date = new Date();
                try {
                    start_date = dateFormat.parse(currentRecording.getStart_Year() +"/"+ currentRecording.getStart_Month() + "/"+ currentRecording.getStart_dayOfMonth() +" "+ currentRecording.getStart_hourOfDay()+":"+currentRecording.getStart_minute());
                } catch (Exception e) { }

                // The start must be strictly later than now. If the start picker was never
                // opened, start_hour and start_min are still 0, so the start is 00:00 on the
                // picked date.
                if(!start_date.after(new Date()))
                {
                    Toast.makeText(getContext(), "Please select correct start time", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The end uses the start's date, so an end past midnight lands on the same day:
                // start 23:30 and end 00:30 give an end before the start, which the check below
                // rejects. A failed parse leaves end_date at the time built above, earlier than
                // any accepted start, so it is rejected too.
                try {
                    end_date = dateFormat.parse(currentRecording.getStart_Year() +"/"+ currentRecording.getStart_Month() + "/"+ currentRecording.getStart_dayOfMonth() +" "+ currentRecording.getEnd_hourOfDay()+":"+currentRecording.getEnd_minute());
                } catch (Exception e) { }

                if(!end_date.after(start_date))
                {
                    Toast.makeText(getContext(), "Please select correct end time", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Finds the EPG event covering the start time in the channel's list; -1 is taken
                // as no match and gets the no-information text for both title and description.
                int pos = Utils.findSelectedEvent(selectedChannel.getEpg_list(), start_date.getTime());
                if (pos == -1)
                {
                    currentRecording.setProgram(getString(R.string.no_information));
                    currentRecording.setDescription(getString(R.string.no_information));
                }
                else
                {
                    currentRecording.setProgram(selectedChannel.getEpg_list().get(pos).getProgramme_title());
                    currentRecording.setDescription(selectedChannel.getEpg_list().get(pos).getProgramme_desc());
                }

                // The id is one past the highest saved id, so no saved schedule holds it. The
                // same number is the alarm's PendingIntent request code.
                int request_id = 0;
                for (RecordingModel model : recordingModels) request_id = Math.max(request_id, model.getRequest_id() + 1);
                currentRecording.setRequest_id(request_id);
                // content_url is whatever getLiveStreamUrl last built for the picked channel.
                currentRecording.setUrl(content_url);
                currentRecording.setCmd(cmd);
                currentRecording.setChannel_name(selectedChannel.getLiveTVModel().getName());
                currentRecording.setChannel_image(selectedChannel.getLiveTVModel().getStream_icon());
                // Saved before the alarm is set, with the whole list written back to shared
                // preferences.
                recordingModels.add(currentRecording);
                sharedPreferenceHelper.setSharedPreferenceRecordedModels(recordingModels);

                Toast.makeText(getContext(), "Record Schedule Added", Toast.LENGTH_SHORT).show();

                // Passes the 0-based picker month, which Calendar.MONTH also uses.
                setAlarm(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), start_hour, start_min, currentRecording.getRequest_id());

                // Only the labels go back to the prompt; selectedCategory, selectedChannel and the
                // time fields keep their values, so a later Add reuses them unless they are
                // changed.
                btn_category.setText(getString(R.string.select));
                btn_channel.setText(getString(R.string.select));
                btn_date.setText(getString(R.string.select));
                btn_start.setText(getString(R.string.select));
                btn_end.setText(getString(R.string.select));
            default:
                break;
        }
    }

    private void setAlarm(int year, int month, int dayOfMonth, int hourOfDay, int min, int request_id)
    {
        // Starts from the current instant and overwrites its fields; milliseconds are left as they
        // were.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DATE, dayOfMonth);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        // Sets the trigger one minute before the start; the default lenient Calendar rolls minute
        // -1 into the previous hour, so a 10:00 start triggers at 09:59.
        calendar.set(Calendar.MINUTE, min-1);
        calendar.set(Calendar.SECOND, 0);

        Intent alarmIntent = new Intent(getContext(), MyReceiver.class);
        // The extras carry the trigger hour and minute read back after that roll-over, e.g. "9"
        // and "59", not the start time.
        alarmIntent.putExtra("HOUR_OF_DAY", String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));
        alarmIntent.putExtra("MINUTE", String.valueOf(calendar.get(Calendar.MINUTE)));
        alarmIntent.putExtra("message", "It’s time for your ab workout!");
        // The request code is the schedule's request id, so each schedule gets its own
        // PendingIntent instead of replacing another's.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), request_id, alarmIntent, 0);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 0L, pendingIntent);
    }

    private void setCategoryAdapter()
    {
        // Runs the live filter with the stored hidden-category setting, then shows
        // FatCatTVApp.live_categories_filter in the grid.
        Constants.getLiveFilter(sharedPreferenceHelper.getSharedPreferenceInvisibleLiveCategory());
        categoryModelList = FatCatTVApp.live_categories_filter;
        // A click only records the category and renames the button; the channel list is reloaded
        // when the channel button is next clicked.
        categoryRecyclerAdapter = new ManualCategoryRecyclerAdapter(getContext(), categoryModelList,
                (categoryModel, position, is_clicked) ->
                {
                    if (is_clicked)
                    {
                        category_pos = position;
                        selectedCategory = categoryModel;
                        btn_category.setText(categoryModel.getName());
                    }
                    return null;
                });

        liveVerticalGridView.setAdapter(categoryRecyclerAdapter);

        liveVerticalGridView.setSelectedPosition(0);
        liveVerticalGridView.setNumColumns(1);
        liveVerticalGridView.setPreserveFocusAfterLayout(true);

        // A one-element array so the anonymous listener can replace the row it last marked; a
        // fresh holder is made each time the adapter is set.
        View[] previousSelectedView = {null};
        liveVerticalGridView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener()
        {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition)
            {
                super.onChildViewHolderSelected(parent, child, position, subposition);

                // Clears the selected state of the previous row before marking the new one, so at
                // most one row looks selected.
                if (previousSelectedView[0] != null)
                {
                    previousSelectedView[0].setSelected(false);
                }

                if (child != null)
                {
                    previousSelectedView[0] = child.itemView;
                    previousSelectedView[0].setSelected(true);
                }
            }
        });
    }

    private void setChannelAdapter()
    {
        // Without a category choice, the first category's channels are shown.
        if (selectedCategory == null)
        {
            selectedCategory = categoryModelList.get(0);
        }

        // Loads the whole category with an empty third argument; only page 0 is passed to the
        // adapter below.
        channelWithEpgModels = GetRealmModels.getLiveChannelByCategory(getContext(), selectedCategory.getId(), "");

        channelRecyclerAdapter = new ManualChannelRecyclerAdapter(getContext(), getLiveChannelSubList(channelWithEpgModels, 0), liveVerticalGridView,
                new Function3<LiveChannelWithEpgModel, Integer, Boolean, Unit>()
                {
                    @Override
                    public Unit invoke(LiveChannelWithEpgModel liveChannelWithEpgModel, Integer position, Boolean is_clicked)
                    {
                        // On a click the category label is set too, since the fallback above can
                        // choose a category the user never clicked.
                        if (is_clicked)
                        {
                            btn_category.setText(selectedCategory.getName());
                            selectedChannel = liveChannelWithEpgModel;

                            getLiveStreamUrl(selectedChannel.getLiveTVModel().getStream_id(), selectedChannel.getLiveTVModel().getCmd());
                            channel_pos = position;
                            btn_channel.setText(selectedChannel.getLiveTVModel().getName());
                        }
                        return null;
                    }
                });

        // Each load-more request cuts the next page's slice, fills its EPG events and hands it to
        // the adapter, after which setLoaded marks loading done.
        channelRecyclerAdapter.setOnLoadMoreListener((current_page) -> {
            channelRecyclerAdapter.setChannelData(getLiveChannelSubList(channelWithEpgModels, current_page), true);
            channelRecyclerAdapter.setLoaded();
        });

        liveVerticalGridView.setAdapter(channelRecyclerAdapter);

        liveVerticalGridView.setSelectedPosition(0);
        liveVerticalGridView.setNumColumns(1);
        liveVerticalGridView.setPreserveFocusAfterLayout(true);

        // Same one-row selection tracking as in setCategoryAdapter, with its own holder.
        View[] previousSelectedView = {null};
        liveVerticalGridView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener()
        {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition)
            {
                super.onChildViewHolderSelected(parent, child, position, subposition);

                if (previousSelectedView[0] != null)
                {
                    previousSelectedView[0].setSelected(false);
                }

                if (child != null)
                {
                    previousSelectedView[0] = child.itemView;
                    previousSelectedView[0].setSelected(true);
                }
            }
        });

        // Picks the first channel as soon as the list is shown when none is chosen yet, so Add
        // works without a click. Element 0 already has its EPG list, because page 0 was loaded
        // above. An empty category leaves the choice as it is.
        if (selectedChannel == null && channelWithEpgModels.size() > 0)
        {
            selectedChannel = channelWithEpgModels.get(0);
            getLiveStreamUrl(selectedChannel.getLiveTVModel().getStream_id(), selectedChannel.getLiveTVModel().getCmd());
        }
    }

    /**
     * Cuts page page_no out of channels; if Constants.LOAD_MORE were 20 and there were 45
     * channels, page 0 gives indices 0 to 19, page 2 gives 40 to 44, and page 3 gives an empty
     * list.
     */
    private List<LiveChannelWithEpgModel> getLiveChannelSubList(List<LiveChannelWithEpgModel> channels, int page_no)
    {
        if (channels.size() <= (Constants.LOAD_MORE * page_no))
            return new ArrayList<>();
        else {
            if (channels.size() <= (Constants.LOAD_MORE * (page_no + 1)))
                return setEpgEvents(channels.subList(page_no * Constants.LOAD_MORE, channels.size()));
            else
                return setEpgEvents(channels.subList(page_no * Constants.LOAD_MORE, (page_no + 1) * Constants.LOAD_MORE));
        }
    }

    /**
     * Fills each channel's EPG list in place and returns the same list; since subList is a view
     * over the full list, the models in channelWithEpgModels get the events too.
     */
    private List<LiveChannelWithEpgModel> setEpgEvents(List<LiveChannelWithEpgModel> channels)
    {
        for (int i = 0; i < channels.size(); i++)
        {
            List<EPGEvent> epgEvents = GetRealmModels.getEpgEvents(getContext(), channels.get(i).getLiveTVModel());
            channels.get(i).setEpg_list(epgEvents);
        }
        return channels;
    }

    private void getLiveStreamUrl(int stream_id, String cmd)
    {
        // The address is the host URL, then /live/, the username, the password and the stream id
        // with a .ts ending.
        content_url = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/live/"
                + sharedPreferenceHelper.getSharedPreferenceUsername() + "/"
                + sharedPreferenceHelper.getSharedPreferencePassword() + "/"
                + stream_id + ".ts";
    }

    @Override
    public boolean myOnKeyDown(KeyEvent keyEvent)
    {
        // Acts only on key release, so each press is handled once.
        if (keyEvent.getAction() == KeyEvent.ACTION_UP)
        {
            int keyCode = keyEvent.getKeyCode();

            if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_DPAD_LEFT))
            {
                // Only when focus is inside an opened panel rather than on any of the six buttons
                // does Back or Left move it to the button last clicked and consume the key;
                // otherwise false lets other handling run.
                if((!btn_category.hasFocus())&&(!btn_channel.hasFocus())&&(!btn_date.hasFocus())&&
                        (!btn_start.hasFocus())&&(!btn_end.hasFocus())&&(!btn_add.hasFocus()))
                {

                    switch (focus)
                    {
                        case R.id.btn_category:
                            btn_category.requestFocus();
                            break;
                        case R.id.btn_channel:
                            btn_channel.requestFocus();
                            break;
                        case R.id.btn_date:
                            btn_date.requestFocus();
                            break;
                        case R.id.btn_start:
                            btn_start.requestFocus();
                            break;
                        case R.id.btn_end:
                            btn_end.requestFocus();
                            break;
                        case R.id.btn_add:
                            btn_add.requestFocus();
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean setMyFirstFocus(boolean forceFocus)
    {
        // Focus moves to the category button only when forced; the result is true either way.
        if(forceFocus)
        {
            btn_category.requestFocus();
        }
        return true;
    }
}
