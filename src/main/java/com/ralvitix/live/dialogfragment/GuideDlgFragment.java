/*
 * Presents a full-screen programme guide for one channel category and hands the stream URL of a
 * chosen channel to a listener for playback. On creation it reads the configuration and the user
 * from shared preferences, binds the views, and then loads the channels for category_pos. The
 * channels come from the public map when it is filled, or otherwise from GetRealmModels with each
 * channel's EPG events attached. Guide events arrive through epgListener, which tracks
 * channel_pos, currentPlayingChannel and content_url and refreshes the info bar. A category picked
 * in GuideCategoryDlgFragment resets the channel state and reloads through bindData.
 */
package com.ralvitix.live.dialogfragment;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.ralvitix.live.R;
import com.ralvitix.live.apps.Constants;
import com.ralvitix.live.apps.FatCatTVApp;
import com.ralvitix.live.apps.GetRealmModels;
import com.ralvitix.live.epg.EPGView;
import com.ralvitix.live.helper.SharedPreferenceHelper;
import com.ralvitix.live.models.CategoryModel;
import com.ralvitix.live.models.Configuration;
import com.ralvitix.live.models.EPGEvent;
import com.ralvitix.live.models.LiveChannelWithEpgModel;
import com.ralvitix.live.models.User;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

public class GuideDlgFragment extends DialogFragment {
    private EPGView epg_view;
    private ProgressBar epg_progressBar;
    private ProgressBar progress_main;
    private TextView text_header_group_name;
    private TextView epg_current_programme_name;
    private TextView epg_current_programme_time;
    private TextView live_current_epg_description;
    private ImageView image_logo;
    private FrameLayout fl_bottom;
    /**
     * Category list shared through FatCatTVApp.live_categories_filter; category_pos indexes into
     * it.
     */
    private List<CategoryModel> liveCategories = null;
    private List<LiveChannelWithEpgModel> channelList;
    private String category_id = "";
    /**
     * Starting positions from newInstance. channel_pos then follows the guide's focused row and is
     * saved when playback is requested.
     */
    private int category_pos = 0;
    private int channel_pos = 0;

    private LiveChannelWithEpgModel currentPlayingChannel = null;
    private String currentlySelectedGroupName = "";

    /**
     * Channel lists keyed by category name. When it is non-empty, setChannelList uses it instead
     * of the database lookup. Nothing in this class fills it, so it takes effect only if it is set
     * from outside before the view is created.
     */
    public HashMap<String, List<LiveChannelWithEpgModel>> map = null;

    /**
     * URL of the last channel picked in the guide. A double click compares against it to decide
     * whether to close the guide.
     */
    private String content_url = "";

    User user;
    Configuration configuration;

    private SimpleDateFormat simpleDateFormat;
    ConstraintLayout container;
    SharedPreferenceHelper sharedPreferenceHelper;
    /**
     * Receives the URL in playVideo; it is set through setChannelPlayingListener.
     */
    SetOnChannelPlaying listener;

