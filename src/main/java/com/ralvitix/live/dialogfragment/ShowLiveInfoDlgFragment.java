/*
 * Shows a full-screen overlay on live TV with the current channel's number, name and logo, its
 * now/next guide entries and a row of six action buttons. The channel list and start index come in
 * through newInstance. Up/down keys move channel_pos through the list with wraparound and redraw
 * the name and logo at once. The actual switch and the guide refresh wait on a 500 ms handler
 * tick, and each new press restarts it. Clicks, digit, guide and unknown keys go to
 * SetClickListener, focus and navigation pings go to FocusListener, and the delayed switch goes to
 * ChannelPlayListener, all called without null checks.
 */
package com.ralvitix.live.dialogfragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.ralvitix.live.R;
import com.ralvitix.live.helper.SharedPreferenceHelper;
import com.ralvitix.live.models.EPGEvent;
import com.ralvitix.live.models.LiveChannelWithEpgModel;
import com.ralvitix.live.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Handles focus and click events for all six action buttons itself, routing each by view id in
 * onFocusChange and onClick.
 */
public class ShowLiveInfoDlgFragment extends DialogFragment implements View.OnFocusChangeListener, View.OnClickListener {
    ConstraintLayout channel_info;
    ConstraintLayout button_lay;
    ImageButton image_epg, image_fav, image_multi, image_recording, image_setting, image_sub;
    TextView txt_name, txt_epg, txt_fav, txt_multi, txt_recording, txt_setting, txt_sub;
    SeekBar seekBar;
    ImageView channel_image;
    TextView txt_program, txt_program_time, txt_program_duration, txt_program_description, txt_next_program, txt_next_time;
    LinearLayout ly_multi;
    /**
     * All three host callbacks must be set through their setters before the dialog takes input,
     * because every handler calls them directly.
     */
    SetClickListener setClickListener;
    FocusListener focusListener;
    ChannelPlayListener channelPlayListener;
    LiveChannelWithEpgModel current_channel;
    EPGEvent current_event;
    /**
     * Index into channels of the channel shown. The key handler keeps it in 0..size-1 by wrapping
     * at both ends, and the delayed switch reads it when it fires, not when the key was pressed.
     */
    int channel_pos = 0;
    /**
     * Index of the airing event in the current channel's guide list, or -1 when Utils.findNowEvent
     * reports none.
     */
    int now_id;
    String next_time, next_program;
    List<LiveChannelWithEpgModel> channels;
    SharedPreferenceHelper sharedPreferenceHelper;

    /**
     * Context handed in by newInstance and used for Utils.findNowEvent, separate from getContext()
     * used for the preference helper.
     */
    Context context;

    /**
     * Countdown for playTicker: set to 1, dropped to 0 on the first run, and the switch happens on
     * the run that sees 0.
     */
    int play_time;
    Runnable playTicker;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * the ticker runs there too.
     */
    Handler handler = new Handler();
    String image_url;
    /**
     * setStyle only takes effect before the dialog is built, which is why it sits in onCreate
     * rather than onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }
    /**
     * Fills the fields directly, so the list must hold at least one channel and channel_pos must
     * be a valid index, or get throws here. Example: a 5-channel list accepts positions 0 to 4.
     */
    public static ShowLiveInfoDlgFragment newInstance(Context context, List<LiveChannelWithEpgModel> current_channels, int channel_pos){
        ShowLiveInfoDlgFragment showLiveInfoDlgFragment = new ShowLiveInfoDlgFragment();
        showLiveInfoDlgFragment.channels = current_channels;
        showLiveInfoDlgFragment.channel_pos = channel_pos;
        showLiveInfoDlgFragment.current_channel = current_channels.get(channel_pos);
        showLiveInfoDlgFragment.context = context;
        return showLiveInfoDlgFragment;
    }


