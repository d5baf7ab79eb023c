/*
 * Shows details of a catch-up programme (time range, title, description, what comes next, channel
 * logo) together with transport buttons and a seek bar that drive the player of the hosting
 * LivePlayerActivity. newInstance stores the data. onCreateView fills the views, reads the
 * player's play state and starts mUpdateTimeTask, a Handler loop that redraws the time labels and
 * seek bar each second. Previous, next, rewind and forward clicks are handed to SelectedEvent as
 * view ids. Focus changes, media keys and seek-bar changes notify FocusedEvent. Both listeners are
 * dereferenced without null checks, so they must be set before the user interacts, and the host
 * must be a LivePlayerActivity.
 */
package com.ralvitix.live.dialogfragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ralvitix.live.R;
import com.ralvitix.live.activity.LivePlayerActivity;
import com.ralvitix.live.helper.SharedPreferenceHelper;
import com.ralvitix.live.models.CatchUpEpg;
import com.ralvitix.live.utils.Utils;
import com.squareup.picasso.Picasso;

public class ShowCatchInfoDlgFragment extends DialogFragment implements View.OnFocusChangeListener,
        SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    public interface SelectedEvent{
        void onSelectedEvent(int id);
    }

    public interface FocusedEvent{
        void onFocusedEvent();
    }

    private SelectedEvent selectedEvent;
    private FocusedEvent focusedEvent;
    ImageButton image_previous, image_rewind, image_play, image_forward, image_next;
    public SeekBar seekBar;
    TextView txt_start_time, txt_end_time;

    TextView txt_program_time, txt_program, txt_program_duration, txt_program_description, 
            txt_next_time, txt_next_program;
    ImageView channel_image;
    CatchUpEpg current_event;
    String image_url;
    String next_time, next_program;
    SharedPreferenceHelper sharedPreferenceHelper;
    /**
     * Chooses whether the play button or the seek bar gets focus first; it defaults to the play
     * button.
     */
    boolean is_center_click = true;
    /**
     * A cached copy of the player's playWhenReady, refreshed in onCreateView and on each play
     * click.
     */
    boolean is_playing = false;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment. The
     * refresh task touches views, so the fragment must be created on the UI thread.
     */
    Handler handler = new Handler();



    /**
     * Values go straight into fields. current_event must be non-null, with numeric start and stop
     * timestamp strings, because onCreateView parses them.
     */
    public static ShowCatchInfoDlgFragment newInstance(CatchUpEpg current_event, String image_url, String next_time, String next_name, boolean is_center_click) {
        ShowCatchInfoDlgFragment dialog = new ShowCatchInfoDlgFragment();
        dialog.current_event = current_event;
        dialog.next_time = next_time;
        dialog.next_program = next_name;
        dialog.image_url = image_url;
        dialog.is_center_click = is_center_click;
        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_catch_info, container);
        initView(view);
        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());

        // The timestamps are strings of seconds and are multiplied by 1000 to get milliseconds:
        // "1500" becomes 1500000 ms. A non-numeric string throws NumberFormatException.
        txt_program_time.setText(Utils.formatTime(Long.parseLong(current_event.getStart_timestamp()) * 1000L, true) + " - " + Utils.formatTime(Long.parseLong(current_event.getStop_timestamp()) * 1000L, true));
        txt_program.setText(Utils.decode64String(current_event.getTitle()));
        if (current_event.getDescription() != null && !current_event.getDescription().isEmpty()) {
            txt_program_description.setText(Utils.decode64String(current_event.getDescription()));
        } else {
            // An empty or null description shows the no_information text instead.
            txt_program_description.setText(getContext().getString(R.string.no_information));
        }
        // next_time is shown as given, with no fallback, unlike next_program below.
        txt_next_time.setText(next_time);


        if (next_program != null && !next_program.isEmpty()){
            txt_next_program.setText(next_program);
        } else{
            txt_next_program.setText(getContext().getString(R.string.no_information));
        }

        // A centre click opens the dialog on the play button; otherwise the seek bar takes focus.
        if (is_center_click){
            image_play.requestFocus();
        } else {
            seekBar.requestFocus();
        }
        // Any failure here, such as a host that is not LivePlayerActivity or a null player, leaves
        // is_playing false, so the play icon is shown.
        if (getActivity() != null){
            try {
                is_playing = ((LivePlayerActivity) getActivity()).player.getPlayWhenReady();
            } catch (Exception e){

            }
        }

        if (is_playing){
            image_play.setImageResource(R.drawable.exo_icon_pause);
        } else{
            image_play.setImageResource(R.drawable.exo_icon_play);
        }
        // Any pending refresh is removed before posting, so only one chain of mUpdateTimeTask
        // runs.
        handler.removeCallbacks(mUpdateTimeTask);

        updateProgressBar();

        // Back dismisses the dialog. Rewind and fast-forward seek through the activity and report
        // focus, and returning true consumes them. Key-up events and all other keys fall through
        // to normal handling.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return true;
                }else if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
                    if (((LivePlayerActivity) requireActivity()).player != null){
                        ((LivePlayerActivity) getActivity()).seekRewind();
                    }
                    focusedEvent.onFocusedEvent();
                    return true;
                }else if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                    if (((LivePlayerActivity) getActivity()).player != null){
                        ((LivePlayerActivity) getActivity()).seekForward();
                    }

                    focusedEvent.onFocusedEvent();
                    return true;
                }
            }
            return false;
        });

        return view;

    }

    private void initView(View view){
        image_previous= view.findViewById(R.id.image_previous);
        image_rewind = view.findViewById(R.id.image_rewind);
        image_play = view.findViewById(R.id.image_play);
        image_forward = view.findViewById(R.id.image_forward);
        image_next = view.findViewById(R.id.image_next);

        image_previous.setOnFocusChangeListener(this);
        image_rewind.setOnFocusChangeListener(this);
        image_play.setOnFocusChangeListener(this);
        image_forward.setOnFocusChangeListener(this);
        image_next.setOnFocusChangeListener(this);

        image_previous.setOnClickListener(this);
        image_play.setOnClickListener(this);
        image_rewind.setOnClickListener(this);
        image_next.setOnClickListener(this);
        image_forward.setOnClickListener(this);

        channel_image = view.findViewById(R.id.channel_image);
        txt_program = view.findViewById(R.id.txt_program);
        txt_program_time = view.findViewById(R.id.txt_program_time);
        txt_program_duration = view.findViewById(R.id.txt_program_duration);
        txt_program_description = view.findViewById(R.id.txt_program_description);
        txt_next_time = view.findViewById(R.id.txt_next_time);
        txt_next_program = view.findViewById(R.id.txt_next_program);

        seekBar = view.findViewById(R.id.seekBar);
        // With a maximum of 100, progress is a percentage; onProgressChanged maps it back to
        // milliseconds against the player's duration.
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(this);

        txt_start_time = view.findViewById(R.id.txt_start_time);
        txt_end_time = view.findViewById(R.id.txt_end_time);

        // The channel logo falls back to logo_mm while loading or on error, and is logo_mm when
        // no URL is given.
        if (image_url != null && !image_url.isEmpty()) {
            // Picasso shows logo_mm while the URL loads and if it fails.
            Picasso.get().load(image_url).placeholder(R.drawable.logo_mm).error(R.drawable.logo_mm).into(channel_image);
        } else {
            Picasso.get().load(R.drawable.logo_mm).into(channel_image);
        }



    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * The focused button gets a white circle with a black icon, and an unfocused one goes back to
     * transparent with a white icon. Each gain of focus also notifies focusedEvent.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()){

            case R.id.image_previous:
                if (hasFocus) {
                    image_previous.setBackgroundResource(R.drawable.circle_white);
                    image_previous.setColorFilter(Color.BLACK);
                    focusedEvent.onFocusedEvent();
                } else {
                    image_previous.setBackgroundResource(R.color.trans_parent);
                    image_previous.setColorFilter(Color.WHITE);
                }
                break;
            case R.id.image_rewind:
                if (hasFocus) {
                    image_rewind.setBackgroundResource(R.drawable.circle_white);
                    image_rewind.setColorFilter(Color.BLACK);
                    focusedEvent.onFocusedEvent();
                } else {
                    image_rewind.setBackgroundResource(R.color.trans_parent);
                    image_rewind.setColorFilter(Color.WHITE);
                }
                break;
            case R.id.image_next:
                if (hasFocus) {
                    image_next.setBackgroundResource(R.drawable.circle_white);
                    image_next.setColorFilter(Color.BLACK);
                    focusedEvent.onFocusedEvent();
                } else {
                    image_next.setBackgroundResource(R.color.trans_parent);
                    image_next.setColorFilter(Color.WHITE);
                }
                break;
            case R.id.image_play:
                if (hasFocus) {
                    image_play.setBackgroundResource(R.drawable.circle_white);
                    image_play.setColorFilter(Color.BLACK);
                    focusedEvent.onFocusedEvent();
                } else {
                    image_play.setBackgroundResource(R.color.trans_parent);
                    image_play.setColorFilter(Color.WHITE);
                }
                break;
            case R.id.image_forward:
                if (hasFocus) {
                    image_forward.setBackgroundResource(R.drawable.circle_white);
                    image_forward.setColorFilter(Color.BLACK);
                    focusedEvent.onFocusedEvent();
                } else {
                    image_forward.setBackgroundResource(R.color.trans_parent);
                    image_forward.setColorFilter(Color.WHITE);
                }
                break;

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Previous and next pass only the view id; the listener decides what to play.
            case R.id.image_previous:
            case R.id.image_next:
                selectedEvent.onSelectedEvent(v.getId());
                break;

            case R.id.image_forward:
            case R.id.image_rewind:
                // After the listener acts on rewind or forward, the refresh loop is restarted so
                // the labels catch up with the new position.
                selectedEvent.onSelectedEvent(v.getId());
                handler.removeCallbacks(mUpdateTimeTask);
                updateProgressBar();
                break;

            case R.id.image_play:
                try {
                    // The play state is read again from the player, so the toggle follows the
                    // player rather than a stale value. If the read fails, the last cached value
                    // is used.
                    is_playing = ((LivePlayerActivity) requireActivity()).player.getPlayWhenReady();
                } catch (Exception e){

                }
                // The icon shows what the next press will do: play while paused, pause while
                // playing.
                if(is_playing){
                    if (((LivePlayerActivity) requireActivity()).player != null) {
                        image_play.setImageResource(R.drawable.exo_icon_play);
                        ((LivePlayerActivity) requireActivity()).player.setPlayWhenReady(false);
                    }

                } else {
                    if (((LivePlayerActivity) requireActivity()).player != null) {
                        image_play.setImageResource(R.drawable.exo_icon_pause);
                        ((LivePlayerActivity) requireActivity()).player.setPlayWhenReady(true);

                    }

                }
                // Restarting the loop lets the bar resume updating after playback is resumed.
                handler.removeCallbacks(mUpdateTimeTask);
                updateProgressBar();
                break;

        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // This fires on every progress change, including the once-a-second setProgress calls from
        // mUpdateTimeTask. Only user changes (fromUser) seek.
        focusedEvent.onFocusedEvent();
        if (getActivity() != null && ((LivePlayerActivity) getActivity()).player != null && fromUser){
            handler.removeCallbacks(mUpdateTimeTask);
            seekBar.setProgress(progress);
            // The percentage is scaled against the player's duration. For example, a 3600000 ms
            // duration at progress 25 gives 3600000 * 25 / 100 = 900000 ms.
            int newPosition = (int)((((LivePlayerActivity) requireActivity()).player.getDuration() * progress)/100);
            ((LivePlayerActivity) requireActivity()).player.seekTo(newPosition);
            txt_start_time.setText(Utils.milliSecondsToTimer(newPosition));
            updateProgressBar();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // On release the player seeks once more, using Utils.progressToTimer, and the refresh
        // loop starts again from there.
        if (getActivity() != null){
            if(((LivePlayerActivity) requireActivity()).player != null){
                handler.removeCallbacks(mUpdateTimeTask);
                // Reads the duration again at release, so the final seek uses the current length.
                long totalDuration = ((LivePlayerActivity) requireActivity()).player.getDuration();
                int currentPosition = Utils.progressToTimer(seekBar.getProgress(), totalDuration);
                ((LivePlayerActivity) requireActivity()).player.seekTo(currentPosition);
                txt_start_time.setText(Utils.milliSecondsToTimer(currentPosition));
                updateProgressBar();
            }
        }

    }

    // Refreshes the time labels and seek bar every second until playback is nearly finished
    private final Runnable mUpdateTimeTask = new Runnable() {
        // Each tick reads the duration and position, writes " / total" and the current time, then
        // sets the bar from Utils.getProgressPercentage. Above 98 the loop stops without
        // reposting. An exception resets the bar to 0, but the loop keeps going. With no activity
        // or no player, the tick only reposts.
        public void run() {
            try {
                if (getActivity() != null){
                    if(((LivePlayerActivity) getActivity()).player != null){
                        long totalDuration = ((LivePlayerActivity) getActivity()).player.getDuration();
                        long currentDuration = ((LivePlayerActivity) getActivity()).player.getCurrentPosition();
                        txt_end_time.setText(" / " + Utils.milliSecondsToTimer(totalDuration));
                        txt_start_time.setText(Utils.milliSecondsToTimer(currentDuration));
                        int progress = Utils.getProgressPercentage(currentDuration, totalDuration);
                        seekBar.setProgress(progress);
                        if (progress > 98){
                            handler.removeCallbacks(mUpdateTimeTask);
                            return;
                        }
                    }
                }

            } catch (Exception e) {
                seekBar.setProgress(0);
            }
            // Schedules the next tick one second later; this is what keeps the loop running.
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * The first tick runs after 100 ms. Callers remove any pending tick first, so repeated calls
     * do not stack up parallel loops.
     */
    public void updateProgressBar() {
        handler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * All pending refreshes are dropped so no views are updated after the dialog leaves the
     * screen. onResume restarts them.
     */
    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the loop that onPause cleared; removing first keeps it to a single chain.
        handler.removeCallbacks(mUpdateTimeTask);
        updateProgressBar();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears every pending post here too, so no tick reaches views after the dialog stops.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears any posts that are still pending when the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * This must be set before a previous, next, rewind or forward click, since onClick calls it
     * without a null check.
     */
    public void setSelectedEventListener(SelectedEvent selectedEventListener){
        selectedEvent = selectedEventListener;
    }

    /**
     * This must be set before focus moves, a media key is pressed or the seek bar changes, since
     * those paths call it without a null check.
     */
    public void setFocusedEventListener(FocusedEvent focusedEventListener){
        focusedEvent = focusedEventListener;
    }
}
