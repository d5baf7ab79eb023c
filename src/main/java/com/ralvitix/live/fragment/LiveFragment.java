/*
 * Runs the live TV screen. It has a category column, a paged channel list with the programme now
 * on air, and a player view that either fills the screen or sits beside the lists. Key presses
 * reach myOnKeyDown, or the info dialog's click listener while that dialog is open. Both change
 * the shared positions: category_pos and channel_pos for what is browsed, previous_category and
 * previous_pos for what plays. Tuning goes through playChannelByPosition, which saves the
 * position, loads EPG events and rebuilds the player for a .ts URL made from saved account
 * settings. Short delays are Runnables on one Handler that count a field down and repost
 * themselves; onPause, onStop and onDestroy each clear them all. The playing stream can be
 * recorded with PRDownloader and uploaded over FTP, and finished recordings are added to a list
 * kept in preferences.
 */
package com.ralvitix.live.fragment;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TrackSelectionDialogBuilder;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.ErrorMessageProvider;
import com.google.android.exoplayer2.util.Util;
import com.ralvitix.live.R;
import com.ralvitix.live.activity.HomeActivity;
import com.ralvitix.live.activity.MultiViewNewActivity;
import com.ralvitix.live.adapter.CategoryRecyclerAdapter;
import com.ralvitix.live.adapter.ChannelRecyclerAdapter;
import com.ralvitix.live.apps.Constants;
import com.ralvitix.live.apps.FatCatTVApp;
import com.ralvitix.live.apps.GetRealmModels;
import com.ralvitix.live.apps.LiveVerticalGridView;
import com.ralvitix.live.dialogfragment.ExitDlgFragment;
import com.ralvitix.live.dialogfragment.GuideDlgFragment;
import com.ralvitix.live.dialogfragment.LockDlgFragment;
import com.ralvitix.live.dialogfragment.RecordOptionDlgFragment;
import com.ralvitix.live.dialogfragment.SearchDlgFragment;
import com.ralvitix.live.dialogfragment.ShowLiveInfoDlgFragment;
import com.ralvitix.live.dialogfragment.ShowNormalDlgFragment;
import com.ralvitix.live.helper.SharedPreferenceHelper;
import com.ralvitix.live.models.CategoryModel;
import com.ralvitix.live.models.EPGChannel;
import com.ralvitix.live.models.EPGEvent;
import com.ralvitix.live.models.LiveChannelWithEpgModel;
import com.ralvitix.live.models.RecordingModel;
import com.ralvitix.live.models.SelectedChannel;
import com.ralvitix.live.models.User;
import com.ralvitix.live.player.DemoUtil;
import com.ralvitix.live.player.DownloadTracker;
import com.ralvitix.live.utils.Utils;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class LiveFragment extends MyFragment {
    ConstraintLayout fullContainer;
    ConstraintLayout info_lay;
    ImageView left_image;
    ImageView right_image;
    TextView group;
    TextView epg;
    TextView txt_group;
    TextView txt_program;
    TextView txt_program_time;
    TextView txt_program_duration;
    TextView txt_program_description;
    TextClock txt_clock;
    TextView txt_num;
    TextView txt_name;
    RelativeLayout exo_frame;

    LinearLayout ly_rec;
    LiveVerticalGridView channel_list;
    LiveVerticalGridView category_list;
    ExitDlgFragment exitDlgFragment;
    ProgressBar progress_bar;
    LinearLayout def_lay;
    PlayerView player_view;
    SearchDlgFragment searchDlgFragment;
    LockDlgFragment lockDlgFragment;
    GuideDlgFragment guideDlgFragment;
    RecordOptionDlgFragment recordOptionDlgFragment;
    /**
     * Holds the single item built for the stream being tuned; playChannel replaces this list on
     * every tune before handing it to playVideo.
     */
    List<MediaItem> initMediaItems = new ArrayList<>();

    ChannelRecyclerAdapter channelRecyclerAdapter;
    CategoryRecyclerAdapter categoryRecyclerAdapter;
    private List<RecordingModel> recordingModels;



    User user = new User();
    SharedPreferenceHelper sharedPreferenceHelper;
    SimpleExoPlayer player;
    /**
     * URL of the stream last handed to the player, built in getLiveStreamUrl. startRecording
     * downloads from this same URL, so a recording captures the playing stream rather than the row
     * under the cursor.
     */
    String content_url;
    DataSource.Factory dataSourceFactory;
    List<MediaItem> mediaItems;

    String category_name;
    int category_pos;
    int channel_pos;
    /**
     * Row of the playing channel within the list of previous_category. It starts at the restored
     * channel_pos in onCreateView and is updated by playChannelByPosition and the up/down
     * handlers. BACK and the category column return the cursor to it when the user stops browsing.
     */
    int previous_pos=-1;
    /**
     * Category index of the playing channel, while category_pos follows what the list shows. When
     * the two differ the user is browsing another category, and BACK and onResume reload
     * previous_category before selecting previous_pos.
     */
    int previous_category;
    /**
     * Stream id of the playing channel, or -1 before the first tune. playChannelByPosition reads
     * it before overwriting it, so the old and new ids can be stored as a pair. The player
     * listener retunes with it after a stream ends or fails.
     */
    int mStream_id = -1;
    /**
     * Digits typed on the remote so far, as text. Each digit is appended and parsed into move_pos;
     * findAndShowChannel and findChannelInfo reset it to empty.
     */
    String key = "";
    /**
     * True while the video fills the screen. Most key handling branches on it: in full screen, up
     * and down change channel and BACK asks to exit, while in windowed mode the keys move through
     * the lists.
     */
    boolean is_full = false;
    /**
     * Set only by showCategoryModel. The info timer checks it, so the info dialog never pops up
     * over the open category column.
     */
    boolean is_category_show = false;
    Handler handler = new Handler();
    List<CategoryModel> live_categories;
    List<LiveChannelWithEpgModel> channelWithEpgModels;
    EPGChannel current_channel;
    EPGEvent current_event;
    ShowLiveInfoDlgFragment showLiveInfoDlgFragment;
    ShowNormalDlgFragment showNormalDlgFragment;
    LiveChannelWithEpgModel currentChannelEpgModel;

    /**
     * Channel number built from key; findChannelInfo tunes the channel that carries this number.
     */
    int move_pos;
    /**
     * Countdown fields for the self-reposting tickers below: chTime for channel up/down, move_time
     * for typed numbers, and the three show/hide fields for the EPG panel and the info dialog.
     * Each ticker sets its field, lowers it on every run and acts on the run that finds it at 0.
     */
    int chTime;
    int move_time;
    private int epg_show_time;
    private int info_show_time;
    private int info_hide_time;
    /**
     * Shared by all instances and created in the static block; initView installs it as the
     * process-wide CookieHandler default.
     */
    static final CookieManager DEFAULT_COOKIE_MANAGER;
    int osd_time = 10;
    /**
     * True until the first onResume, which then skips retuning because onCreateView has just
     * started playback.
     */
    boolean is_create = true;
    long mExitTime = System.currentTimeMillis();

    /**
     * Track selector of the current player, or null when no player exists. releaseMediaPlayer
     * clears it, and the caption toggle and the subtitle list do nothing while it is null.
     */
    DefaultTrackSelector trackSelector;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // initView must run first. It binds the views and builds the data source factory and the
        // initial track parameters that the tune at the end of this method relies on.
        View view = inflater.inflate(R.layout.fragment_live, container, false);
        initView(view);
        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
        user = sharedPreferenceHelper.getSharedPreferenceUser();

        Constants.getLiveFilter(sharedPreferenceHelper.getSharedPreferenceInvisibleLiveCategory());
        int savedOsdTime = sharedPreferenceHelper.getSharedPreferenceOsdPosition();
        // The saved option is an index, turned into seconds in steps of 5: option 0 gives 5 s,
        // option 1 gives 10 s and option 3 gives 20 s.
        osd_time = (savedOsdTime + 1) * 5;
        // The category and row read here are the ones playChannelByPosition saved on the last
        // tune, so the screen reopens on the channel that played last.
        category_pos = sharedPreferenceHelper.getSharedPreferenceLiveCategoryPos();
        Log.e("category_pos",""+category_pos);
        previous_category=category_pos;
        channel_pos = sharedPreferenceHelper.getSharedPreferenceLiveChannelPos();

        // category_pos indexes into this filtered list, so the restored value must lie within it
        // for the lookup on the next line.
        live_categories = FatCatTVApp.live_categories_filter;
        category_name = live_categories.get(category_pos).getName();
        // A category click either opens the PIN dialog, for ids in Constants.xxx_category_id, or
        // loads that category's channels at once. Cursor moves without a click do nothing here.
        // Going back to the playing category puts the selection on the playing row again.
        categoryRecyclerAdapter = new CategoryRecyclerAdapter(getContext(), new ArrayList<>(), true,
                (categoryModel, position, is_clicked) -> {
                    if (is_clicked) {
                        if(Constants.xxx_category_id.contains(live_categories.get(position).getId())){
                            showPinDlgFragment(position);
                        }else {
                            category_pos = position;
                            channelWithEpgModels = GetRealmModels.getLiveChannelByCategory(getContext(), live_categories.get(position).getId(), "");
                            setChannelsToAdapter(channelWithEpgModels,false);
                            if(previous_category==category_pos){
                                channelRecyclerAdapter.setSelectedItem(previous_pos);
                                channel_list.setSelectedPosition(previous_pos);
                            }
                        }
                    }
                    return null;
                });
        categoryRecyclerAdapter.setData(live_categories, category_pos);
        category_list.setAdapter(categoryRecyclerAdapter);

        category_list.setSelectedPosition(category_pos);
        category_list.setNumColumns(1);

        category_list.setPreserveFocusAfterLayout(true);
        // A one-element array lets the anonymous listener below replace the remembered view. Only
        // the item view under the cursor keeps the selected state, because the old one is cleared
        // before the new one is set.
        View[] previousCategoryView = {null};

        category_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);

                if (previousCategoryView[0] != null) {
                    previousCategoryView[0].setSelected(false);
                }
                if (child != null) {
                    previousCategoryView[0] = child.itemView;
                    previousCategoryView[0].setSelected(true);
                }
            }
        });

        // A click on a row tunes it, or goes to full screen when that row is the playing stream;
        // clicks are ignored in full screen. A non-click callback means the cursor moved. It only
        // refreshes the EPG panel for the new row, so browsing never changes what plays.
        channelRecyclerAdapter = new ChannelRecyclerAdapter(getContext(), new ArrayList<>(), channel_list,
            (liveChannelWithEpgModel, position, is_clicked) -> {
                if (is_clicked) {
                    if (!is_full) {
                        // Clicking the row that is already playing, matched by stream id, goes to
                        // full screen instead of restarting the stream. The checks run before
                        // current_channel is read, which is null until a channel has played.
                        if (previous_pos>=0 && previous_pos<channelWithEpgModels.size() && current_channel != null && current_channel.getStream_id() == channelWithEpgModels.get(position).getLiveTVModel().getStream_id()){
                            is_full = true;
                            setFull();
                            handler.removeCallbacks(infoTicker);
                            mInfoShowTimer();
                        }else {
                            previous_category=category_pos;
                            // Switching channels ends a running recording, and what was captured
                            // so far is kept: pausing stops the download and its pause listener
                            // saves the file.
                            if(ly_rec.getVisibility()==VISIBLE){
                                ly_rec.setVisibility(GONE);
                                PRDownloader.pause(downloadId);
                            }
                            playChannelByPosition(position);
                        }
                    }
                } else {
                    // channel_pos follows the cursor while previous_pos keeps the playing row;
                    // controlFav acts on this cursor row.
                    channel_pos=position;

                    // The pending EPG ticker is cancelled first, so during fast scrolling the
                    // panel is only filled for the row where the cursor stops, 100 ms after it
                    // stops.
                    handler.removeCallbacks(epgTicker);
                    mEpgShowTimer(channelWithEpgModels.get(channel_pos).getEpg_list());
                }
                return null;
            });

       // Pages are added as the adapter asks for them, and each page's EPG events are read when
       // the page is cut. Rows past the loaded pages keep empty event lists until
       // playChannelByPosition or the info dialog loads them.
       channelRecyclerAdapter.setOnLoadMoreListener(current_page -> {
           channelRecyclerAdapter.setChannelData(getLiveChannelSubList(channelWithEpgModels,current_page),true);
       });
        channel_list.setAdapter(channelRecyclerAdapter);
        channel_list.setSelectedPosition(channel_pos);
        channel_list.setNumColumns( 1);
        channel_list.setLoop(false);
        channel_list.setPreserveFocusAfterLayout(true);
        View[] previousSelectedView = {null};

        channel_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                if (previousSelectedView[0] != null) {
                    previousSelectedView[0].setSelected(false);
                }
                if (child != null) {
                    previousSelectedView[0] = child.itemView;
                    previousSelectedView[0].setSelected(true);
                }
            }
        });
        // A restored category listed in Constants.xxx_category_id is not reopened at start, so its
        // PIN dialog is not bypassed. The list falls back to category 0, row 0.
        if(Constants.xxx_category_id.contains(live_categories.get(category_pos).getId())){
            category_pos=0;
            previous_category=0;
            channel_pos=0;
        }
        channelWithEpgModels = GetRealmModels.getLiveChannelByCategory(getContext(), live_categories.get(category_pos).getId(), "");

        // The saved row can lie past the end if the category now has fewer channels, and then row
        // 0 is used. With 20 channels and a saved row of 25, playback starts at row 0.
        if(channel_pos>channelWithEpgModels.size()-1){
            channel_pos=0;
        }
        Log.e("category_pos1",""+category_pos);
        // The restored row counts as the playing row, so setChannelsToAdapter marks it selected
        // and BACK can return to it.
        previous_pos=channel_pos;

        setChannelsToAdapter(channelWithEpgModels,true);

        channel_list.setSelectedPosition(channel_pos);
        // With channels present, the screen opens in full screen on the restored channel and the
        // info dialog follows after a short delay. An empty category leaves the windowed lists and
        // builds no player.
        if (channelWithEpgModels.size() > 0) {
            is_full = true;
            setFull();
            playChannelByPosition(channel_pos);
            handler.removeCallbacks(infoTicker);
            mInfoShowTimer();
        }
        return view;
    }

    /**
     * Opens the PIN dialog before switching to a protected category. If a dialog tagged
     * fragment_lock already exists, the method returns without opening a second one. The entered
     * PIN is compared with the saved one, ignoring case. A match loads the category as an
     * unprotected click would; a mismatch shows a toast and leaves the dialog open for another
     * try.
     */
    private void showPinDlgFragment(int position) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_lock");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
            return;
        }
        lockDlgFragment = LockDlgFragment.newInstance(getString(R.string.enter_parental_password));

        lockDlgFragment.setPinChangedListener(new_pin -> {
            if (new_pin.equalsIgnoreCase(sharedPreferenceHelper.getSharedPreferencePinCode())) {
                lockDlgFragment.dismiss();
                category_pos = position;
                channelWithEpgModels = GetRealmModels.getLiveChannelByCategory(getContext(), live_categories.get(position).getId(), "");
                setChannelsToAdapter(channelWithEpgModels,false);
                if(previous_category==category_pos){
                    channelRecyclerAdapter.setSelectedItem(previous_pos);
                    channel_list.setSelectedPosition(previous_pos);
                }
            } else {
                Toast.makeText(getContext(), getString(R.string.pin_incorrect), Toast.LENGTH_SHORT).show();
            }
        });
        lockDlgFragment.show(fm, "fragment_lock");
    }


    /**
     * Loads the first page of a category into the list and sets the selection. is_start means the
     * list is being set up around channel_pos, so the first page is made large enough to hold it.
     * channel_pos 250 gives ((250 / 100) + 1) * 100 = 300 rows, while a plain category switch uses
     * 100. Constants.LOAD_MORE is shared, so the size chosen here also sets the stride of every
     * later page.
     */
    private void setChannelsToAdapter(List<LiveChannelWithEpgModel> channelWithEpgModels, boolean is_start) {
        if(is_start){
            Constants.LOAD_MORE=((channel_pos/100)+1)*100;
        }else {
            Constants.LOAD_MORE=100;
        }
        // category_name follows the list's category; showCategoryModel prints it in txt_group
        // while the column is open.
        category_name = live_categories.get(category_pos).getName();
        channelRecyclerAdapter.setChannelData(getLiveChannelSubList(channelWithEpgModels,0),false);
        // Turns focus back on for channel_pos. This undoes the setFocusDisable(channel_pos, true)
        // call made when LEFT moves into the category column.
        if(channelWithEpgModels.size()>channel_pos){
            channelRecyclerAdapter.setFocusDisable(channel_pos,false);
        }
        // On a switch to another category the cursor goes to row 0; going back to the playing
        // category is left to the callers, which reselect previous_pos. In start mode the playing
        // row is marked if it exists in this list.
        if(!is_start){
            if(previous_category!=category_pos) {
                if (channelWithEpgModels.size() > 0) {
                    channel_list.setSelectedPosition(0);
                }
            }
        }else {
            if (channelWithEpgModels.size() > previous_pos) {
                channelRecyclerAdapter.setSelectedItem(previous_pos);
            }
        }
    }
    /**
     * Returns page page_no of channels, with Constants.LOAD_MORE rows per page. With 250 channels
     * and a page size of 100, page 0 is rows 0–99, page 1 is rows 100–199, page 2 is rows 200–249,
     * and page 3 is empty. The result is a subList view of channels, not a copy.
     */
    private List<LiveChannelWithEpgModel> getLiveChannelSubList( List<LiveChannelWithEpgModel> channels, int page_no) {
        if (channels.size() <= Constants.LOAD_MORE * page_no) {
            return new ArrayList<>();
        } else if (channels.size() <= (page_no + 1) * Constants.LOAD_MORE) {
            return setEpgEvents(channels.subList(page_no * Constants.LOAD_MORE, channels.size()));
        } else {
            return setEpgEvents(channels.subList(page_no * Constants.LOAD_MORE, (page_no + 1) * Constants.LOAD_MORE));

        }
    }

    /**
     * Reads the stored EPG events of each channel and writes them into that model. The models are
     * the same objects held by channelWithEpgModels, so loading through a subList fills the full
     * list's rows too. The returned list is the one passed in.
     */
    private List<LiveChannelWithEpgModel> setEpgEvents(List<LiveChannelWithEpgModel> channelWithEpgModels) {
        for(int i=0;i<channelWithEpgModels.size();i++){
         List<EPGEvent> epgEvents= GetRealmModels.getEpgEvents(getContext(),channelWithEpgModels.get(i).getLiveTVModel());
            channelWithEpgModels.get(i).setEpg_list(epgEvents);
        }
        return channelWithEpgModels;
    }

    private void initView(View view) {
        fullContainer = view.findViewById(R.id.fullContainer);
        info_lay=view.findViewById(R.id.info_lay);
        left_image = view.findViewById(R.id.left_image);
        right_image = view.findViewById(R.id.right_image);
        group = view.findViewById(R.id.group);
        epg = view.findViewById(R.id.epg);
        txt_group = view.findViewById(R.id.txt_group);
        txt_program = view.findViewById(R.id.txt_program);
        txt_program_time = view.findViewById(R.id.txt_program_time);
        txt_program_duration = view.findViewById(R.id.txt_program_duration);
        txt_program_description = view.findViewById(R.id.txt_program_description);
        txt_clock = view.findViewById(R.id.txt_clock);
        txt_num = view.findViewById(R.id.txt_num);
        txt_name = view.findViewById(R.id.txt_name);
        channel_list = view.findViewById(R.id.channel_list);
        category_list = view.findViewById(R.id.category_list);
        exo_frame = view.findViewById(R.id.exo_frame);
        player_view = view.findViewById(R.id.player_view);
        progress_bar = view.findViewById(R.id.progress_bar);
        def_lay = view.findViewById(R.id.def_lay);

        ly_rec=view.findViewById(R.id.ly_rec);
        ly_rec.setVisibility(GONE);

        // While this activity is in front, the volume keys adjust the music stream.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // There is no on-screen controller; all control comes from the keys handled in myOnKeyDown
        // and the dialogs.
        player_view.setUseController(false);
        player_view.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        player_view.setErrorMessageProvider(new PlayerErrorMessageProvider());
        // Embedded caption styles are ignored, so every subtitle uses the style below: white text
        // on a transparent background and window, with no edge.
        player_view.getSubtitleView().setApplyEmbeddedStyles(false);
        CaptionStyleCompat captionStyle = new CaptionStyleCompat(Color.WHITE, Color.TRANSPARENT, Color.TRANSPARENT,
                CaptionStyleCompat.EDGE_TYPE_NONE, Color.TRANSPARENT, null);
        player_view.getSubtitleView().setStyle(captionStyle);

        dataSourceFactory =DemoUtil.getDataSourceFactory(getContext());
        // The cookie manager only replaces the process default when another handler is installed,
        // so recreating the view does not swap it each time.
        CookieHandler cookieHandler = CookieHandler.getDefault();
        if (cookieHandler != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }
        // The renderers at index 2 and 3 start disabled because is_cc is false. The parameters are
        // kept in a field and applied to every new track selector in playVideo, so the caption
        // choice lasts across channel changes.
        trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder(/* context= */ getContext())
                .setRendererDisabled(3,!is_cc)
                .setRendererDisabled(2,!is_cc)
                .build();
    }


    /**
     * Shows or hides the category column by moving layout guidelines and toggling the views around
     * it. Percents below 0 or above 1 place a guideline outside the container, so the views tied
     * to it can sit past the screen edge. While the column shows, the player frame, info panel,
     * clock and EPG label are hidden and the category name appears. Hiding it brings them back and
     * restores the frame's 30 dp side margins.
     */
    private void showCategoryModel(boolean is_show) {
        is_category_show = is_show;
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(fullContainer);
        if (is_show) {

            constraintSet.setGuidelinePercent(R.id.guideline1, 0.0f);
            constraintSet.setGuidelinePercent(R.id.guideline2, 0.3f);
            constraintSet.setGuidelinePercent(R.id.guideline3, 1.0f);
            constraintSet.setGuidelinePercent(R.id.guideline6, 1.55f);

        }
        else {

            constraintSet.setGuidelinePercent(R.id.guideline1, -0.3f);
            constraintSet.setGuidelinePercent(R.id.guideline2, 0f);
            constraintSet.setGuidelinePercent(R.id.guideline3, 0.5f);
            constraintSet.setGuidelinePercent(R.id.guideline6, 1.0f);
        }
        constraintSet.applyTo(fullContainer);

        if (is_show) {
            exo_frame.setVisibility(GONE);
            info_lay.setVisibility(GONE);
            txt_clock.setVisibility(GONE);
            epg.setVisibility(GONE);
            right_image.setVisibility(GONE);
            txt_group.setVisibility(VISIBLE);
            txt_group.setText(" : " + category_name);
            left_image.setImageResource(R.drawable.right_row);

        } else {
            exo_frame.setVisibility(VISIBLE);
            info_lay.setVisibility(VISIBLE);
            txt_clock.setVisibility(VISIBLE);
            txt_group.setVisibility(GONE);
            epg.setVisibility(VISIBLE);
            right_image.setVisibility(VISIBLE);
            left_image.setImageResource(R.drawable.left_row);
            setMargins(exo_frame, Utils.dp2px(getContext(),30), 0, Utils.dp2px(getContext(),30), 0);
        }
    }

    /**
     * Switches the layout between full screen and the windowed list view according to is_full,
     * which the caller sets first. In full screen the player frame loses its margins and
     * guideline4 and guideline5 sit at 0 and 1. In windowed mode they sit at 0.07 and 0.55 and the
     * frame gets 30 dp margins on both sides.
     */
    private void setFull()
    {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(fullContainer);
        if (is_full)
        {

            constraintSet.setGuidelinePercent(R.id.guideline2,-0.5f);
            constraintSet.setGuidelinePercent(R.id.guideline3,0.0f);
            constraintSet.setGuidelinePercent(R.id.guideline4,0.0f);
            constraintSet.setGuidelinePercent(R.id.guideline5,1.0f);

        }else
        {

            constraintSet.setGuidelinePercent(R.id.guideline2,0.0f);
            constraintSet.setGuidelinePercent(R.id.guideline3,0.5f);
            constraintSet.setGuidelinePercent(R.id.guideline4,0.07f);
            constraintSet.setGuidelinePercent(R.id.guideline5,0.55f);
        }
        constraintSet.applyTo(fullContainer);

        if (is_full){
            setMargins(exo_frame,0, 0, 0, 0);
        }
        else {
            setMargins(exo_frame, Utils.dp2px(getContext(),30), 0, Utils.dp2px(getContext(),30), 0);
        }
    }

    /**
     * Margins change only when the view's layout params support them; otherwise the params are
     * left alone and no layout pass is requested.
     */
    private void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * Opens the category and channel picker over full screen, starting at the current category and
     * row. It shares the fragment_alert tag with the exit dialog, so while either one is open the
     * other does not open.
     */
    private void showNormalCategoryDlgFragment() {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_alert");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
            return;
        }
        showNormalDlgFragment = ShowNormalDlgFragment.newInstance(category_pos,channel_pos,false);

        // is_clicked true means a channel was picked. Picking the one already playing just closes
        // the dialog and shows the info again, and any other pick switches category and tunes.
        // False closes the dialog and opens the guide.
        showNormalDlgFragment.setSelectedChannelListener((category, channel, is_clicked) -> {
            if (is_clicked) {
                if( category==category_pos && channel==channel_pos){
                    showNormalDlgFragment.dismiss();
                    handler.removeCallbacks(infoTicker);
                    mInfoShowTimer();
                }else {
                    category_pos = category;
                    channelWithEpgModels = GetRealmModels.getLiveChannelByCategory(getContext(), live_categories.get(category).getId(), "");
                    setChannelsToAdapter(channelWithEpgModels, false);
                    channel_list.setSelectedPosition(channel);
                    previous_category = category;
                    category_list.setSelectedPosition(category);
                    categoryRecyclerAdapter.setSelectedItem(category_pos);
                    channelRecyclerAdapter.setSelectedItem(channel);
                    playChannelByPosition(channel);
                }
            }
            else {
                // The guide opens for every category except index 0, the same rule DPAD_RIGHT
                // follows in full screen.
                showNormalDlgFragment.dismiss();
                if(category_pos!=0){
                    showGuideDlgFragment();
                }
            }
        });
        showNormalDlgFragment.show(fm, "fragment_alert");
    }

    /**
     * Opens the info dialog on the playing row and wires its callbacks back into this fragment.
     * Focus changes keep it open, a picked row is tuned, and button ids or key codes go through
     * the click listener. is_history separates ids from the dialog's history area from view ids
     * and key codes. After it is shown, the hide timer closes it after osd_time seconds unless a
     * callback restarts that timer.
     */
    private void showLiveInfoDlgFragment() {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_info");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
            return;
        }
        // The dialog starts on previous_pos, the playing row, which may lie past the loaded pages.
        if (channelWithEpgModels.get(previous_pos).getEpg_list().isEmpty()) setEpgEvents(channelWithEpgModels.subList(previous_pos, previous_pos + 1));
        showLiveInfoDlgFragment = ShowLiveInfoDlgFragment.newInstance(getContext(),channelWithEpgModels,previous_pos);
        // Each focus change in the dialog restarts the hide countdown, so the dialog closes only
        // after osd_time seconds without movement.
        showLiveInfoDlgFragment.setFocusListener(() -> {
            handler.removeCallbacks(infoHideTicker);
            mInfoHideTimer();
        });

        // The list is rebuilt in start mode from the fields; then the row picked in the dialog is
        // tuned and marked selected.
        showLiveInfoDlgFragment.setChannelPlayListener((channel_pos) -> {
            setChannelsToAdapter(channelWithEpgModels,true);
            channel_list.setSelectedPosition(channel_pos);
            playChannelByPosition(channel_pos);
            channelRecyclerAdapter.setSelectedItem(channel_pos);

        });
        showLiveInfoDlgFragment.setSetClickListener((id, is_history) -> {
            if(is_history){
                switch (id){
                    case 0:
                        showLiveInfoDlgFragment.dismiss();
                        // id 0 leaves full screen for the windowed lists and keeps the current
                        // channel playing.
                        is_full=false;
                        setFull();
                        break;
                    case Integer.MAX_VALUE:
                        showLiveInfoDlgFragment.dismiss();
                        // Clears the stored recent channels. If the list shows category index 2,
                        // the one that id 1 and the entries open, it moves to category 0 before
                        // reloading.
                        GetRealmModels.deleteRecentChannel(getContext());
                        if(category_pos==2){
                            category_pos=0;
                        }
                        channelWithEpgModels= GetRealmModels.getLiveChannelByCategory(getContext(),live_categories.get(category_pos).getId(),"");
                        setChannelsToAdapter(channelWithEpgModels,false);
                        break;
                    case 1:
                        showLiveInfoDlgFragment.dismiss();
                        // Opens category index 2 in windowed mode. If it has no channels, focus
                        // goes to the open category column instead of the empty list.
                        category_pos = 2;
                        category_list.setSelectedPosition(2);
                        channelWithEpgModels= GetRealmModels.getLiveChannelByCategory(getContext(),live_categories.get(category_pos).getId(),"");
                        setChannelsToAdapter(channelWithEpgModels,false);
                        is_full=false;
                        setFull();
                        if(channelWithEpgModels.size()==0){
                            category_list.requestFocus();
                            showCategoryModel(true);
                        }
                        break;
                    default:
                        // history entries start at id 2
                        showLiveInfoDlgFragment.dismiss();
                        // Entry id 2 is row 0 of category 2 and id 5 is row 3. previous_category
                        // is updated so this category counts as the playing one.
                        category_pos = 2;
                        channelWithEpgModels= GetRealmModels.getLiveChannelByCategory(getContext(),live_categories.get(category_pos).getId(),"");
                        setChannelsToAdapter(channelWithEpgModels,false);
                        categoryRecyclerAdapter.setSelectedItem(category_pos);
                        previous_category = category_pos;
                        channelRecyclerAdapter.setSelectedItem(id - 2);
                        channel_list.setSelectedPosition(id - 2);
                        playChannelByPosition(id - 2);
                        handler.removeCallbacks(infoTicker);
                        mInfoShowTimer();
                        break;
                }
            }else {
                switch (id){
                    case R.id.image_epg:
                        showLiveInfoDlgFragment.dismiss();
                        showSearchDlgFragment(category_pos,false);
                        break;
                    case R.id.image_sub:
                        showLiveInfoDlgFragment.dismiss();

                        // The caption toggle needs a live player; without one, is_cc is not
                        // flipped. The new parameters replace the stored ones, so the next player
                        // built in playVideo keeps the choice.
                        if(trackSelector!=null){
                            is_cc=!is_cc;
                            trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder(/* context= */ getContext())
                                    .setRendererDisabled(3,!is_cc)
                                    .setRendererDisabled(2,!is_cc)
                                    .build();
                            trackSelector.setParameters(trackSelectorParameters);
                        }
                        break;
                    case R.id.image_multi:
                        showLiveInfoDlgFragment.dismiss();
                        goToMultiActivity();
                        break;
                    case R.id.image_record:
                        showLiveInfoDlgFragment.dismiss();
                        // downloadId is -1 when no recording runs, and then the options dialog
                        // opens. Otherwise the recording stops, and pausing it makes its pause
                        // listener save what was captured.
                        if(downloadId==-1){
                            showRecordOptionDlgFragment();
                        }else {
                            ly_rec.setVisibility(GONE);
                            PRDownloader.pause(downloadId);
                        }
                        break;
                    case R.id.image_setting:
                        showLiveInfoDlgFragment.dismiss();
                        // Settings open only when the host activity is HomeActivity; otherwise the
                        // dialog just closes.
                        if(getActivity() instanceof HomeActivity){
                           ((HomeActivity)getActivity()).showSettingOptionDlgFragment();
                        }
                        break;
                    case R.id.image_fav:
                        // Unlike the other buttons, the favourite toggle leaves the dialog open.
                        controlFav();
                        break;
                    // The pending info timer is cancelled before the category picker opens.
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        handler.removeCallbacks(infoTicker);
                        showNormalCategoryDlgFragment();
                        break;
                    // The digit key codes forwarded by the info dialog take the same path as the
                    // digit keys in myOnKeyDown.
                    case KeyEvent.KEYCODE_0:
                        if(txt_num.getVisibility()==GONE){
                            txt_num.setVisibility(VISIBLE);
                        }
                        if(txt_name.getVisibility()==GONE){
                            txt_name.setVisibility(VISIBLE);
                        }

                        if (!key.isEmpty()) {
                            key = key + "0";
                            move_pos = Integer.parseInt(key);
                            findAndShowChannel();
                        }
                        break;
                    case KeyEvent.KEYCODE_1:
                        if(txt_num.getVisibility()==GONE){
                            txt_num.setVisibility(VISIBLE);
                        }
                        if(txt_name.getVisibility()==GONE){
                            txt_name.setVisibility(VISIBLE);
                        }
                        key = key + "1";
                        move_pos = Integer.parseInt(key);
                        findAndShowChannel();
                        break;
                    case KeyEvent.KEYCODE_2:
                        if(txt_num.getVisibility()==GONE){
                            txt_num.setVisibility(VISIBLE);
                        }
                        if(txt_name.getVisibility()==GONE){
                            txt_name.setVisibility(VISIBLE);
                        }
                        key = key + "2";
                        move_pos = Integer.parseInt(key);
                        findAndShowChannel();
                        break;
                    case KeyEvent.KEYCODE_3:
                        if(txt_num.getVisibility()==GONE){
                            txt_num.setVisibility(VISIBLE);
                        }
                        if(txt_name.getVisibility()==GONE){
                            txt_name.setVisibility(VISIBLE);
                        }
                        key = key + "3";
                        move_pos = Integer.parseInt(key);
                        findAndShowChannel();
                        break;
                    case KeyEvent.KEYCODE_4:
                        if(txt_num.getVisibility()==GONE){
                            txt_num.setVisibility(VISIBLE);
                        }
                        if(txt_name.getVisibility()==GONE){
                            txt_name.setVisibility(VISIBLE);
                        }
                        key = key + "4";
                        move_pos = Integer.parseInt(key);
                        findAndShowChannel();
                        break;
                    case KeyEvent.KEYCODE_5:
                        if(txt_num.getVisibility()==GONE){
                            txt_num.setVisibility(VISIBLE);
                        }
                        if(txt_name.getVisibility()==GONE){
                            txt_name.setVisibility(VISIBLE);
                        }
                        key = key + "5";
                        move_pos = Integer.parseInt(key);
                        findAndShowChannel();
                        break;
                    case KeyEvent.KEYCODE_6:
                        if(txt_num.getVisibility()==GONE){
                            txt_num.setVisibility(VISIBLE);
                        }
                        if(txt_name.getVisibility()==GONE){
                            txt_name.setVisibility(VISIBLE);
                        }
                        key = key + "6";
                        move_pos = Integer.parseInt(key);
                        findAndShowChannel();
                        break;
                    case KeyEvent.KEYCODE_7:
                        if(txt_num.getVisibility()==GONE){
                            txt_num.setVisibility(VISIBLE);
                        }
                        if(txt_name.getVisibility()==GONE){
                            txt_name.setVisibility(VISIBLE);
                        }
                        key = key + "7";
                        move_pos = Integer.parseInt(key);
                        findAndShowChannel();
                        break;
                    case KeyEvent.KEYCODE_8:
                        if(txt_num.getVisibility()==GONE){
                            txt_num.setVisibility(VISIBLE);
                        }
                        if(txt_name.getVisibility()==GONE){
                            txt_name.setVisibility(VISIBLE);
                        }
                        key = key + "8";
                        move_pos = Integer.parseInt(key);
                        findAndShowChannel();
                        break;
                    case KeyEvent.KEYCODE_9:
                        if(txt_num.getVisibility()==GONE){
                            txt_num.setVisibility(VISIBLE);
                        }
                        if(txt_name.getVisibility()==GONE){
                            txt_name.setVisibility(VISIBLE);
                        }
                        key = key + "9";
                        move_pos = Integer.parseInt(key);
                        findAndShowChannel();
                        break;
                    // GUIDE from the dialog opens catch-up for the playing channel without
                    // dismissing the dialog first.
                    case KeyEvent.KEYCODE_GUIDE:
                        goToCatchupFragment();
                        break;
                    default:
                        break;

                }
            }

        });
        showLiveInfoDlgFragment.show(fm, "fragment_info");
        // The hide countdown starts as soon as the dialog is shown. Any pending hide is cancelled
        // first, so only one countdown runs.
        handler.removeCallbacks(infoHideTicker);
        mInfoHideTimer();
    }

    /**
     * Toggles the favourite state of the row at channel_pos. Channels in Constants.xxx_category_id
     * categories are never changed. After the toggle, the full list of favourite names is written
     * to preferences and only that row is redrawn.
     */
    private void controlFav() {

        EPGChannel epgChannel = channelWithEpgModels.get(channel_pos).getLiveTVModel();

        if (!Constants.xxx_category_id.contains(epgChannel.getCategory_id())) {
            if (epgChannel.isIs_favorite()) {
                Toast.makeText(getContext(), "This channel is removed from Favorite", Toast.LENGTH_SHORT).show();
                GetRealmModels.setFavoriteChannel(getContext(), epgChannel, false);
            }
            else {
                Toast.makeText(getContext(), "This channel is added to Favorite", Toast.LENGTH_SHORT).show();
                GetRealmModels.setFavoriteChannel(getContext(), epgChannel, true);
            }
            sharedPreferenceHelper.setSharedPreferenceFavoriteChannels(GetRealmModels.getFavChannelNames(getContext()));
            channelRecyclerAdapter.notifyItemChanged(channel_pos);
        }
    }

    /**
     * Handles each key press and ignores key-up events. Returning true marks a key as consumed.
     * Cases that break fall through to return false, so those keys are reported as unhandled even
     * when they acted here. Many keys do different things in full screen and in the windowed
     * lists, decided by is_full and by which list has focus.
     */
    @Override
    public boolean myOnKeyDown(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            switch (keyCode) {
                case KeyEvent.KEYCODE_UNKNOWN:
                    controlFav();
                    break;
                case KeyEvent.KEYCODE_BACK:
                    // BACK is always consumed but does nothing while is_first_lunch is set. From
                    // the windowed lists it returns to full screen on the playing category and
                    // row, reloading that category first if the user browsed away. In full screen
                    // it asks whether to exit.
                    if (!FatCatTVApp.is_first_lunch) {
                        if(!is_full){
                            showCategoryModel(false);
                            channel_list.requestFocus();
                            if(previous_category!=category_pos){
                                category_pos=previous_category;
                                channelWithEpgModels = GetRealmModels.getLiveChannelByCategory(getContext(), live_categories.get(previous_category).getId(), "");
                                setChannelsToAdapter(channelWithEpgModels,true);
                            }
                            channel_list.setSelectedPosition(previous_pos);
                            is_full = true;
                            handler.removeCallbacks(infoTicker);
                            mInfoShowTimer();
                            setFull();
                        } else
                        {
                            showExitDlgFragment();
                        }
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    // In full screen the centre key brings the info dialog back after the short
                    // info delay and is consumed; in windowed mode it is left unhandled here.
                    if (is_full) {
                        handler.removeCallbacks(infoTicker);
                        mInfoShowTimer();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                // Up moves to the next index and down to the previous, both wrapping around within
                // the category. They only act in full screen and are never consumed.
                case KeyEvent.KEYCODE_CHANNEL_UP:

                        if (is_full) {
                            playNextChannel();
                        }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_CHANNEL_DOWN:
                        if (is_full) {
                            playPreviousChannel();
                        }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // In windowed mode, RIGHT from the channel list opens catch-up for the playing
                    // channel. From the category column it returns to the channel list and
                    // restores the playing row if the category did not change. Both are consumed
                    // even with an empty list. In full screen it opens the guide for any category
                    // but index 0 and is not consumed.
                    if (!is_full) {
                        if (channel_list.hasFocus()) {
                            if (channelWithEpgModels.size() > 0) {
                                goToCatchupFragment();
                            }
                            return true;
                        } else if (category_list.hasFocus()) {
                            if (channelWithEpgModels.size() > 0) {
                                showCategoryModel(false);
                                channel_list.requestFocus();
                                if(previous_category==category_pos){
                                    channel_list.setSelectedPosition(previous_pos);
                                }
                            }
                            return true;
                        }
                    } else {
                        if(category_pos!=0){
                            showGuideDlgFragment();
                        }
                    }

                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // In full screen LEFT cancels the pending info timer and opens the category
                    // picker. In windowed mode, from the channel list it turns off focus on the
                    // cursor row, highlights the playing category and opens the column; it is
                    // consumed when the column already has focus. An empty channel list always
                    // opens the column, since there is no row to move from.
                    if (is_full) {
                        handler.removeCallbacks(infoTicker);
                        showNormalCategoryDlgFragment();
                    } else {
                        if (category_list.hasFocus()) {
                            return true;
                        } else if (channel_list.hasFocus()) {
                            channelRecyclerAdapter.setFocusDisable(channel_pos,true);
                            categoryRecyclerAdapter.setSelectedItem(previous_category);
                            showCategoryModel(true);
                            category_list.setSelectedPosition(category_pos);
                            category_list.requestFocus();
                        }
                        if(channelWithEpgModels.size()==0){
                            showCategoryModel(true);
                            category_list.setSelectedPosition(category_pos);
                            category_list.requestFocus();
                        }
                    }
                    break;
                // MENU in full screen brings the info dialog back after the short delay, like the
                // centre key, but the key is not consumed.
                case KeyEvent.KEYCODE_MENU:
                    if (is_full) {
                        handler.removeCallbacks(infoTicker);
                        mInfoShowTimer();
                    }
                    break;
                case KeyEvent.KEYCODE_0:
                    if(txt_num.getVisibility()==GONE){
                        txt_num.setVisibility(VISIBLE);
                    }
                    if(txt_name.getVisibility()==GONE){
                        txt_name.setVisibility(VISIBLE);
                    }
                    // A leading 0 is dropped: while key is empty the digit is ignored, so typing 0
                    // then 7 gives channel 7. The number and name panels still become visible.
                    if (!key.isEmpty()) {
                        key = key + "0";
                        move_pos = Integer.parseInt(key);
                        findAndShowChannel();
                    }
                    break;
                // Each digit shows the number and name panels, appends to key and previews the
                // channel; one second after the last digit, the channel is tuned. Typing 1 then 2
                // within a second previews channel 1, then 12, and tunes 12.
                case KeyEvent.KEYCODE_1:
                    if(txt_num.getVisibility()==GONE){
                        txt_num.setVisibility(VISIBLE);
                    }
                    if(txt_name.getVisibility()==GONE){
                        txt_name.setVisibility(VISIBLE);
                    }
                    key = key + "1";
                    move_pos = Integer.parseInt(key);
                    findAndShowChannel();
                    break;
                case KeyEvent.KEYCODE_2:
                    if(txt_num.getVisibility()==GONE){
                        txt_num.setVisibility(VISIBLE);
                    }
                    if(txt_name.getVisibility()==GONE){
                        txt_name.setVisibility(VISIBLE);
                    }
                    key = key + "2";
                    move_pos = Integer.parseInt(key);
                    findAndShowChannel();
                    break;
                case KeyEvent.KEYCODE_3:
                    if(txt_num.getVisibility()==GONE){
                        txt_num.setVisibility(VISIBLE);
                    }
                    if(txt_name.getVisibility()==GONE){
                        txt_name.setVisibility(VISIBLE);
                    }
                    key = key + "3";
                    move_pos = Integer.parseInt(key);
                    findAndShowChannel();
                    break;
                case KeyEvent.KEYCODE_4:
                    if(txt_num.getVisibility()==GONE){
                        txt_num.setVisibility(VISIBLE);
                    }
                    if(txt_name.getVisibility()==GONE){
                        txt_name.setVisibility(VISIBLE);
                    }
                    key = key + "4";
                    move_pos = Integer.parseInt(key);
                    findAndShowChannel();
                    break;
                case KeyEvent.KEYCODE_5:
                    if(txt_num.getVisibility()==GONE){
                        txt_num.setVisibility(VISIBLE);
                    }
                    if(txt_name.getVisibility()==GONE){
                        txt_name.setVisibility(VISIBLE);
                    }
                    key = key + "5";
                    move_pos = Integer.parseInt(key);
                    findAndShowChannel();
                    break;
                case KeyEvent.KEYCODE_6:
                    if(txt_num.getVisibility()==GONE){
                        txt_num.setVisibility(VISIBLE);
                    }
                    if(txt_name.getVisibility()==GONE){
                        txt_name.setVisibility(VISIBLE);
                    }
                    key = key + "6";
                    move_pos = Integer.parseInt(key);
                    findAndShowChannel();
                    break;
                case KeyEvent.KEYCODE_7:
                    if(txt_num.getVisibility()==GONE){
                        txt_num.setVisibility(VISIBLE);
                    }
                    if(txt_name.getVisibility()==GONE){
                        txt_name.setVisibility(VISIBLE);
                    }
                    key = key + "7";
                    move_pos = Integer.parseInt(key);
                    findAndShowChannel();
                    break;
                case KeyEvent.KEYCODE_8:
                    if(txt_num.getVisibility()==GONE){
                        txt_num.setVisibility(VISIBLE);
                    }
                    if(txt_name.getVisibility()==GONE){
                        txt_name.setVisibility(VISIBLE);
                    }
                    key = key + "8";
                    move_pos = Integer.parseInt(key);
                    findAndShowChannel();
                    break;
                case KeyEvent.KEYCODE_9:
                    if(txt_num.getVisibility()==GONE){
                        txt_num.setVisibility(VISIBLE);
                    }
                    if(txt_name.getVisibility()==GONE){
                        txt_name.setVisibility(VISIBLE);
                    }
                    key = key + "9";
                    move_pos = Integer.parseInt(key);
                    findAndShowChannel();
                    break;
                case KeyEvent.KEYCODE_GUIDE:
                    goToCatchupFragment();
                    break;
                // CAPTIONS opens the subtitle track picker for the current player.
                case KeyEvent.KEYCODE_CAPTIONS:
                    showSubTracksList();
                    break;
                // MEDIA_RECORD starts recording at once, without the options dialog that the info
                // button shows. Pressed again, it stops the recording, and the pause listener
                // saves it.
                case KeyEvent.KEYCODE_MEDIA_RECORD:
                    if(downloadId==-1){
                        startRecording();
                    }else {
                        ly_rec.setVisibility(GONE);
                        PRDownloader.pause(downloadId);
                    }
                    break;
                // INFO closes the info dialog when it is showing; otherwise it opens the dialog,
                // but only in full screen.
                case KeyEvent.KEYCODE_INFO:
                    if(showLiveInfoDlgFragment!=null && showLiveInfoDlgFragment.isAdded()){
                        showLiveInfoDlgFragment.dismiss();
                    }else {
                        if (is_full) {
                            showLiveInfoDlgFragment();
                        }
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * Asks whether to leave the app. OK releases the player and ends the process; Cancel closes
     * the dialog and clears is_first_lunch.
     */
    private void showExitDlgFragment() {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_alert");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
            return;
        }
        exitDlgFragment = new ExitDlgFragment();

        exitDlgFragment.setSelectButtonListener(id -> {
            switch (id) {
                case R.id.btn_ok:
                    releaseMediaPlayer();
                    System.exit(0);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        final ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
                        if (activityManager != null) {
                            final List<ActivityManager.AppTask> tasks = activityManager.getAppTasks();
                            if (tasks != null && tasks.size() > 0) {
                                tasks.get(0).setExcludeFromRecents(true);
                            }
                        }
                        getActivity().finishAndRemoveTask();
                    }
                    break;
                case R.id.btn_cancel:
                    exitDlgFragment.dismiss();
                    FatCatTVApp.is_first_lunch = false;
                    break;
            }
        });
        exitDlgFragment.show(fm, "fragment_alert");
    }
    private void findAndShowChannel() {
        // A number past the end of the full channel list clears the typed digits and the preview.
        // Channels are numbered from 1, so the last one's number is the list's size. This means
        // key never holds a value above the last valid channel number before the next digit is
        // appended.
        if (move_pos> GetRealmModels.getLiveChannels(getContext(),"").size()) {
            txt_num.setText("");
            txt_name.setText("");
            key = "";
            move_pos = 0;
            handler.removeCallbacks(moveTicker);
        } else {
            // The pending tune is cancelled before the new number is looked up, so only the newest
            // number can be tuned. A number with no channel keeps key as typed with nothing
            // pending, so only another digit can lead to a tune.
            handler.removeCallbacks(moveTicker);
            //find channel and show channel info
            EPGChannel epgChannel= GetRealmModels.getChannelByNumber(getContext(),move_pos);
            if(epgChannel!=null){
                txt_num.setText(key);
                txt_name.setText(epgChannel.getName());
                moveTimer();
            }
        }
    }

    Runnable moveTicker;
    /**
     * Waits one second, then tunes move_pos. move_time starts at 1, so the first run only counts
     * it down to 0 and posts the ticker one second later, and that second run calls
     * findChannelInfo. The ticker removes its own pending copy first, so it is never queued twice.
     */
    private void moveTimer() {
        move_time = 1;
        moveTicker = () -> {
            handler.removeCallbacks(moveTicker);
            if (move_time == 0) {
                findChannelInfo();
            }
            moveNextTicker();
        };
        moveTicker.run();
    }

    private void moveNextTicker() {
        move_time--;
        handler.postAtTime(moveTicker, android.os.SystemClock.uptimeMillis() + 1000);
    }

    Runnable chTicker;
    /**
     * Tunes the channel typed as a number. findAndShowChannel only starts the timer after finding
     * a channel for move_pos, and the lookup is repeated here. That channel's category becomes
     * both the shown and the playing category, and its row is found by name in the category's
     * list. The list is built in start mode after channel_pos is set, so the first page holds the
     * row: row 140 gives a 200-row first page. The preview is then cleared, and the info dialog
     * closes and reopens after the short delay on the new channel.
     */
    private void findChannelInfo() {
        key = "";
        progress_bar.setVisibility(VISIBLE);
        EPGChannel epgChannel= GetRealmModels.getChannelByNumber(getContext(),move_pos);
                channelWithEpgModels = GetRealmModels.getLiveChannelByCategory(getContext(), epgChannel.getCategory_id(), "");
                category_pos = getCategory_pos(epgChannel.getCategory_id());
                previous_category=category_pos;
                categoryRecyclerAdapter.setSelectedItem(category_pos);
                category_list.setSelectedPosition(category_pos);
                channel_pos = getChannel_pos(epgChannel.getName());
                setChannelsToAdapter(channelWithEpgModels, true);
                channel_list.setSelectedPosition(channel_pos);
                playChannelByPosition(channel_pos);
                txt_name.setText("");
                txt_num.setText("");
                txt_num.setVisibility(GONE);
                txt_name.setVisibility(GONE);
                handler.removeCallbacks(infoTicker);
                if(showLiveInfoDlgFragment!=null && showLiveInfoDlgFragment.isAdded()){
                    showLiveInfoDlgFragment.dismiss();
                }
                mInfoShowTimer();
    }

    /**
     * Index of the category whose id matches, ignoring case, or 0 when none does.
     */
    private int getCategory_pos(String category_id) {
        for(int i=0;i<live_categories.size();i++){
            if(category_id.equalsIgnoreCase(live_categories.get(i).getId())){
                return i;
            }
        }
        return 0;
    }
    /**
     * Row of the first channel in channelWithEpgModels whose name matches, ignoring case, or 0
     * when none does. Two channels with the same name resolve to the first.
     */
    private int getChannel_pos(String name) {
        for(int i=0;i<channelWithEpgModels.size();i++){
            if(name.equalsIgnoreCase(channelWithEpgModels.get(i).getLiveTVModel().getName())){
                return i;
            }
        }
        return 0;
    }

    /**
     * Leaving the screen cancels a running recording instead of pausing it, so the pause listener
     * that saves the file does not run. It also drops a pending FTP upload, every ticker on the
     * handler and the player.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(ly_rec.getVisibility()==VISIBLE){
            ly_rec.setVisibility(GONE);
            PRDownloader.cancelAll();
        }
        if (subscription != null && !subscription.isDisposed()){
            subscription.dispose();
        }
        handler.removeCallbacksAndMessages(null);
        releaseMediaPlayer();
    }

    /**
     * Repeats the onStop clean-up. Each step checks its own state first, so a second pass finds
     * nothing left to stop.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(ly_rec.getVisibility()==VISIBLE){
            ly_rec.setVisibility(GONE);
            PRDownloader.cancelAll();
        }
        if (subscription != null && !subscription.isDisposed()){
            subscription.dispose();
        }
        handler.removeCallbacksAndMessages(null);
        releaseMediaPlayer();
    }

    /**
     * The same clean-up runs here because the screen can be partly covered without being stopped;
     * onResume tunes again afterwards.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(ly_rec.getVisibility()==VISIBLE){
            ly_rec.setVisibility(GONE);
            PRDownloader.cancelAll();
            // The cancelled download is gone, so a new recording can start after resume.
            downloadId=-1;
        }
        if (subscription != null && !subscription.isDisposed()){
            subscription.dispose();
        }
        handler.removeCallbacksAndMessages(null);
        releaseMediaPlayer();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    Runnable epgTicker;
    /**
     * Fills the EPG panel with the event that Utils.findNowEvent picks from the list, where -1
     * means none. The duration gets a min suffix. With no event, the title and description show
     * the no-information text and the time fields are cleared.
     */
    private void showEpg(List<EPGEvent> epg_list) {
        int nowEventPos = Utils.findNowEvent(getContext(), epg_list);

        if (nowEventPos != -1) {
            current_event = epg_list.get(nowEventPos);

            txt_program.setText(current_event.getProgramme_title());
            txt_program_time.setText(current_event.getProgramTime());
            txt_program_duration.setText(current_event.getDuration() + "min");
            txt_program_description.setText(current_event.getProgramme_desc());
        } else {
            txt_program.setText(getContext().getString(R.string.no_information));
            txt_program_time.setText("");
            txt_program_duration.setText("");
            txt_program_description.setText(getContext().getString(R.string.no_information));
        }
    }

    /**
     * Shows the EPG panel for the given events 100 ms later. The field starts at 1, the first run
     * counts it to 0 and reposts, and the second run fills the panel. Callers cancel the pending
     * ticker first, so only the newest list is shown.
     */
    private void mEpgShowTimer(List<EPGEvent> epgEvents) {
        epg_show_time = 1;
        epgTicker = () -> {
            if (epg_show_time == 0) {
                handler.removeCallbacks(epgTicker);
                showEpg(epgEvents);
            } else {
                runNextEpgTicker();
            }
        };
        epgTicker.run();
    }

    Runnable infoTicker;
    /**
     * Opens the info dialog 50 ms later with the same count-down-and-repost pattern. When it
     * fires, the dialog only opens in full screen, with the category column hidden and no info
     * dialog already added, so repeated calls cannot stack dialogs.
     */
    private void mInfoShowTimer() {
        info_show_time = 1;
        infoTicker = () -> {
            if (info_show_time == 0) {
                handler.removeCallbacks(infoTicker);
                if(is_full && !is_category_show && (showLiveInfoDlgFragment==null || !showLiveInfoDlgFragment.isAdded())){
                    showLiveInfoDlgFragment();
                }
            } else {
                runNextInfoTicker();
            }
        };
        infoTicker.run();
    }

    Runnable infoHideTicker;
    /**
     * Closes the info dialog after osd_time seconds. The field drops by one each second, and the
     * dismiss happens on the run that finds 0. With osd_time 10, that is ten reposts, about ten
     * seconds after the call. If the dialog is already gone, nothing happens.
     */
    private void mInfoHideTimer() {
        info_hide_time = osd_time;
        infoHideTicker = () -> {
            if (info_hide_time == 0) {
                handler.removeCallbacks(infoHideTicker);
                if(showLiveInfoDlgFragment!=null && showLiveInfoDlgFragment.isAdded()){
                    showLiveInfoDlgFragment.dismiss();
                }
            } else {
                runNextInfoHideTicker();
            }
        };
        infoHideTicker.run();
    }

    private void runNextInfoHideTicker() {
        info_hide_time--;
        handler.postAtTime(infoHideTicker, android.os.SystemClock.uptimeMillis() + 1000);
    }

    private void runNextEpgTicker() {
        epg_show_time--;
        handler.postAtTime(epgTicker, android.os.SystemClock.uptimeMillis() + 100);
    }

    private void runNextInfoTicker() {
        info_show_time--;
        handler.postAtTime(infoTicker, android.os.SystemClock.uptimeMillis() + 50);
    }

    /**
     * Central tuning step, used by clicks, the dialogs, number entry, channel up/down and
     * onResume. It stops a running recording, where pausing saves it, and makes this row the
     * playing one. It saves the category and row so the next launch restores them, loads the row's
     * EPG if its page was never loaded, and rebuilds the player for its stream.
     * channelWithEpgModels must already hold the category that category_pos names.
     */
    private void playChannelByPosition(int channel_pos) {
        if(ly_rec.getVisibility()==VISIBLE){
            ly_rec.setVisibility(GONE);
            try {
                PRDownloader.pause(downloadId);
            }catch (Exception e){

            }
        }
        Log.e("channel_pos",""+channel_pos);
        progress_bar.setVisibility(VISIBLE);
        this.channel_pos = channel_pos;
        previous_pos=channel_pos;
        // previous_category is not changed here; callers that switch category set it themselves.
        sharedPreferenceHelper.setSharedPreferenceLiveCategoryPos(category_pos);
        sharedPreferenceHelper.setSharedPreferenceLiveChannelPos(this.channel_pos);

        currentChannelEpgModel=channelWithEpgModels.get(channel_pos);
        // A row past the pages handed to the list has no events yet.
        if (currentChannelEpgModel.getEpg_list().isEmpty()) setEpgEvents(channelWithEpgModels.subList(channel_pos, channel_pos + 1));
        current_channel = currentChannelEpgModel.getLiveTVModel();
        // From the second tune on, the new and previous stream ids are stored together, unless the
        // new channel belongs to a Constants.xxx_category_id category.
        if (mStream_id != -1) {
            if(!Constants.xxx_category_id.contains(current_channel.getCategory_id())){
                GetRealmModels.setPreviousChannelId(getContext(),current_channel.getStream_id(),mStream_id);
            }
        }
        mStream_id = current_channel.getStream_id();


        handler.removeCallbacks(epgTicker);
        mEpgShowTimer(currentChannelEpgModel.getEpg_list());
        getLiveStreamUrl(mStream_id);
    }

    /**
     * Moves to the next row, wrapping from the last row to row 0: with 50 channels, row 49 goes to
     * 0. If the info dialog is not showing, it opens at once on the new row; the tune itself waits
     * in playCh.
     */
    private void playNextChannel() {
        if (channel_pos < channelWithEpgModels.size() - 1) {
            channel_pos++;
        } else {
            channel_pos = 0;
        }
        previous_pos=channel_pos;
        if(showLiveInfoDlgFragment==null ||!showLiveInfoDlgFragment.isAdded()){
            handler.removeCallbacks(chTicker);
            showLiveInfoDlgFragment();
        }
        playCh();
    }

    /**
     * Mirror of playNextChannel, wrapping from row 0 to the last row: with 50 channels, row 0 goes
     * to 49.
     */
    private void playPreviousChannel() {
        if (channel_pos > 0) {
            channel_pos--;
        } else {
            channel_pos = channelWithEpgModels.size() - 1;
        }
        previous_pos=channel_pos;
       if(showLiveInfoDlgFragment==null ||!showLiveInfoDlgFragment.isAdded()){
          handler.removeCallbacks(chTicker);
          showLiveInfoDlgFragment();
       }
        playCh();
    }

    /**
     * Tunes channel_pos 500 ms later with the count-down-and-repost pattern. The ticker reads
     * channel_pos when it fires, not when it was posted, so it tunes the row the presses have
     * reached by then and moves the list's selection there.
     */
    private void playCh() {
        chTime = 1;
        chTicker = () -> {
                if (chTime == 0) {
                    playChannelByPosition(channel_pos);
                    channelRecyclerAdapter.setSelectedItem(channel_pos);
                    channel_list.setSelectedPosition(channel_pos);
                }
                runNextCh();
        };
        chTicker.run();
    }

    private void runNextCh() {
        chTime--;
        handler.postAtTime(chTicker, android.os.SystemClock.uptimeMillis() + 500);

    }

    /**
     * Releases the player and forgets both it and its track selector; nothing happens when no
     * player exists. Every retune passes through here before a new player is built.
     */
    public void releaseMediaPlayer() {
        if (player != null) {
            player.release();
            player=null;
            trackSelector=null;

        }
    }

    /**
     * Releases the old player and builds the stream URL: the saved host, then /live/, the
     * username, the password and the stream id with .ts, so stream 1234 ends in /1234.ts.
     * content_url keeps the URL for recording.
     */
    private void getLiveStreamUrl(int stream_id) {
            releaseMediaPlayer();
            String streamUrl= sharedPreferenceHelper.getSharedPreferenceHostUrl()+"/live/"+ sharedPreferenceHelper.getSharedPreferenceUsername()+"/"+
                    sharedPreferenceHelper.getSharedPreferencePassword()+"/"+ stream_id +".ts";
            content_url=streamUrl;
            playChannel(streamUrl, stream_id);
    }

    private void playChannel(String streamUrl, int stream_id) {
            // the stream url carries the account credentials, so only the stream id is logged
            Log.e("url", "" + stream_id);
            initMediaItems = new ArrayList<>();
            // inferContentType looks at the path, and only a DASH, HLS or SmoothStreaming type
            // yields a MIME type here. For other paths mimeType stays null and the source type is
            // left to the media source factory.
            int contentType = Util.inferContentType(Uri.parse(streamUrl), "");
            String mimeType = Util.getAdaptiveMimeTypeForContentType(contentType);
            MediaItem.Builder builder = new MediaItem.Builder();


            builder.setUri(Uri.parse(streamUrl))
                    .setMediaMetadata(new MediaMetadata.Builder().setTitle("title").build()).setMimeType(mimeType);

            initMediaItems.add(builder.build());

            // Channels outside Constants.xxx_category_id categories are added to the recent list
            // on every tune.
            if(!Constants.xxx_category_id.contains(current_channel.getCategory_id())){
                GetRealmModels.setRecentChannel(getContext(),stream_id);
            }
            playVideo(initMediaItems);

    }


    /**
     * Builds a new player for the items. It hides the error panel, checks the items, creates a
     * track selector with the stored parameters and attaches the player to the view. If
     * createMediaItems returns nothing, no player is built and the error panel stays hidden. Any
     * exception while building is logged and swallowed.
     */
    private void playVideo(List<MediaItem> initMediaItems) {
            if(def_lay.getVisibility()==VISIBLE){
                def_lay.setVisibility(GONE);
            }
            try {
                if(player!=null){
                    player.release();
                }
                mediaItems = createMediaItems(initMediaItems);
                if (mediaItems.isEmpty()) {
                    return;
                }
                RenderersFactory renderersFactory =DemoUtil.buildRenderersFactory(/* context= */ requireContext(),true);

                DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory);
                trackSelector=new DefaultTrackSelector(/* context= */ requireContext());
                trackSelector.setParameters(trackSelectorParameters);
                player =
                        new SimpleExoPlayer.Builder(/* context= */ requireContext(),renderersFactory)
                                .setMediaSourceFactory(mediaSourceFactory).setTrackSelector(trackSelector)
                                .build();
                player.addListener(new PlayerEventListener());
                player_view.setPlayer(player);
                player_view.setControllerAutoShow(false);
                // The video is stretched over the frame. initView starts from RESIZE_MODE_FIT.
                player_view.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    player_view.setTransitionName("");
                }
                // Play-when-ready is set before the items are handed over, so the stream starts as
                // soon as it is ready, with no separate play call.
                player.setPlayWhenReady(true);
                player.setMediaItems(mediaItems, /* resetPosition= */ false);
                player.prepare();
            } catch (Exception e) {
                Log.e("error","player_error");
                e.printStackTrace();
            }
        }


    /**
     * Replaces each item the download tracker has a request for with one built from that request:
     * id, URI, cache key, MIME type, stream keys and DRM key set. Other items stay as they are, in
     * the same order. checkNotNull holds here because items built with a URI carry playback
     * properties.
     */
    private static List<MediaItem> createMediaItems(List<MediaItem> mediaItems, DownloadTracker downloadTracker) {
        List<MediaItem> downloadMediaItems = new ArrayList<>();
        for (MediaItem mediaItem : mediaItems) {
            DownloadRequest downloadRequest =
                    downloadTracker.getDownloadRequest(Assertions.checkNotNull(mediaItem.playbackProperties).uri);
            if (downloadRequest != null) {
                MediaItem.Builder builder = mediaItem.buildUpon();
                builder
                        .setMediaId(downloadRequest.id)
                        .setUri(downloadRequest.uri)
                        .setCustomCacheKey(downloadRequest.customCacheKey)
                        .setMimeType(downloadRequest.mimeType)
                        .setStreamKeys(downloadRequest.streamKeys)
                        .setDrmKeySetId(downloadRequest.keySetId)
                        .setDrmLicenseRequestHeaders(getDrmRequestHeaders(mediaItem));
                downloadMediaItems.add(builder.build());
            } else {
                downloadMediaItems.add(mediaItem);
            }
        }
        return downloadMediaItems;
    }

    /**
     * Returns the items ready to play, or an empty list when any item cannot be played here. That
     * happens when cleartext traffic is blocked, a storage permission request was started, or the
     * DRM scheme is unsupported. One failing item empties the whole result, and every case except
     * the permission request shows a toast.
     */
    private List<MediaItem> createMediaItems(List<MediaItem> initMediaItems) {
            DownloadTracker downloadTracker = DemoUtil.getDownloadTracker(getContext());
        List<MediaItem> mediaItems = createMediaItems(initMediaItems, downloadTracker);

        for (int i = 0; i < mediaItems.size(); i++) {
            MediaItem mediaItem = mediaItems.get(i);

            if (!Util.checkCleartextTrafficPermitted(mediaItem)) {
                showToast(R.string.error_cleartext_not_permitted);
                return Collections.emptyList();
            }
            if (Util.maybeRequestReadExternalStoragePermission(/* activity= */ getActivity(), mediaItem)) {
                // The player will be reinitialized if the permission is granted.
                return Collections.emptyList();
            }

            MediaItem.DrmConfiguration drmConfiguration = Assertions.checkNotNull(mediaItem.playbackProperties).drmConfiguration;
            if (drmConfiguration != null) {
                if (Util.SDK_INT < 18) {
                    showToast(R.string.error_drm_unsupported_before_api_18);
                    return Collections.emptyList();
                } else if (!FrameworkMediaDrm.isCryptoSchemeSupported(drmConfiguration.uuid)) {
                    showToast(R.string.error_drm_unsupported_scheme);
                    return Collections.emptyList();
                }
            }
        }
        return mediaItems;
    }

    /**
     * DRM request headers of the item, or null when it has no DRM configuration.
     */
    private static Map<String, String> getDrmRequestHeaders(MediaItem mediaItem) {
        MediaItem.DrmConfiguration drmConfiguration=mediaItem.playbackProperties.drmConfiguration;
        return drmConfiguration != null ? drmConfiguration.requestHeaders : null;
    }

    private void showToast(int messageId) {
        showToast(getString(messageId));
    }

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * True only for source errors whose cause chain contains a BehindLiveWindowException, meaning
     * playback fell outside the part of the live stream still offered.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * Keeps the spinner in step with playback: shown while buffering, hidden when ready or ended.
     */
    private class PlayerEventListener implements Player.EventListener {
        @Override
        public void onPlaybackStateChanged(@Player.State int playbackState) {
            // A live stream that ends is tuned again: the playing stream, whichever row the
            // list is on.
            if (playbackState == Player.STATE_ENDED) {

                progress_bar.setVisibility(GONE);
                getLiveStreamUrl(mStream_id);
            } else if (playbackState == Player.STATE_READY) {
                progress_bar.setVisibility(GONE);
            } else if (playbackState == Player.STATE_BUFFERING) {
                progress_bar.setVisibility(VISIBLE);
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Falling behind the live window, or any error while a recording runs, retunes the
            // same stream, so playback resumes on the playing channel. Other errors release the
            // player and show the error panel.
            if (isBehindLiveWindow(error)) {
                Log.e("bindError","bind_error");
                releaseMediaPlayer();
                getLiveStreamUrl(mStream_id);
            } else {
                if(downloadId!=-1){
                    releaseMediaPlayer();
                    getLiveStreamUrl(mStream_id);
                    return;
                }
                releaseMediaPlayer();
                def_lay.setVisibility(VISIBLE);

            }
        }
    }

    /**
     * Turns decoder start-up failures into readable messages for the player view; every other
     * error gets the generic message. With no codecInfo, no decoder could be used, and the message
     * names a failed decoder query, a missing secure decoder or no decoder for the MIME type. With
     * codecInfo set, the named decoder failed to start.
     */
    private class PlayerErrorMessageProvider implements ErrorMessageProvider<ExoPlaybackException> {

        @Override
        public Pair<Integer, String> getErrorMessage(ExoPlaybackException e) {
            String errorString = getString(R.string.error_generic);
            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = e.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                            (MediaCodecRenderer.DecoderInitializationException) cause;
                    if (decoderInitializationException.codecInfo == null) {
                        if (cause.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString = getString(R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                        } else {
                            errorString = getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                        }
                    } else {
                        errorString = getString(R.string.error_instantiating_decoder, decoderInitializationException.codecInfo.name);
                    }
                }
            }

            return Pair.create(0, errorString);
        }
    }

    /**
     * Saves the playing channel as the selected channel in preferences, then swaps the main frame
     * to the fragment at index 1 of HomeActivity's list and adds it to the back stack. It needs
     * current_channel, so it only works after a tune, and the host must be HomeActivity.
     * commitAllowingStateLoss lets the switch run even after the activity has saved its state.
     */
    public void goToCatchupFragment() {
        Log.e("channel_pos",""+channel_pos);
        sharedPreferenceHelper.setSharedPreferenceSelectedChannel(new SelectedChannel(current_channel.getStream_id(),
                current_channel.getStream_icon(),current_channel.getName(),current_channel.getNum() ,
                current_channel.getCmd(),current_channel.getEpg_channel_id()));
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_layout, (((HomeActivity) requireActivity()).fragmentList).get(1)).addToBackStack(null).commitAllowingStateLoss();
    }

    private void goToMultiActivity() {
        releaseMediaPlayer();
        startActivity(new Intent(getContext(), MultiViewNewActivity.class));
    }

    /**
     * Releases the player, then opens the recordings screen, index 2 of HomeActivity's list, with
     * a back-stack entry.
     */
    private void goToRecordFragment() {
        releaseMediaPlayer();
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_layout, (((HomeActivity) requireActivity()).fragmentList).get(2)).addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * The pending FTP upload, or null before the first one; the lifecycle methods dispose it.
     */
    private Disposable subscription;
     RecordingModel currentRecording = new RecordingModel();
     /**
      * PRDownloader id of the running recording, or -1 when none runs. The record keys and buttons
      * test it to choose between starting and stopping. It returns to -1 after a save, an error or
      * onPause.
      */
     int downloadId= -1;
     /**
      * Folder of the recording, set in startRecording; saveRecordingModel uses it with fileName to
      * find the file again.
      */
     String absolutePath;
    String fileName;
    /**
     * Starts a recording when none runs and otherwise stops the running one; stopping pauses the
     * download so its pause listener saves it.
     */
    private void startLiveRecord() {

        if (downloadId==-1) {
            startRecording();
        } else {
            ly_rec.setVisibility(GONE);
            PRDownloader.pause(downloadId);
        }
    }

    /**
     * Prepares the record for the playing channel and starts downloading its stream. The start
     * date and time come from the clock, and the programme from the EPG event now on air, or the
     * no-information text. request_id is the number of recordings saved so far, so with 3 saved
     * the new one gets 3. The file goes into a folder named after the app inside the public
     * Downloads directory.
     */
    private void startRecording() {

            recordingModels=sharedPreferenceHelper.getSharedPreferenceRecordedModels();
            currentRecording=new RecordingModel();
            currentRecording.setStart_Year((String) DateFormat.format("yyyy", new Date()));
            currentRecording.setStart_Month((String) DateFormat.format("MM", new Date()));
            currentRecording.setStart_dayOfMonth((String) DateFormat.format("dd", new Date()));
            currentRecording.setStart_hourOfDay((String) DateFormat.format("HH", new Date()));
            currentRecording.setStart_minute((String) DateFormat.format("mm", new Date()));
            currentRecording.setChannel_name(current_channel.getName());
            currentRecording.setChannel_image(current_channel.getStream_icon());
            int nowEventPos = Utils.findNowEvent(getContext(), currentChannelEpgModel.getEpg_list());
            if(nowEventPos==-1){
                currentRecording.setProgram(getString(R.string.no_information));
                currentRecording.setDescription(getString(R.string.no_information));
            }else {
                currentRecording.setProgram( currentChannelEpgModel.getEpg_list().get(nowEventPos).getProgramme_title());
                currentRecording.setDescription(currentChannelEpgModel.getEpg_list().get(nowEventPos).getProgramme_desc());
            }
            currentRecording.setRequest_id(recordingModels.size());
            currentRecording.setUrl(content_url);
            absolutePath=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+"/"+getActivity().getString(R.string.app_name);
            File folder = new File(absolutePath);
            if (!folder.mkdirs()) {
                folder.mkdirs();
            }
            Log.e("path",absolutePath);
            fileName=currentRecording.getName()+".ts";
            ly_rec.setVisibility(View.VISIBLE);
            startDownload(content_url);
    }

    /**
     * Starts the PRDownloader download of the stream with 30-second connect and read timeouts,
     * initialising the library each time. A pause or a completion saves the recording, an error
     * discards it, and a cancel does nothing more. downloadId holds the returned id from then on.
     */
    private void startDownload(String record_url) {
        PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                .setReadTimeout(30_000)
                .setConnectTimeout(30_000)
                .build();
        PRDownloader.initialize(getContext(), config);
        downloadId = PRDownloader.download(record_url, absolutePath, fileName)
                .build()
                .setOnStartOrResumeListener(() -> {

                }).setOnPauseListener(() -> {
                    Log.e("record_paused","pause");
                    saveRecordingModel();
                }).setOnCancelListener(() -> {

                }).setOnProgressListener(progress -> {

                }).start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        Log.e("record_completed","complete");
                        saveRecordingModel();
                    }
                    @Override
                    public void onError(com.downloader.Error error) {

                        currentRecording= new RecordingModel();
                        downloadId=-1;
                        ly_rec.setVisibility(GONE);
                        Toast.makeText(getContext(), getString(R.string.record_error), Toast.LENGTH_SHORT).show();
                    }
                });
        Log.e("download_id",""+downloadId);
    }


    /**
     * Finishes a recording. The file still carries a .temp suffix, which the rename removes. With
     * storage option 1 the file is uploaded, and the recording is listed only if the upload
     * succeeds. Otherwise it is listed at once, with the current time as its end. Either way
     * downloadId is reset and the record indicator hidden, so a new recording can start.
     */
    private void saveRecordingModel() {
        File fromFile = new File(absolutePath,fileName+".temp");
        File toFile = new File(absolutePath,fileName);
        boolean success = fromFile.renameTo(toFile);
        Log.e("success",""+success);
        if(sharedPreferenceHelper.getSharedPreferenceStorageOption()==1){
            downloadId=-1;
            ly_rec.setVisibility(GONE);
            uploadFile(toFile,fileName);
        }else {
            Toasty.info(getContext(), getString(R.string.record_finish)).show();
            downloadId=-1;
            ly_rec.setVisibility(GONE);
            currentRecording.setEnd_hourOfDay((String) DateFormat.format("HH", new Date()));
            currentRecording.setEnd_minute((String) DateFormat.format("mm", new Date()));
            recordingModels.add(currentRecording);
            sharedPreferenceHelper.setSharedPreferenceRecordedModels(recordingModels);
        }
    }

    /**
     * The upload runs on the io scheduler and the result is handled on the main thread.
     * subscription is disposed in onPause, onStop and onDestroy.
     */
    private void uploadFile(File file, String file_name) {
            // A failed upload, reported as false, saves nothing and keeps the local file; a
            // successful one lists the recording and deletes the file.
            subscription=Observable.fromCallable(() -> uploadToFtp(file,file_name)).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(throwable -> Log.e("error", "Throwable " + throwable.getMessage()))
                    .subscribe(is_success -> {
                        if(is_success){
                            Toasty.info(getContext(), getString(R.string.record_finish)).show();
                            currentRecording.setEnd_hourOfDay((String) DateFormat.format("HH", new Date()));
                            currentRecording.setEnd_minute((String) DateFormat.format("mm", new Date()));
                            recordingModels.add(currentRecording);
                            sharedPreferenceHelper.setSharedPreferenceRecordedModels(recordingModels);
                            deleteFile(file);
                        }
                    });
    }

    /**
     * Tries up to three ways to remove the file and stops once it no longer exists: the path as
     * given, its canonical path, then a file of the same name among the app's private files. Any
     * exception is ignored.
     */
    private void deleteFile(File file) {
        try {
            file.delete();
            if (file.exists()) {
                file.getCanonicalFile().delete();
                if (file.exists()) {
                    getContext().getApplicationContext().deleteFile(file.getName());
                }
            }
        }
        catch (Exception e){

        }
    }

    /**
     * Current renderer settings for captions. They are built in initView, rebuilt by the subtitle
     * button and applied to each new track selector.
     */
    DefaultTrackSelector.Parameters trackSelectorParameters;

    /**
     * Whether captions are on: false at start, flipped only by the subtitle button while a player
     * exists.
     */
    boolean is_cc=false;
    /**
     * Uploads the file over FTP with the host and login saved in preferences and returns whether
     * the server stored it. It runs on the io thread, through uploadFile. The file goes into a
     * folder named after the user id. A failed login or any exception gives false, and the
     * connection is closed in every case.
     */
    public boolean uploadToFtp(File file,String file_name) {
        String host = sharedPreferenceHelper.getSharedPreferenceFtpHost();
        String username = sharedPreferenceHelper.getSharedPreferenceFtpUser();
        String password = sharedPreferenceHelper.getSharedPreferenceFtpPass();
        FTPClient ftpClient = null;
        try {
            ftpClient = new FTPClient();
            ftpClient.connect(host);
            if (ftpClient.login(username, password)){
                // In passive mode the client opens the data connection itself.
                ftpClient.enterLocalPassiveMode();
                // Binary mode sends the .ts bytes unchanged.
                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);

                // If the user folder cannot be entered, it is created and entered again; the store
                // uses the absolute path either way.
                if(!ftpClient.changeWorkingDirectory("/"+user.getUserId())){
                    ftpClient.makeDirectory("/"+user.getUserId());
                    ftpClient.changeWorkingDirectory("/"+user.getUserId());
                }
                boolean is_complete;
                // The stream is closed even when the transfer throws.
                try (FileInputStream inputStream = new FileInputStream(file)) {
                    is_complete = ftpClient.storeFile("/"+user.getUserId() + "/" + file_name, inputStream);
                }
                ftpClient.logout();
                return is_complete;
            } else{
                return false;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (ftpClient != null) {
                try {
                    ftpClient.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }


    /**
     * Later resumes tune the saved row again, because onPause released the player. The saved row
     * belongs to the playing category, so a browsed one is left for it first.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The first resume follows onCreateView, which has already tuned, so it only clears the
        // flag.
        if(is_create){
            is_create=false;
        }else {
            // channel_pos is read back from preferences: the row playChannelByPosition saved last.
            channel_pos = sharedPreferenceHelper.getSharedPreferenceLiveChannelPos();
            if (category_pos != previous_category) {
                category_pos = previous_category;
                channelWithEpgModels = GetRealmModels.getLiveChannelByCategory(getContext(), live_categories.get(category_pos).getId(), "");
                setChannelsToAdapter(channelWithEpgModels, true);
                categoryRecyclerAdapter.setSelectedItem(category_pos);
                category_list.setSelectedPosition(category_pos);
            }
            playChannelByPosition(channel_pos);
            channel_list.setSelectedPosition(channel_pos);
        }
    }

    @Override
    public void doSearch() {
        super.doSearch();
        showSearchDlgFragment(category_pos,false);
    }

    /**
     * Opens the search dialog for category pos and tunes the picked result. The result position
     * refers to the filtered list, so the category is searched again with the same text to get
     * that channel. Its name is then mapped to a row in channelWithEpgModels, which holds category
     * pos because callers pass category_pos.
     */
    private void showSearchDlgFragment(int pos,boolean is_all) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_search");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
            return;
        }
        searchDlgFragment = SearchDlgFragment.newInstance(live_categories.get(pos),0);
        searchDlgFragment.setSearchItemClickListener((position,key) -> {
                searchDlgFragment.dismiss();
            Log.e("key",key);
            List<LiveChannelWithEpgModel> searchedChannels = GetRealmModels.getLiveChannelByCategory(getContext(),live_categories.get(pos).getId(),key);
                    channel_pos=getChannelPositionByName(searchedChannels.get(position).getLiveTVModel().getName());
                        channelRecyclerAdapter.setSelectedItem(channel_pos);
                        channel_list.scrollToPosition(channel_pos);
                        channel_list.setSelectedPosition(channel_pos);
                        playChannelByPosition(channel_pos);

        });

        searchDlgFragment.show(fm, "fragment_search");
    }

    /**
     * Same lookup as getChannel_pos with the comparison reversed: the first row whose name matches
     * ignoring case, else 0.
     */
    private int getChannelPositionByName(String name) {
        for (int i = 0; i < channelWithEpgModels.size(); i++) {
            if (channelWithEpgModels.get(i).getLiveTVModel().getName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Opens the programme guide at the current category and row. Like the other dialogs, it
     * returns without opening when one with its tag already exists.
     */
    private void showGuideDlgFragment() {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_guide");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
            return;
        }
        guideDlgFragment = GuideDlgFragment.newInstance(category_pos,channel_pos);
        // The guide saves the chosen category and row in preferences before calling back, so
        // they are read from there and the list switches to that category.
        guideDlgFragment.setChannelPlayingListener((url) -> {
            channel_pos = sharedPreferenceHelper.getSharedPreferenceLiveChannelPos();
            category_pos = sharedPreferenceHelper.getSharedPreferenceLiveCategoryPos();
            previous_category = category_pos;
            channelWithEpgModels = GetRealmModels.getLiveChannelByCategory(getContext(), live_categories.get(category_pos).getId(), "");
            setChannelsToAdapter(channelWithEpgModels, true);
            categoryRecyclerAdapter.setSelectedItem(category_pos);
            category_list.setSelectedPosition(category_pos);
            playChannelByPosition(channel_pos);
            channelRecyclerAdapter.setSelectedItem(channel_pos);
            channel_list.setSelectedPosition(channel_pos);
            channel_list.scrollToPosition(channel_pos);
        });
        guideDlgFragment.show(fm, "fragment_guide");
    }

    /**
     * Offers two choices: 0 starts or stops a live recording, and 1 opens the recordings screen.
     */
    private void showRecordOptionDlgFragment() {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_record_option");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
            return;
        }
        recordOptionDlgFragment = new RecordOptionDlgFragment();

        recordOptionDlgFragment.setSelectItemClickListener(position -> {
            switch (position) {
                case 0:
                    recordOptionDlgFragment.dismiss();
                    startLiveRecord();
                    break;
                case 1:
                    recordOptionDlgFragment.dismiss();
                    goToRecordFragment();
                    break;
            }
        });
        recordOptionDlgFragment.show(fm, "fragment_record_option");
    }



    /**
     * Lists the tracks of the renderer whose type is text. Adaptive selection is allowed only for
     * a video renderer, or for a text renderer when no video tracks are mapped.
     */
    private void showSubTracksList() {
        // Without a player there are no tracks, so nothing opens.
        if (trackSelector == null) {
            return;
        }
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            // The loop stops only at a renderer of the text type, so rendererType is always text
            // here, and adaptive selection depends only on whether any video tracks are mapped.
            int rendererIndex=0;
            while (mappedTrackInfo.getRendererType(rendererIndex) != C.TRACK_TYPE_TEXT) rendererIndex++;
            int rendererType = mappedTrackInfo.getRendererType(rendererIndex);
            boolean allowAdaptiveSelections =
                    rendererType == C.TRACK_TYPE_VIDEO
                            || (rendererType == C.TRACK_TYPE_TEXT
                            && mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO)
                            == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_NO_TRACKS);
            TrackSelectionDialogBuilder builder =
                    new TrackSelectionDialogBuilder(
                            getContext(),
                            "SubTitles",
                            trackSelector,
                            rendererIndex);
            builder.setAllowAdaptiveSelections(allowAdaptiveSelections);
            Dialog dialog = builder.build();
            dialog.show();

        } else {
            // Without mapped track info there is nothing to list yet, so only the error toast is
            // shown.
            Toasty.error(getContext(), "No Subtitle", Toast.LENGTH_LONG).show();
        }
    }

    static {
        // ACCEPT_ORIGINAL_SERVER accepts cookies only from the server that set them.
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy( CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }
}