    /**
     * Inflates the layout, wires the buttons, and shows the starting channel and its guide entries
     * right away, without the 500 ms delay used for later changes.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_live_info, container);
        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());

        initView(v);

        image_epg.setOnFocusChangeListener(this);
        image_fav.setOnFocusChangeListener(this);
        image_multi.setOnFocusChangeListener(this);
        image_recording.setOnFocusChangeListener(this);
        image_setting.setOnFocusChangeListener(this);
        image_sub.setOnFocusChangeListener(this);

        image_epg.setOnClickListener(this);
        image_fav.setOnClickListener(this);
        image_multi.setOnClickListener(this);
        image_recording.setOnClickListener(this);
        image_setting.setOnClickListener(this);
        image_sub.setOnClickListener(this);


        // Uses three spaces between number and name, while changeChannelInfo uses one.
        txt_name.setText(current_channel.getLiveTVModel().getNum() + "   " + current_channel.getLiveTVModel().getName());

        image_url = current_channel.getLiveTVModel().getStream_icon();
        // A null or empty icon URL falls back to the bundled logo drawable. The same drawable is
        // also the placeholder while loading and the image on a load error.
        if(image_url != null && !image_url.isEmpty()) {
            Picasso.get().load(image_url).error(R.drawable.logo_mm).placeholder(R.drawable.logo_mm).into(channel_image);
        }
        else {
            Picasso.get().load(R.drawable.logo_mm).error(R.drawable.logo_mm).placeholder(R.drawable.logo_mm).into(channel_image);
        }

        getCurrentEvent();

        // Only ACTION_DOWN events are examined. Key-up events and any key not listed fall through
        // to return false, leaving them to the dialog's default handling.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if(event.getAction() == KeyEvent.ACTION_DOWN){
                switch (keyCode){
                    // An unknown key code is sent to the host as if the favourite button had been
                    // clicked.
                    case KeyEvent.KEYCODE_UNKNOWN:
                        setClickListener.onButtonClick(R.id.image_fav, false);
                        return true;
                    case KeyEvent.KEYCODE_CHANNEL_DOWN:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        focusListener.onFocus();
                        // Moving down from index 0 wraps to the last channel. For example, with 5
                        // channels, position 0 becomes 4.
                        if(channel_pos > 0)
                            channel_pos --;
                        else
                            channel_pos = channels.size() - 1;
                        changeChannelInfo(channel_pos);
                        return true;
                    case KeyEvent.KEYCODE_CHANNEL_UP:
                    case KeyEvent.KEYCODE_DPAD_UP:
                        focusListener.onFocus();
                        // Moving up from the last index wraps to 0. For example, with 5 channels,
                        // position 4 becomes 0.
                        if(channel_pos < channels.size() - 1)
                            channel_pos ++;
                        else channel_pos = 0;
                        changeChannelInfo(channel_pos);

                        return true;
                    // Digit keys pass their KeyEvent key code, not a view id, as button_type, so
                    // the host's onButtonClick receives both kinds of value.
                    case KeyEvent.KEYCODE_0:
                        focusListener.onFocus();
                        setClickListener.onButtonClick(KeyEvent.KEYCODE_0, false);
                        return true;
                    case KeyEvent.KEYCODE_1:
                        focusListener.onFocus();
                        setClickListener.onButtonClick(KeyEvent.KEYCODE_1, false);
                        return true;
                    case KeyEvent.KEYCODE_2:
                        focusListener.onFocus();
                        setClickListener.onButtonClick(KeyEvent.KEYCODE_2, false);
                        return true;
                    case KeyEvent.KEYCODE_3:
                        focusListener.onFocus();
                        setClickListener.onButtonClick(KeyEvent.KEYCODE_3, false);
                        return true;
                    case KeyEvent.KEYCODE_4:
                        focusListener.onFocus();
                        setClickListener.onButtonClick(KeyEvent.KEYCODE_4, false);
                        return true;
                    case KeyEvent.KEYCODE_5:
                        focusListener.onFocus();
                        setClickListener.onButtonClick(KeyEvent.KEYCODE_5, false);
                        return true;
                    case KeyEvent.KEYCODE_6:
                        focusListener.onFocus();
                        setClickListener.onButtonClick(KeyEvent.KEYCODE_6, false);
                        return true;
                    case KeyEvent.KEYCODE_7:
                        focusListener.onFocus();
                        setClickListener.onButtonClick(KeyEvent.KEYCODE_7, false);
                        return true;
                    case KeyEvent.KEYCODE_8:
                        focusListener.onFocus();
                        setClickListener.onButtonClick(KeyEvent.KEYCODE_8, false);
                        return true;
                    case KeyEvent.KEYCODE_9:
                        focusListener.onFocus();
                        setClickListener.onButtonClick(KeyEvent.KEYCODE_9, false);
                        return true;
                    // The guide key is forwarded without the focus ping that the navigation and
                    // digit keys send first.
                    case KeyEvent.KEYCODE_GUIDE:
                        setClickListener.onButtonClick(KeyEvent.KEYCODE_GUIDE, false);
                        return true;
                    case KeyEvent.KEYCODE_MENU:
                    case KeyEvent.KEYCODE_INFO:
                        // dismisses but leaves the key unconsumed
                        dialog.dismiss();
                        break;
                }
            }
            return false;
        });




        return v;
    }

    /**
     * Name and logo update at once, but the guide text still shows the previous channel's entries
     * until the delayed tick calls getCurrentEvent.
     */
    private void changeChannelInfo(int channel_pos) {
        current_channel = channels.get(channel_pos);
        txt_name.setText(current_channel.getLiveTVModel().getNum() + " " + current_channel.getLiveTVModel().getName());
        image_url = current_channel.getLiveTVModel().getStream_icon();

        if(image_url != null && !image_url.isEmpty()) {
            Picasso.get().load(image_url).error(R.drawable.logo_mm).placeholder(R.drawable.logo_mm).into(channel_image);
        }
        else {
            Picasso.get().load(R.drawable.logo_mm).error(R.drawable.logo_mm).placeholder(R.drawable.logo_mm).into(channel_image);
        }
        updateChannelInfo();
    }