    public static GuideDlgFragment newInstance(int category_pos, int channel_pos){

        GuideDlgFragment guideDlgFragment = new GuideDlgFragment();
        guideDlgFragment.category_pos = category_pos;
        guideDlgFragment.channel_pos = channel_pos;
        return guideDlgFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_guide_new,container);
        simpleDateFormat = Constants.getEPGTimeFormat();
        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
        configuration = sharedPreferenceHelper.getConfiguration();
        user = sharedPreferenceHelper.getSharedPreferenceUser();
        // bindViews must run before bindData, because loading the list writes into the views that
        // bindViews looks up.
        bindViews(v);
        bindData();
        // Menu closes the guide. The horizontal keys go to the guide view first; returning true
        // consumes a key, and returning false lets the dialog handle it.
        getDialog().setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyEvent.getKeyCode()) {
                    case KeyEvent.KEYCODE_MENU:
                        dismiss();
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (epg_view != null) {
                            // Left that the guide leaves unused opens the category picker.
                            if (epg_view.onKeyDown(keyEvent.getKeyCode(), keyEvent)) return true;
                            if (keyEvent.getKeyCode() != KeyEvent.KEYCODE_DPAD_LEFT) return false;
                            showGuideCategoryDlgFragment();
                            return true;
                        }
                    default:
                        break;
                }
            }
            return false;


        });
        return v;
    }

    private void bindViews(View v) {
        container = v.findViewById(R.id.fullContainer);
        image_logo = v.findViewById(R.id.image_logo);

        // A configured logo URL is loaded with the launcher icon as its placeholder and error
        // image. When no logo is set, the launcher icon is shown directly.
        if (configuration.getIcons().getLogo() != null && !configuration.getIcons().getLogo().isEmpty()){
            Glide.with(GuideDlgFragment.this).load(configuration.getIcons().getLogo()).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).into(image_logo);

        }else {
            Glide.with(GuideDlgFragment.this).load(R.mipmap.ic_launcher).into(image_logo);
        }

        text_header_group_name = v.findViewById(R.id.epg_group_name1);
        epg_current_programme_time = v.findViewById(R.id.epg_current_programme_time);
        epg_current_programme_name = v.findViewById(R.id.epg_current_programme_name);
        live_current_epg_description = v.findViewById(R.id.live_current_epg_description);
        epg_view = v.findViewById(R.id.epg_view);
        epg_progressBar = v.findViewById(R.id.epg_progressBar);
        progress_main = v.findViewById(R.id.progress_main);
        fl_bottom = v.findViewById(R.id.fl_bottom);


        // listeners
        epg_view.setOnActionListener(epgListener);
    }

    private void bindData() {
        liveCategories = FatCatTVApp.live_categories_filter;
        // Position 0 returns before any lookup, so the guide opens with no channel list or header
        // for the first category.
        if (category_pos == 0){
            return;
        }
        Log.e("channel_pos", channel_pos + "");
        // The category's id drives the database lookup, and its name fills the header and serves
        // as the map key.
        category_id = liveCategories.get(category_pos).getId();
        currentlySelectedGroupName = liveCategories.get(category_pos).getName();
        setChannelList(currentlySelectedGroupName, category_id);
        // The main spinner is hidden and the info bar shown once the list has set a channel.
        if (currentPlayingChannel != null){
            progress_main.setVisibility(View.GONE);
            fl_bottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picking a category clears the playing channel and resets channel_pos to 0 before reloading,
     * so setChannelList falls back to the first row of the new list.
     */
    private void showGuideCategoryDlgFragment() {
        GuideCategoryDlgFragment picker = GuideCategoryDlgFragment.newInstance(liveCategories, category_pos);
        picker.setSendCategoryPosListener(position -> {
            picker.dismiss();
            category_pos = position;
            currentPlayingChannel = null;
            channel_pos = 0;
            bindData();
        });
        picker.show(getChildFragmentManager(), "fragment_guide_category");
    }

    private void setChannelList(String currentlySelectedGroupName, String category_id) {
        if (currentlySelectedGroupName != null) {
            text_header_group_name.setText(currentlySelectedGroupName);
            // On this path the list comes ready-made from map by group name, without loading EPG
            // events, and the focused row is restored from currentPlayingChannel.
            if (map != null && map.size() > 0){
                channelList = map.get(currentlySelectedGroupName);
                epg_view.setEpgList(getContext(), channelList);
                epg_view.selectCurrentSelected(currentPlayingChannel);

            }else {
                // The guide is hidden and its spinner shown until the fetched list has been
                // checked.
                epg_progressBar.setVisibility(View.VISIBLE);
                epg_view.setVisibility(View.GONE);
                channelList = GetRealmModels.getLiveChannelByCategory(getContext(), category_id, "");
                // A saved row outside the list falls back to 0; for example, channel_pos 12 with 5
                // channels becomes 0.
                if (channel_pos > channelList.size() - 1){
                    channel_pos = 0;
                }
                if (channelList.size() > 0) {
                    setEpgEvents();
                    epg_progressBar.setVisibility(View.GONE);
                    epg_view.setVisibility(View.VISIBLE);
                    epg_view.setEpgList(getContext(), channelList);
                    // currentPlayingChannel is filled here only when it is unset, so a channel
                    // chosen earlier keeps focus across reloads of the same category.
                    if (currentPlayingChannel == null) {
                        Log.e("channel", "null");
                        currentPlayingChannel = channelList.get(channel_pos);
                    }
                    epg_view.selectCurrentSelected(currentPlayingChannel);

                } else {
                    epg_view.setVisibility(View.GONE);

                }
            }
        }
    }

    /**
     * Fetches each channel's events one at a time and stores them on that channel's model before
     * the list is handed to setEpgList.
     */
    private void setEpgEvents() {
        for (int i = 0; i < channelList.size(); i++) {
            List<EPGEvent> models = GetRealmModels.getEpgEvents(getContext(), channelList.get(i).getLiveTVModel());
            channelList.get(i).setEpg_list(models);
        }
    }

    /**
     * A null event leaves the previous programme text in place.
     */
    private void setLiveTVInfoBar(EPGEvent epgModel) {
        if (epgModel != null) {

            epg_current_programme_name.setText(epgModel.getProgramme_title());
            live_current_epg_description.setText(epgModel.getProgramme_desc());
            epg_current_programme_time.setText(String.format("%s - %s", simpleDateFormat.format(epgModel.getStart_time()), simpleDateFormat.format(epgModel.getEnd_time())));
        }
    }

    /**
     * The positions are saved before playback is requested, so the stored category and row match
     * the channel being played. The listener must be set first, as it is called without a null
     * check.
     */
    private void playVideo(String content_url){
        sharedPreferenceHelper.setSharedPreferenceLiveCategoryPos(category_pos);
        sharedPreferenceHelper.setSharedPreferenceLiveChannelPos(channel_pos);
        listener.playSelectedChannel(content_url);
    }

    public void setChannelPlayingListener(SetOnChannelPlaying listener){
        this.listener = listener;
    }
    public interface SetOnChannelPlaying{
        void playSelectedChannel(String url);
    }

    /**
     * Receives the guide's interaction events; every handler gets a row index into channelList.
     */
    private EPGView.performActionOnEvent epgListener = new EPGView.performActionOnEvent() {
        @Override
        public void onClick(int currentChannelPosition, EPGEvent selectedEvent) {

            if (selectedEvent != null) {
                channel_pos = currentChannelPosition;

                // currentChannelPosition is used directly as an index, so it must lie within
                // channelList.
                currentPlayingChannel = channelList.get(currentChannelPosition);
                // the first click only remembers the URL, later clicks play it
                if (!content_url.isEmpty()){
                    content_url = currentPlayingChannel.getLiveTVModel().getUrl(user);
                    playVideo(content_url);
                }else {
                    content_url = currentPlayingChannel.getLiveTVModel().getUrl(user);
                }
                setLiveTVInfoBar(selectedEvent);

            }
        }

        @Override
        public void onDoubleClick(int currentChannelPosition, EPGEvent selectedEvent) {

            // A double click on the channel whose URL is already remembered closes the guide
            // without playing. On any other channel it only remembers the new URL and refreshes
            // the info bar.
            currentPlayingChannel = channelList.get(currentChannelPosition);
            channel_pos = currentChannelPosition;
            if (content_url.equalsIgnoreCase(currentPlayingChannel.getLiveTVModel().getUrl(user))) {
                dismiss();
            } else {
                Log.e("url", "double click");
                content_url = currentPlayingChannel.getLiveTVModel().getUrl(user);
                if (selectedEvent != null) {
                    setLiveTVInfoBar(selectedEvent);
                }
            }
        }

        @Override
        public void onSelected(int currentChannelPosition, EPGEvent selectedEvent) {
            // Focus changes only track the row and refresh the info bar; nothing plays.
            channel_pos = currentChannelPosition;
            if (selectedEvent != null) {
                setLiveTVInfoBar(selectedEvent);
            }

        }
        @Override
        public void onLongClick(int currentChannelPosition) {
            channel_pos = currentChannelPosition;
        }
    };


}
