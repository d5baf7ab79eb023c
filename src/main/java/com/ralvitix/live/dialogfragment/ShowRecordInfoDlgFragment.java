/*
 * Shows a full-screen dialog with a recording's program details and transport controls for the
 * player owned by LivePlayerActivity. newInstance stores the recording and the next-program text
 * in fields, and onCreateView fills the views, sets the first focus and reads the player's play
 * state to pick the play or pause icon. A Handler loop polls the player about once a second,
 * writing the elapsed and total times and a 0–100 progress onto the seek bar. A user move of the
 * bar maps that percentage back to milliseconds and seeks the player. Button clicks go to the
 * SelectedEvent listener, focus changes and media keys notify the FocusedEvent listener, and the
 * lifecycle callbacks clear or restart the loop.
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
import com.ralvitix.live.models.RecordingModel;
import com.ralvitix.live.utils.Utils;
import com.squareup.picasso.Picasso;

public class ShowRecordInfoDlgFragment extends DialogFragment implements
        View.OnFocusChangeListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    ImageButton image_previous, image_next, image_rewind, image_forward, image_play;

    TextView txt_program, txt_program_time, txt_program_duration, txt_program_description, txt_next_time, txt_next_program, txt_start_time, txt_end_time;

    ImageView channel_image;

    SharedPreferenceHelper sharedPreferenceHelper;

    RecordingModel current_event;

    String next_time, next_program, image_url;

    /**
     * Picks the first focused view in onCreateView: true focuses the play button, false focuses
     * the seek bar.
     */
    boolean is_center_click = true;

    public SeekBar seekBar;

    /**
     * Runs mUpdateTimeTask; every start of the loop goes through this one Handler, so
     * removeCallbacks on it cancels the pending tick.
     */
    Handler handler = new Handler();

    /**
     * Cached copy of the player's playWhenReady; it keeps its previous value when reading the
     * player throws.
     */
    boolean is_playing = false;

    private SelectedEvent selectedEvent;

    private FocusedEvent focusedEvent;

    /**
     * Receives the view id of the clicked rewind, forward, previous or next button, so the
     * listener can tell them apart.
     */
    public interface SelectedEvent {
        void onSelectedEvent(int id);
    }

    /**
     * Called with no arguments when a button gains focus, the seek bar's progress changes, or a
     * media rewind or fast-forward key is handled.
     */
    public interface FocusedEvent {
        void onFocusedEvent();
    }

    public void setSelectedEventListener(SelectedEvent eventListener) {
        this.selectedEvent = eventListener;
    }

    public void setFocusedEventListener(FocusedEvent eventListener) {
        this.focusedEvent = eventListener;
    }

    public ShowRecordInfoDlgFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    /**
     * current_event must be non-null, since its channel image is read here and its time, program
     * and description are read in onCreateView.
     */
    public static ShowRecordInfoDlgFragment newInstance(RecordingModel current_event, String next_time, String next_program, boolean is_center_clicked) {
        ShowRecordInfoDlgFragment f = new ShowRecordInfoDlgFragment();
        f.current_event = current_event;
        f.next_time = next_time;
        f.next_program = next_program;
        f.image_url = current_event.getChannel_image();
        f.is_center_click = is_center_clicked;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_catch_info, container);
        initView(view);

        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());

        txt_program_time.setText(current_event.getTime());
        txt_program.setText(current_event.getProgram());
        txt_program_description.setText(current_event.getDescription());
        txt_next_time.setText(next_time);
        // A null next program shows the no_information string, while next_time is shown as given.
        txt_next_program.setText(next_program != null ? next_program : getString(R.string.no_information));

        if (is_center_click) {
            image_play.requestFocus();
        } else {
            seekBar.requestFocus();
        }

        if (getActivity() != null) {
            // Any exception, including a failed cast or a null player, is swallowed and leaves
            // is_playing false, so the play icon is shown.
            try {
                is_playing = ((LivePlayerActivity) getActivity()).player.getPlayWhenReady();
            } catch (Exception e) {
            }
        }

        if (is_playing) {

            image_play.setImageResource(R.drawable.exo_icon_pause);

        } else {

            image_play.setImageResource(R.drawable.exo_icon_play);

        }

        // Removing any pending tick before posting keeps a single copy of the update loop queued.
        handler.removeCallbacks(mUpdateTimeTask);

        updateProgressBar();

        // Only ACTION_DOWN is acted on, so each press is handled once. Back dismisses the dialog,
        // and rewind or fast-forward ask the activity to seek when a player exists and then notify
        // the focus listener. Any other key returns false and falls through to default handling.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {

                    case KeyEvent.KEYCODE_BACK:
                        dialog.dismiss();
                        return true;

                    case KeyEvent.KEYCODE_MEDIA_REWIND:
                        if (((LivePlayerActivity) (requireActivity())).player != null) {
                            ((LivePlayerActivity) getActivity()).seekRewind();
                        }
                        focusedEvent.onFocusedEvent();
                        return true;

                    case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                        if (((LivePlayerActivity) getActivity()).player != null) {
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

    /**
     * Binds the views and registers this fragment as focus and click listener on all five buttons.
     * The seek bar's max of 100 makes its progress a percentage of the duration.
     */
    private void initView(View view) {

        image_previous = view.findViewById(R.id.image_previous);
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
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(this);

        txt_start_time = view.findViewById(R.id.txt_start_time);
        txt_end_time = view.findViewById(R.id.txt_end_time);

        // With a null or empty URL the bundled logo is loaded directly; otherwise the logo serves
        // as both placeholder and error image.
        if (image_url != null && !image_url.isEmpty())
            Picasso.get()
                    .load(image_url)
                    .placeholder(R.drawable.logo_mm)
                    .error(R.drawable.logo_mm)
                    .into(channel_image);
        else
            Picasso.get().load(R.drawable.logo_mm).into(channel_image);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Each button follows the same pattern: on focus it gets a white circle background with a
        // black tint and notifies the focus listener, and on losing focus it returns to a
        // transparent background with a white tint.
        switch (v.getId()) {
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
        switch (v.getId()) {

            case R.id.image_play:

                try {
                    // The state is read from the player again at click time, so the toggle follows
                    // the player even if playback changed since the dialog opened.
                    is_playing = ((LivePlayerActivity) requireActivity()).player.getPlayWhenReady();
                } catch (Exception e) {

                }

                // Playing leads to a pause with the icon switched to play; paused leads to play
                // with the icon switched to pause. Nothing changes when the player is null.
                if (is_playing) {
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

                // Restarting the loop refreshes the times soon after the toggle, and restarts it
                // if it had stopped near the end.
                handler.removeCallbacks(mUpdateTimeTask);

                updateProgressBar();

                break;

            case R.id.image_rewind:
            case R.id.image_forward:
                // Rewind and forward are handed to the listener, then the loop is restarted so the
                // bar and times catch up with the new position.
                selectedEvent.onSelectedEvent(v.getId());
                handler.removeCallbacks(mUpdateTimeTask);

                updateProgressBar();

                break;

            case R.id.image_previous:
            case R.id.image_next:

                // Previous and next are only handed to the listener; the update loop is left as it
                // is.
                selectedEvent.onSelectedEvent(v.getId());
                break;

        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // This fires on every progress change, including the loop's own setProgress calls, not
        // just user moves.
        focusedEvent.onFocusedEvent();
        // Only user moves seek the player; programmatic updates from the loop are ignored here.
        if (getActivity() != null && ((LivePlayerActivity) getActivity()).player != null && fromUser) {
            // The update loop is restarted from the seek so its next tick does not pull the
            // thumb back to the old position.
            handler.removeCallbacks(mUpdateTimeTask);

            seekBar.setProgress(progress);

            long total_duration = ((LivePlayerActivity) requireActivity()).player.getDuration();
            // The percentage is scaled to the duration: for a 3,600,000 ms recording at progress
            // 25, the seek goes to 900,000 ms.
            int seek_position = (int) ((total_duration * progress) / 100L);

            ((LivePlayerActivity) requireActivity()).player.seekTo(seek_position);
            txt_start_time.setText(Utils.milliSecondsToTimer(seek_position));
            updateProgressBar();
        }

    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // On release the player is sought once more to the bar's final progress, converted through
        // Utils.progressToTimer.
        if (getActivity() != null && ((LivePlayerActivity) requireActivity()).player != null) {
            handler.removeCallbacks(mUpdateTimeTask);
            long totalDuration = ((LivePlayerActivity) requireActivity()).player.getDuration();
            int currentPosition = Utils.progressToTimer(seekBar.getProgress(), totalDuration);

            ((LivePlayerActivity) requireActivity()).player.seekTo(currentPosition);
            txt_start_time.setText(Utils.milliSecondsToTimer(currentPosition));
            updateProgressBar();
        }

    }

    /**
     * The first tick runs 100 ms after this call; each tick then reschedules itself one second
     * later.
     */
    public void updateProgressBar() {
        handler.postDelayed(mUpdateTimeTask, 100);
    }

    private final Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            try {
                // When the activity or player is missing, nothing is updated, but the task still
                // reschedules itself.
                if (getActivity() != null && ((LivePlayerActivity) getActivity()).player != null) {
                    long totalDuration = ((LivePlayerActivity) getActivity()).player.getDuration();
                    long currentDuration = ((LivePlayerActivity) getActivity()).player.getCurrentPosition();

                    // Displaying Total Duration time
                    txt_end_time.setText(" / " + Utils.milliSecondsToTimer(totalDuration));
                    // Displaying time completed playing
                    txt_start_time.setText(Utils.milliSecondsToTimer(currentDuration));

                    // Updating progress bar
                    int progress = Utils.getProgressPercentage(currentDuration, totalDuration);
                    seekBar.setProgress(progress);

                    // Stop updating once playback is nearly finished
                    if (progress > 98) {
                        handler.removeCallbacks(mUpdateTimeTask);
                        return;
                    }
                }
            } catch (Exception e) {
                // Any exception resets the bar to zero, and the loop keeps running.
                seekBar.setProgress(0);
            }
            // Running this task again after one second
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Passing null clears every pending post on this handler, so no tick touches the views
        // while paused.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back on screen, the bar and times follow the player again.
        handler.removeCallbacks(mUpdateTimeTask);
        updateProgressBar();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears any post left after onPause, such as a tick restarted by a seek.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Final clear, so no queued tick runs after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
