/*
 * Runs a TV multi-view screen of up to four player frames on a ConstraintLayout grid, driven by
 * the remote's centre and back keys. On start it restores the saved category and channel positions
 * and plays that channel in the first frame. The centre key opens a three-item menu. The menu can
 * add a frame and then open the channel picker, open the picker for the focused frame, or switch
 * that frame between the grid and full screen. Shared state ties these together: screenNum is how
 * many frames show, and focusStatus is the frame with focus, written by the focus listener.
 * focusStatus decides which player gets the next channel, which one fills the screen and which one
 * alone is audible; layout changes move six guidelines through a ConstraintSet instead of resizing
 * views directly.
 */
package com.ralvitix.live.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralvitix.live.R;
import com.ralvitix.live.apps.Constants;
import com.ralvitix.live.apps.FatCatTVApp;
import com.ralvitix.live.apps.FocusStatus;
import com.ralvitix.live.apps.GetRealmModels;
import com.ralvitix.live.apps.ScreenNum;
import com.ralvitix.live.dialogfragment.AddScreenDlgFragment;
import com.ralvitix.live.dialogfragment.ShowNormalDlgFragment;
import com.ralvitix.live.helper.SharedPreferenceHelper;
import com.ralvitix.live.models.LiveChannelWithEpgModel;
import com.ralvitix.live.player.ExoPlayerFragment1;
import com.ralvitix.live.player.ExoPlayerFragment2;
import com.ralvitix.live.player.ExoPlayerFragment3;
import com.ralvitix.live.player.ExoPlayerFragment4;
import com.ralvitix.live.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MultiViewNewActivity extends AppCompatActivity implements View.OnFocusChangeListener {
    ConstraintLayout fullContainer;
    AddScreenDlgFragment addScreenDlgFragment;
    ShowNormalDlgFragment showNormalDlgFragment;
    RelativeLayout first_frame, second_frame, third_frame, forth_frame;
    FrameLayout exo_fragment1, exo_fragment2, exo_fragment3, exo_fragment4;
    /**
     * Count of frames shown, from first to fourth; only the add-screen menu item raises it and
     * nothing in this class lowers it.
     */
    ScreenNum screenNum = ScreenNum.first;
    /**
     * Frame that holds focus; onFocusChange writes it, and playSelectedChannel, setVisibleScreen
     * and setFullScreen read it, so a picked channel goes to whichever frame has focus when the
     * picker returns.
     */
    FocusStatus focusStatus = FocusStatus.first;

    /**
     * True while one frame fills the screen; it picks the third menu label and which way that item
     * toggles.
     */
    boolean is_full = false;

    private List<RelativeLayout> laySurfaceList = new ArrayList<>(4);
    /**
     * One flag per frame, filled with four entries in initView so setMute can set any index 0 to
     * 3.
     */
    private List<Boolean> muteList = new ArrayList<>(4);
    SharedPreferenceHelper sharedPreferenceHelper;
    /**
     * Picker positions, loaded from preferences in onCreate and then replaced in memory by each
     * picker choice.
     */
    int category_pos = 0, channel_pos = 0;

    /**
     * Player fragments exist from construction so setScreenNum can call setViewVisibility on them
     * before any channel plays; playChannel swaps in a new instance per channel, and later calls
     * act on that newest one.
     */
    ExoPlayerFragment1 exoPlayerFragment1 = new ExoPlayerFragment1();
    ExoPlayerFragment2 exoPlayerFragment2 = new ExoPlayerFragment2();
    ExoPlayerFragment3 exoPlayerFragment3 = new ExoPlayerFragment3();
    ExoPlayerFragment4 exoPlayerFragment4 = new ExoPlayerFragment4();

    public FocusStatus getFocusStatus() {
        return focusStatus;
    }

    public void setFocusStatus(FocusStatus focusStatus) {
        this.focusStatus = focusStatus;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_multi);

        Utils.FullScreenCall(MultiViewNewActivity.this);
        // The window flag hides the status bar, in addition to the Utils.FullScreenCall above.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // initView must run before setScreenNum, which uses the views it looks up, and before any
        // focus change, which uses the mute list it fills.
        initView();
        sharedPreferenceHelper = new SharedPreferenceHelper(MultiViewNewActivity.this);
        // Passes the stored hidden-category setting to Constants.getLiveFilter before the filtered
        // category list is read below.
        Constants.getLiveFilter(sharedPreferenceHelper.getSharedPreferenceInvisibleLiveCategory());
        category_pos = sharedPreferenceHelper.getSharedPreferenceLiveCategoryPos();
        channel_pos = sharedPreferenceHelper.getSharedPreferenceLiveChannelPos();

        // Shows and focuses only the first frame; focusStatus also starts at first, so the saved
        // channel below plays in slot 0.
        setScreenNum(screenNum);
        // The saved category position indexes the list without the hidden categories, as the live
        // screen saved it. Both positions are used with no range check.
        playSelectedChannel(GetRealmModels.getLiveChannelByCategory(MultiViewNewActivity.this, FatCatTVApp.live_categories_filter.get(category_pos).getId(), "").get(channel_pos));
    }

    /**
     * Looks up each outer frame and the player container inside it, and registers only the four
     * outer frames with onFocusChange.
     */
    private void initView() {
        fullContainer = findViewById(R.id.fullContainer);
        first_frame = findViewById(R.id.first_frame);
        second_frame = findViewById(R.id.second_frame);
        third_frame = findViewById(R.id.third_frame);
        forth_frame = findViewById(R.id.forth_frame);

        exo_fragment1 = findViewById(R.id.exo_fragment1);
        exo_fragment2 = findViewById(R.id.exo_fragment2);
        exo_fragment3 = findViewById(R.id.exo_fragment3);
        exo_fragment4 = findViewById(R.id.exo_fragment4);

        laySurfaceList.add(first_frame);
        laySurfaceList.add(second_frame);
        laySurfaceList.add(third_frame);
        laySurfaceList.add(forth_frame);

        first_frame.setOnFocusChangeListener(this);
        second_frame.setOnFocusChangeListener(this);
        third_frame.setOnFocusChangeListener(this);
        forth_frame.setOnFocusChangeListener(this);

        // Every frame starts with its flag set to true, one entry per frame.
        for(int i = 0; i < 4 ; i++){
            muteList.add(true);
        }
    }

    /**
     * Shows frames one through the count in num and hides the rest with GONE, each with its
     * container and its player fragment's view, then focuses the newest frame so focusStatus
     * follows it; for example, third shows frames one to three and focuses third_frame.
     */
    private void setScreenNum(ScreenNum num) {
        switch (num) {
            case first:
                first_frame.setVisibility(View.VISIBLE);
                exo_fragment1.setVisibility(View.VISIBLE);
                second_frame.setVisibility(View.GONE);
                exo_fragment2.setVisibility(View.GONE);
                third_frame.setVisibility(View.GONE);
                exo_fragment3.setVisibility(View.GONE);
                forth_frame.setVisibility(View.GONE);
                exo_fragment4.setVisibility(View.GONE);

                exoPlayerFragment1.setViewVisibility(View.VISIBLE);
                exoPlayerFragment2.setViewVisibility(View.GONE);
                exoPlayerFragment3.setViewVisibility(View.GONE);
                exoPlayerFragment4.setViewVisibility(View.GONE);

                first_frame.requestFocus();
                break;
            case second:
                first_frame.setVisibility(View.VISIBLE);
                exo_fragment1.setVisibility(View.VISIBLE);

                second_frame.setVisibility(View.VISIBLE);
                exo_fragment2.setVisibility(View.VISIBLE);

                third_frame.setVisibility(View.GONE);
                exo_fragment3.setVisibility(View.GONE);

                forth_frame.setVisibility(View.GONE);
                exo_fragment4.setVisibility(View.GONE);

                exoPlayerFragment1.setViewVisibility(View.VISIBLE);
                exoPlayerFragment2.setViewVisibility(View.VISIBLE);
                exoPlayerFragment3.setViewVisibility(View.GONE);
                exoPlayerFragment4.setViewVisibility(View.GONE);

                second_frame.requestFocus();
                break;
            case third:
                first_frame.setVisibility(View.VISIBLE);
                exo_fragment1.setVisibility(View.VISIBLE);

                second_frame.setVisibility(View.VISIBLE);
                exo_fragment2.setVisibility(View.VISIBLE);

                third_frame.setVisibility(View.VISIBLE);
                exo_fragment3.setVisibility(View.VISIBLE);

                forth_frame.setVisibility(View.GONE);
                exo_fragment4.setVisibility(View.GONE);

                exoPlayerFragment1.setViewVisibility(View.VISIBLE);
                exoPlayerFragment2.setViewVisibility(View.VISIBLE);
                exoPlayerFragment3.setViewVisibility(View.VISIBLE);
                exoPlayerFragment4.setViewVisibility(View.GONE);

                third_frame.requestFocus();
                break;
            case fourth:
                first_frame.setVisibility(View.VISIBLE);
                second_frame.setVisibility(View.VISIBLE);
                third_frame.setVisibility(View.VISIBLE);
                forth_frame.setVisibility(View.VISIBLE);

                exo_fragment1.setVisibility(View.VISIBLE);
                exo_fragment2.setVisibility(View.VISIBLE);
                exo_fragment3.setVisibility(View.VISIBLE);
                exo_fragment4.setVisibility(View.VISIBLE);

                exoPlayerFragment1.setViewVisibility(View.VISIBLE);
                exoPlayerFragment2.setViewVisibility(View.VISIBLE);
                exoPlayerFragment3.setViewVisibility(View.VISIBLE);
                exoPlayerFragment4.setViewVisibility(View.VISIBLE);

                forth_frame.requestFocus();
                break;
        }
        // Guidelines move after the visibility changes because changeGuideLine clones the
        // container, and a ConstraintSet carries child visibility; cloned earlier, applyTo would
        // restore the old visibility.
        changeGuideLine(num);
    }

    /**
     * Places the six guidelines as fractions of the container for num frames. With one frame every
     * pair sits at 0.25 and 0.75. Each added frame moves one more pair to 0.0 and 0.5, in the
     * order 1-2, 3-4, 5-6, so fourth has all three pairs there.
     */
    private void changeGuideLine(ScreenNum num) {
        ConstraintSet constraintSet = new ConstraintSet();
        // Cloning first keeps every other constraint and each child's current visibility, so
        // applyTo changes only the guidelines.
        constraintSet.clone(fullContainer);
        switch (num) {
            case first:
                constraintSet.setGuidelinePercent(R.id.guideline1, 0.25f);
                constraintSet.setGuidelinePercent(R.id.guideline2, 0.75f);
                constraintSet.setGuidelinePercent(R.id.guideline3, 0.25f);
                constraintSet.setGuidelinePercent(R.id.guideline4, 0.75f);
                constraintSet.setGuidelinePercent(R.id.guideline5, 0.25f);
                constraintSet.setGuidelinePercent(R.id.guideline6, 0.75f);
                break;
            case second:
                constraintSet.setGuidelinePercent(R.id.guideline1, 0.0f);
                constraintSet.setGuidelinePercent(R.id.guideline2, 0.5f);
                constraintSet.setGuidelinePercent(R.id.guideline3, 0.25f);
                constraintSet.setGuidelinePercent(R.id.guideline4, 0.75f);
                constraintSet.setGuidelinePercent(R.id.guideline5, 0.25f);
                constraintSet.setGuidelinePercent(R.id.guideline6, 0.75f);
                break;
            case third:
                constraintSet.setGuidelinePercent(R.id.guideline1, 0.0f);
                constraintSet.setGuidelinePercent(R.id.guideline2, 0.5f);
                constraintSet.setGuidelinePercent(R.id.guideline3, 0.0f);
                constraintSet.setGuidelinePercent(R.id.guideline4, 0.5f);
                constraintSet.setGuidelinePercent(R.id.guideline5, 0.25f);
                constraintSet.setGuidelinePercent(R.id.guideline6, 0.75f);
                break;
            case fourth:
                constraintSet.setGuidelinePercent(R.id.guideline1, 0.0f);
                constraintSet.setGuidelinePercent(R.id.guideline2, 0.5f);
                constraintSet.setGuidelinePercent(R.id.guideline3, 0.0f);
                constraintSet.setGuidelinePercent(R.id.guideline4, 0.5f);
                constraintSet.setGuidelinePercent(R.id.guideline5, 0.0f);
                constraintSet.setGuidelinePercent(R.id.guideline6, 0.5f);
                break;
        }
        constraintSet.applyTo(fullContainer);
    }

    /**
     * Moves the guidelines so the focused frame spans the container, using 0.0 and 1.0 except for
     * pairs left at 0.25 and 0.75. It runs after setVisibleScreen, so the cloned set already holds
     * the other frames as GONE.
     */
    private void setFullScreen() {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(fullContainer);
        switch (getFocusStatus()) {
            case first:
                constraintSet.setGuidelinePercent(R.id.guideline1, 0.00f);
                constraintSet.setGuidelinePercent(R.id.guideline2, 1.0f);
                constraintSet.setGuidelinePercent(R.id.guideline3, 0.00f);
                constraintSet.setGuidelinePercent(R.id.guideline4, 1.0f);
                constraintSet.setGuidelinePercent(R.id.guideline5, 0.25f);
                constraintSet.setGuidelinePercent(R.id.guideline6, 0.75f);
                break;
            case second:
                constraintSet.setGuidelinePercent(R.id.guideline1, 0.0f);
                constraintSet.setGuidelinePercent(R.id.guideline2, 0.0f);
                constraintSet.setGuidelinePercent(R.id.guideline3, 0.00f);
                constraintSet.setGuidelinePercent(R.id.guideline4, 1.0f);
                constraintSet.setGuidelinePercent(R.id.guideline5, 0.25f);
                constraintSet.setGuidelinePercent(R.id.guideline6, 0.75f);
                break;
            case third:
                constraintSet.setGuidelinePercent(R.id.guideline1, 0.0f);
                constraintSet.setGuidelinePercent(R.id.guideline2, 1.0f);
                constraintSet.setGuidelinePercent(R.id.guideline3, 0.0f);
                constraintSet.setGuidelinePercent(R.id.guideline4, 0.0f);
                constraintSet.setGuidelinePercent(R.id.guideline5, 0.0f);
                constraintSet.setGuidelinePercent(R.id.guideline6, 1.0f);
                break;
            case fourth:
                constraintSet.setGuidelinePercent(R.id.guideline1, 0.0f);
                constraintSet.setGuidelinePercent(R.id.guideline2, 1.0f);
                constraintSet.setGuidelinePercent(R.id.guideline3, 0.0f);
                constraintSet.setGuidelinePercent(R.id.guideline4, 0.0f);
                constraintSet.setGuidelinePercent(R.id.guideline5, 0.0f);
                constraintSet.setGuidelinePercent(R.id.guideline6, 0.0f);
                break;
        }
        constraintSet.applyTo(fullContainer);
    }

    /**
     * Leaves only the focused frame, its container and its player view visible and hides the other
     * three with GONE; unlike setScreenNum it neither changes screenNum nor moves focus, so
     * focusStatus stays on the frame being enlarged.
     */
    private void setVisibleScreen(){
        switch (getFocusStatus()){
            case first:
                first_frame.setVisibility(View.VISIBLE);
                exo_fragment1.setVisibility(View.VISIBLE);
                exoPlayerFragment1.setViewVisibility(View.VISIBLE);
                second_frame.setVisibility(View.GONE);
                exo_fragment2.setVisibility(View.GONE);
                exoPlayerFragment2.setViewVisibility(View.GONE);
                third_frame.setVisibility(View.GONE);
                exo_fragment3.setVisibility(View.GONE);
                exoPlayerFragment3.setViewVisibility(View.GONE);
                forth_frame.setVisibility(View.GONE);
                exo_fragment4.setVisibility(View.GONE);
                exoPlayerFragment4.setViewVisibility(View.GONE);
                break;
            case second:
                first_frame.setVisibility(View.GONE);
                exo_fragment1.setVisibility(View.GONE);
                exoPlayerFragment1.setViewVisibility(View.GONE);
                second_frame.setVisibility(View.VISIBLE);
                exo_fragment2.setVisibility(View.VISIBLE);
                exoPlayerFragment2.setViewVisibility(View.VISIBLE);
                third_frame.setVisibility(View.GONE);
                exo_fragment3.setVisibility(View.GONE);
                exoPlayerFragment3.setViewVisibility(View.GONE);
                forth_frame.setVisibility(View.GONE);
                exo_fragment4.setVisibility(View.GONE);
                exoPlayerFragment4.setViewVisibility(View.GONE);
                break;
            case third:
                first_frame.setVisibility(View.GONE);
                exo_fragment1.setVisibility(View.GONE);
                exoPlayerFragment1.setViewVisibility(View.GONE);
                second_frame.setVisibility(View.GONE);
                exo_fragment2.setVisibility(View.GONE);
                exoPlayerFragment2.setViewVisibility(View.GONE);
                third_frame.setVisibility(View.VISIBLE);
                exo_fragment3.setVisibility(View.VISIBLE);
                exoPlayerFragment3.setViewVisibility(View.VISIBLE);
                forth_frame.setVisibility(View.GONE);
                exo_fragment4.setVisibility(View.GONE);
                exoPlayerFragment4.setViewVisibility(View.GONE);
                break;
            case fourth:
                first_frame.setVisibility(View.GONE);
                exo_fragment1.setVisibility(View.GONE);
                exoPlayerFragment1.setViewVisibility(View.GONE);
                second_frame.setVisibility(View.GONE);
                exo_fragment2.setVisibility(View.GONE);
                exoPlayerFragment2.setViewVisibility(View.GONE);
                third_frame.setVisibility(View.GONE);
                exo_fragment3.setVisibility(View.GONE);
                exoPlayerFragment3.setViewVisibility(View.GONE);
                forth_frame.setVisibility(View.VISIBLE);
                exo_fragment4.setVisibility(View.VISIBLE);
                exoPlayerFragment4.setViewVisibility(View.VISIBLE);
                break;
        }
    }

    //call alert dailog when press ok btn
    private void showAddScreenDlgFragment() {
        // The listener below acts on positions 0, 1 and 2 in this order, and only the third label
        // depends on is_full.
        List<String> menuItems = new ArrayList<>();
        menuItems.add(getString(R.string.add_screen));
        menuItems.add(getString(R.string.change_channel));
        if(is_full){
            menuItems.add(getString(R.string.small_screen));
        }else {
            menuItems.add(getString(R.string.full_screen));
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // If a menu with this tag is already attached, the method returns without showing another
        // one.
        Fragment prev = fragmentManager.findFragmentByTag("fragment_alert");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
            return;
        }
        addScreenDlgFragment = AddScreenDlgFragment.newInstance(menuItems);
        addScreenDlgFragment.setSelectPositionListener(position -> {
            switch (position){
                case 0:
                    // Adding a frame raises screenNum by one, and setScreenNum then focuses the
                    // new frame, so the picker opened afterwards fills that frame. For example,
                    // from second the count becomes third, third_frame takes focus and the picked
                    // channel plays in slot 2.
                    switch (screenNum){
                        case second:
                            screenNum = ScreenNum.third;
                            setScreenNum(screenNum);
                            addScreenDlgFragment.dismiss();
                            // The picker is posted to the main thread 200 ms later, after the
                            // menu's dismiss has been requested.
                            new Handler().postDelayed(() -> showChannelDlgFragment(), 200);
                            break;
                        case third:
                            screenNum = ScreenNum.fourth;
                            setScreenNum(screenNum);
                            addScreenDlgFragment.dismiss();
                            new Handler().postDelayed(() -> showChannelDlgFragment(), 200);
                            break;
                        case first:
                            screenNum = ScreenNum.second;
                            setScreenNum(screenNum);
                            addScreenDlgFragment.dismiss();
                            new Handler().postDelayed(() -> showChannelDlgFragment(), 200);
                            break;
                        // With four frames already shown, nothing is added; the grid comes back
                        // and the menu closes.
                        default:
                            setScreenNum(screenNum);
                            addScreenDlgFragment.dismiss();
                            break;
                    }
                    // Every branch above calls setScreenNum, which restores the grid, so
                    // full-screen mode ends here whatever the count was.
                    is_full = false;
                    break;
                case 1:
                    // Changes the channel of whichever frame has focus, leaving the layout as it
                    // is.
                    addScreenDlgFragment.dismiss();
                    showChannelDlgFragment();
                    break;
                case 2:
                    // Leaving full screen rebuilds the grid for the current count, and
                    // setScreenNum also focuses the newest frame. As a result, focus and sound go
                    // to that frame, which may not be the one that was enlarged. Entering full
                    // screen hides the other frames before moving the guidelines, so the clone
                    // captures them as hidden.
                    if(is_full){
                        is_full = false;
                        setScreenNum(screenNum);
                    }else {
                        is_full = true;
                        setVisibleScreen();
                        setFullScreen();
                    }
                    addScreenDlgFragment.dismiss();
                    break;
            }
        });
        addScreenDlgFragment.show(fragmentManager, "fragment_alert");
    }

    /**
     * Opens the channel picker at the last chosen category and channel; a choice updates both
     * positions in memory and plays in the focused frame.
     */
    private void showChannelDlgFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag("fragment_channel");
        // If a picker with this tag is already attached, the method returns without opening
        // another one.
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
            return;
        }
        showNormalDlgFragment = ShowNormalDlgFragment.newInstance(category_pos, channel_pos,true);
        showNormalDlgFragment.setSelectedLiveChannelWithEpg((liveChannelWithEpgModel, catPos, chPos) -> {
            // Positions are stored before playing so the next picker opens at this choice.
            showNormalDlgFragment.dismiss();
            category_pos = catPos;
            channel_pos = chPos;
            playSelectedChannel(liveChannelWithEpgModel);
        });
        showNormalDlgFragment.show(fragmentManager, "fragment_channel");
    }

    /**
     * Maps the focused frame to slot 0 to 3 and passes on only the stream id of the chosen
     * channel.
     */
    private void playSelectedChannel(LiveChannelWithEpgModel liveChannelWithEpgModel){
        switch (getFocusStatus()){
            case first:
                playChannel(0, liveChannelWithEpgModel.getLiveTVModel().getStream_id());
                break;
            case second:
                playChannel(1, liveChannelWithEpgModel.getLiveTVModel().getStream_id());
                break;
            case third:
                playChannel(2, liveChannelWithEpgModel.getLiveTVModel().getStream_id());
                break;
            case fourth:
                playChannel(3, liveChannelWithEpgModel.getLiveTVModel().getStream_id());
                break;
        }
    }

    /**
     * Builds a new player fragment for the stream and stores it in the slot's field before loading
     * it, so later setMute and setViewVisibility calls reach the player now on screen. The second
     * argument is 100 for every slot, and a num outside 0 to 3 does nothing.
     */
    private void playChannel(int num, int stream_id){
        switch (num){
            case 0:
                exoPlayerFragment1 = ExoPlayerFragment1.newInstance(stream_id, 100);
                loadFragment(exoPlayerFragment1);
                break;
            case 1:
                exoPlayerFragment2 = ExoPlayerFragment2.newInstance(stream_id, 100);
                loadFragment2(exoPlayerFragment2);
                break;
            case 2:
                exoPlayerFragment3 = ExoPlayerFragment3.newInstance(stream_id, 100);
                loadFragment3(exoPlayerFragment3);
                break;
            case 3:
                exoPlayerFragment4 = ExoPlayerFragment4.newInstance(stream_id, 100);
                loadFragment4(exoPlayerFragment4);
                break;
        }
    }

    /**
     * replace takes out whatever fragment the first container held before adding this one. commit
     * is asynchronous, so the new fragment attaches on a later pass of the main loop.
     */
    private void loadFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.exo_fragment1, fragment);
        ft.commit();
    }

    /**
     * Same as loadFragment, for the second frame's container.
     */
    private void loadFragment2(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.exo_fragment2, fragment);
        ft.commit();
    }

    /**
     * Same as loadFragment, for the third frame's container.
     */
    private void loadFragment3(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.exo_fragment3, fragment);
        ft.commit();
    }

    /**
     * Same as loadFragment, for the fourth frame's container.
     */
    private void loadFragment4(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.exo_fragment4, fragment);
        ft.commit();
    }

    private void releaseMediaPlayer(int pos) {
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (int i = 0; i < 4; i++) {
            releaseMediaPlayer(i);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (int i = 0; i < 4; i++) {
            releaseMediaPlayer(i);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (int i = 0; i < 4; i++) {
            releaseMediaPlayer(i);
        }
    }

    /**
     * Acts only on key-down events, and every event still goes on to super, so focused views and
     * the default key handling see it too.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    showAddScreenDlgFragment();
                    break;
                case KeyEvent.KEYCODE_BACK:
                    // Closes the activity on the back key-down; the event is still passed to super
                    // below.
                    finish();
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        int pos = 0;
        switch (view.getId()) {
            case R.id.first_frame:
                if (hasFocus) {
                    setFocusStatus(FocusStatus.first);
                }
                break;
            case R.id.second_frame:
                if (hasFocus) {
                    setFocusStatus(FocusStatus.second);
                    pos = 1;
                }
                break;
            case R.id.third_frame:
                if (hasFocus) {
                    pos = 2;
                    setFocusStatus(FocusStatus.third);
                }
                break;
            case R.id.forth_frame:
                if (hasFocus) {
                    pos = 3;
                    setFocusStatus(FocusStatus.fourth);
                }
                break;
        }
        // Exactly one slot is unmuted on each call; all four are set every time, so a slot whose
        // fragment was just replaced gets the right volume at the next focus change.
        for (int i = 0; i < 4; i++) {
            if (i != pos) {
                setMute(true, i);
            }else {
                setMute(false, i);
            }
        }
    }

    /**
     * Volume 0 silences a slot and 100 restores it. A null fragment field skips the slot, and a
     * pos outside 0 to 3 does nothing. The flag written is false after muting and true after
     * unmuting.
     */
    private void setMute(boolean mute, int pos) {
        switch (pos) {
            case 0:
                if (exoPlayerFragment1 != null) {
                    if (mute) {
                        exoPlayerFragment1.setVolume(0);
                        muteList.set(pos, false);
                    }else {
                        exoPlayerFragment1.setVolume(100);
                        muteList.set(pos, true);
                    }
                }
                break;
            case 1:
                if (exoPlayerFragment2 != null) {
                    if (mute) {
                        exoPlayerFragment2.setVolume(0);
                        muteList.set(pos, false);
                    }else {
                        exoPlayerFragment2.setVolume(100);
                        muteList.set(pos, true);
                    }
                }
                break;
            case 2:
                if (exoPlayerFragment3 != null) {
                    if (mute) {
                        exoPlayerFragment3.setVolume(0);
                        muteList.set(pos, false);
                    }else {
                        exoPlayerFragment3.setVolume(100);
                        muteList.set(pos, true);
                    }
                }
                break;
            case 3:
                if (exoPlayerFragment4 != null) {
                    if (mute) {
                        exoPlayerFragment4.setVolume(0);
                        muteList.set(pos, false);
                    }else {
                        exoPlayerFragment4.setVolume(100);
                        muteList.set(pos, true);
                    }
                }
                break;
        }
    }
}