    /**
     * Removing the pending tick first means repeated key presses keep pushing the switch back, so
     * only the last position in a burst is played.
     */
    private void updateChannelInfo() {
        // This must run before playTimer replaces playTicker. Otherwise the runnable already
        // posted would no longer be reachable for removal and would still fire.
        handler.removeCallbacks(playTicker);
        playTimer();


    }

    // Delays the actual channel switch so fast key repeats only switch once
    private void playTimer() {
        // Trace: play_time is 1, so the immediate run below decrements it to 0 and posts. 500 ms
        // later the tick sees 0, selects the channel and refreshes the guide.
        play_time = 1;
        playTicker = () -> {
            if(play_time == 0){
                channelPlayListener.onSelectChannel(channel_pos);
                getCurrentEvent();
            }
            else
                runNextInfoTicker();
        };
        // Runs synchronously once, only to schedule the real tick through runNextInfoTicker.
        playTicker.run();
    }

    private void runNextInfoTicker(){
        play_time --;
        // The time is based on uptime, so this equals a 500 ms delay from now.
        handler.postAtTime(playTicker, SystemClock.uptimeMillis() + 500);
    }

    /**
     * Fills the now/next text views and the progress bar from the current channel's guide list,
     * using placeholder text where entries are missing.
     */
    private void getCurrentEvent(){
        now_id = Utils.findNowEvent(context, current_channel.getEpg_list());
        if(now_id != -1){
            current_event = current_channel.getEpg_list().get(now_id);
            // Without a following entry the next slot falls back to placeholders. For example,
            // with 3 events and now_id 2, 3 < 3 is false.
            if(now_id + 1 < current_channel.getEpg_list().size()){
                next_program = current_channel.getEpg_list().get(now_id + 1).getProgramme_title();
                next_time = current_channel.getEpg_list().get(now_id + 1).getProgramTime();
            }
            else{
                next_program = "No Information";
                next_time = "N/A";
            }
        }
        else{
            // Cleared here so a channel without a current event does not keep showing the previous
            // channel's programme.
            current_event = null;
            next_time = "N/A";
            next_program = "No Information";
        }
        if(current_event != null) {
            txt_program.setText(current_event.getProgramme_title());
            txt_program_time.setText(current_event.getProgramTime());
            // The duration is shown as a number followed by " min".
            txt_program_duration.setText(current_event.getDuration() + " min");
            txt_program_description.setText(current_event.getProgramme_desc());
            txt_next_time.setText(next_time);
            txt_next_program.setText(next_program);
            seekBar.setProgress(current_event.getProgress());
        }
        else{
            // Uses the string resource here, but the literal placeholder strings for the
            // next-programme fields. getString needs the fragment attached, which holds because
            // pending ticks are removed in onDestroyView.
            txt_program.setText(getString(R.string.no_information));
            txt_program_time.setText("N/A");
            txt_program_duration.setText("N/A");
            txt_program_description.setText(getString(R.string.no_information));
            txt_next_time.setText(next_time);
            txt_next_program.setText(next_program);
            seekBar.setProgress(0);
        }

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A channel change still pending when the dialog goes is dropped with it.
        handler.removeCallbacks(playTicker);
    }

    /**
     * Looks up every view once. The record button and its label use the ids image_record and
     * txt_record.
     */
    private void initView(View view){
        channel_info = view.findViewById(R.id.channel_info);
        button_lay = view.findViewById(R.id.button_lay);
        image_epg = view.findViewById(R.id.image_epg);
        image_fav = view.findViewById(R.id.image_fav);
        image_multi = view.findViewById(R.id.image_multi);
        image_recording = view.findViewById(R.id.image_record);
        image_setting = view.findViewById(R.id.image_setting);
        image_sub = view.findViewById(R.id.image_sub);
        txt_name = view.findViewById(R.id.txt_name);
        txt_epg = view.findViewById(R.id.txt_epg);
        txt_fav = view.findViewById(R.id.txt_fav);
        txt_multi = view.findViewById(R.id.txt_multi);
        txt_recording = view.findViewById(R.id.txt_record);
        txt_setting = view.findViewById(R.id.txt_setting);
        txt_sub = view.findViewById(R.id.txt_sub);
        seekBar = view.findViewById(R.id.seekBar);
        channel_image = view.findViewById(R.id.channel_image);
        txt_program = view.findViewById(R.id.txt_program);
        txt_program_time = view.findViewById(R.id.txt_program_time);
        txt_program_duration = view.findViewById(R.id.txt_program_duration);
        txt_program_description = view.findViewById(R.id.txt_program_description);
        txt_next_time = view.findViewById(R.id.txt_next_time);
        txt_next_program = view.findViewById(R.id.txt_next_program);
        // On first creation next_time and next_program are still unset, and getCurrentEvent
        // overwrites both later in onCreateView.
        txt_next_time.setText(next_time);
        txt_next_program.setText(next_program);
        ly_multi = view.findViewById(R.id.ly_multi);
    }

    /**
     * A focused button gets a white circle background with a black icon tint, and a button losing
     * focus returns to a transparent background with a white tint. Only gaining focus pings
     * focusListener.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()){
            case R.id.image_epg:
                if(hasFocus){
                    focusListener.onFocus();
                    image_epg.setBackgroundResource(R.drawable.circle_white);
                    image_epg.setColorFilter(Color.BLACK);

                }
                else{
                    image_epg.setBackgroundResource(R.color.trans_parent);
                    image_epg.setColorFilter(Color.WHITE);
                }
            break;
            case R.id.image_fav:
                if(hasFocus){
                    focusListener.onFocus();
                    image_fav.setBackgroundResource(R.drawable.circle_white);
                    image_fav.setColorFilter(Color.BLACK);

                }
                else{
                    image_fav.setBackgroundResource(R.color.trans_parent);
                    image_fav.setColorFilter(Color.WHITE);
                }
            break;
            case R.id.image_multi:
                if(hasFocus){
                    focusListener.onFocus();
                    image_multi.setBackgroundResource(R.drawable.circle_white);
                    image_multi.setColorFilter(Color.BLACK);

                }
                else{
                    image_multi.setBackgroundResource(R.color.trans_parent);
                    image_multi.setColorFilter(Color.WHITE);
                }
            break;
            case R.id.image_record:
                if(hasFocus){
                    focusListener.onFocus();
                    image_recording.setBackgroundResource(R.drawable.circle_white);
                    image_recording.setColorFilter(Color.BLACK);

                }
                else{
                    image_recording.setBackgroundResource(R.color.trans_parent);
                    image_recording.setColorFilter(Color.WHITE);
                }
            break;
            case R.id.image_setting:
                if(hasFocus){
                    focusListener.onFocus();
                    image_setting.setBackgroundResource(R.drawable.circle_white);
                    image_setting.setColorFilter(Color.BLACK);

                }
                else{
                    image_setting.setBackgroundResource(R.color.trans_parent);
                    image_setting.setColorFilter(Color.WHITE);
                }
            break;
            case R.id.image_sub:
                if(hasFocus){
                    focusListener.onFocus();
                    image_sub.setBackgroundResource(R.drawable.circle_white);
                    image_sub.setColorFilter(Color.BLACK);

                }
                else{
                    image_sub.setBackgroundResource(R.color.trans_parent);
                    image_sub.setColorFilter(Color.WHITE);
                }
            break;
        }
    }

    /**
     * Forwards the clicked button's view id, with the flag always false here.
     */
    @Override
    public void onClick(View v) {
        setClickListener.onButtonClick(v.getId(), false);
    }

    /**
     * Receives either a button view id or a KeyEvent key code in button_type. Every call in this
     * class passes false for on.
     */
    public interface SetClickListener{
        void onButtonClick(int button_type, boolean on);
    }

    public void setSetClickListener(SetClickListener onClickListener){
        this.setClickListener = onClickListener;
    }

    /**
     * Called when any action button gains focus and on channel up/down and digit key presses.
     */
    public interface FocusListener{
        void onFocus();
    }

    /**
     * Receives the index into the channel list once the 500 ms delay after the last up/down press
     * has passed.
     */
    public interface ChannelPlayListener{
        void onSelectChannel(int pos);
    }

    /**
     * Must be set before any button can take focus, since onFocusChange calls it unconditionally.
     */
    public void setFocusListener(FocusListener focusListener){
        this.focusListener = focusListener;
    }

    /**
     * Must be set before any up/down key press, because the delayed tick calls it without a check.
     */
    public void setChannelPlayListener(ChannelPlayListener channelPlayListener){
        this.channelPlayListener = channelPlayListener;
    }

}
