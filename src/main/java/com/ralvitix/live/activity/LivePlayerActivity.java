/*
 * Plays one catch-up programme or one recording full screen with ExoPlayer, driven by
 * remote-control keys rather than an on-screen controller. onCreate reads the mode from the intent
 * and loads the item list from SharedPreferenceHelper. playEvents or playRecords then builds a
 * one-item MediaItem list and hands it to playVideo, which releases any old player and builds a
 * new one. An info dialog shows the current and next programme and routes its buttons back to
 * seekForward, seekRewind, playNext and playPrevious, while a one-second Handler ticker dismisses
 * that dialog after a countdown. Lifecycle callbacks release the player and clear the handler, and
 * onResume rebuilds playback from the saved initMediaItems list.
 */
package com.ralvitix.live.activity;

import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSourceFactory;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.ErrorMessageProvider;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.ralvitix.live.R;
import com.ralvitix.live.dialogfragment.ExitDlgFragment;
import com.ralvitix.live.dialogfragment.ShowCatchInfoDlgFragment;
import com.ralvitix.live.dialogfragment.ShowRecordInfoDlgFragment;
import com.ralvitix.live.helper.SharedPreferenceHelper;
import com.ralvitix.live.models.CatchUpEpg;
import com.ralvitix.live.models.RecordingModel;
import com.ralvitix.live.models.SelectedChannel;
import com.ralvitix.live.player.DemoUtil;
import com.ralvitix.live.player.DownloadTracker;
import com.ralvitix.live.utils.Utils;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class LivePlayerActivity extends AppCompatActivity {

    /**
     * Null whenever no playback is active; releaseMediaPlayer sets it back to null, and other
     * methods check for null before use.
     */
    public SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    /**
     * Track groups that were last checked for unsupported formats, so onTracksChanged warns once
     * per new set. It is reset to null for each new player.
     */
    private TrackGroupArray lastSeenTrackGroupArray;
    private static final String KEY_TRACK_SELECTOR_PARAMETERS = "track_selector_parameters";
    StyledPlayerView playerView;

    /**
     * One process-wide cookie store that accepts cookies only from the server that sent them;
     * onCreate installs it as the default CookieHandler.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER = new CookieManager();

    static {
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    private DataSource.Factory dataSourceFactory;
    private List<MediaItem> mediaItems;

    LinearLayout def_lay;

    ProgressBar progress_bar;

    SharedPreferenceHelper sharedPreferenceHelper;
    SelectedChannel selectedChannel;

    List<CatchUpEpg> catchUpEpgList;
    List<RecordingModel> recordingModels;
    /**
     * Refilled by playEvents or playRecords on every item change. next_time and next_program are
     * passed to the info dialogs and stay null for the last item.
     */
    String content_url, next_time, next_program;
    boolean is_catch = false;
    /**
     * Index into catchUpEpgList or recordingModels, depending on is_catch; playNext and
     * playPrevious wrap it around at both ends.
     */
    int item_pos = 0;

    CatchUpEpg current_epg;
    RecordingModel current_recording;
    /**
     * Rebuilt on every startTimer call, so updateTimer must remove the old instance from handler
     * before a new one replaces this reference.
     */
    Runnable mTicker;
    Handler handler = new Handler();
    /**
     * duration is a per-press jump length in seconds that the seek methods reset to 0. maxTime is
     * the number of one-second ticks left before the info dialog is dismissed.
     */
    int duration, maxTime;
    ShowCatchInfoDlgFragment showCatchInfoDlgFragment;
    ShowRecordInfoDlgFragment showRecordInfoDlgFragment;

    ExitDlgFragment exitDlgFragment;
    /**
     * The last list sent to playVideo, kept so onResume and the permission callback can restart
     * the same item.
     */
    List<MediaItem> initMediaItems = new ArrayList<>();

    AspectRatioFrameLayout video_surface_frame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_player);
        // The window runs full screen and keeps the screen on for as long as this activity shows.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        is_catch = getIntent().getBooleanExtra("is_catch", false);

        video_surface_frame = findViewById(R.id.video_surface_frame);
        playerView = findViewById(R.id.player_view);
        def_lay = findViewById(R.id.def_lay);
        progress_bar = findViewById(R.id.progress_bar);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The built-in controller is off; all control comes through dispatchKeyEvent and the info
        // dialogs.
        playerView.setUseController(false);
        // Embedded caption styles are ignored, so subtitles always render as yellow text with
        // transparent background, window and edge.
        playerView.getSubtitleView().setApplyEmbeddedStyles(false);
        CaptionStyleCompat style = new CaptionStyleCompat(Color.YELLOW, Color.TRANSPARENT, Color.TRANSPARENT,
                CaptionStyleCompat.EDGE_TYPE_NONE, Color.TRANSPARENT, null);
        playerView.getSubtitleView().setStyle(style);
        playerView.setErrorMessageProvider(new PlayerErrorMessageProvider());
        playerView.requestFocus();

        dataSourceFactory = DemoUtil.getDataSourceFactory(this);
        CookieHandler currentHandler = CookieHandler.getDefault();
        // The default is swapped only if another handler is installed, so repeated onCreate calls
        // keep the same cookie store.
        if (currentHandler != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }

        // Restored parameters are used when present; otherwise renderer index 3 starts disabled.
        if (savedInstanceState != null) {
            trackSelectorParameters = savedInstanceState.getParcelable(KEY_TRACK_SELECTOR_PARAMETERS);
        } else {
            trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder(/* context= */ this)
                    .setRendererDisabled(/* rendererIndex= */ 3, true)
                    .build();
        }
        // Order matters: the list and current item must be loaded before playback, and the dialog
        // comes after it because it reads next_time, next_program and the current item that
        // playEvents or playRecords set.
        if (is_catch) {
            selectedChannel = sharedPreferenceHelper.getSharedPreferenceSelectedChannel();
            item_pos = getIntent().getIntExtra("item_pos", 0);
            catchUpEpgList = sharedPreferenceHelper.getSharedPreferenceCatchUpModels();
            current_epg = catchUpEpgList.get(item_pos);
            progress_bar.setVisibility(View.VISIBLE);
            playEvents(item_pos);
            showCatchInfoDlgFragment(true);
        } else {
            recordingModels = sharedPreferenceHelper.getSharedPreferenceCurrentRecordModels();
            item_pos = getIntent().getIntExtra("item_pos", 0);
            progress_bar.setVisibility(View.VISIBLE);
            playRecords(item_pos);
            showRecordInfoDlgFragment(true);
        }
        // Starts the countdown that auto-dismisses the info dialog just opened.
        updateTimer();
    }

    /**
     * Builds the stream URL for one catch-up entry from the stored host, username, password and
     * selected channel, then plays it as a one-item list. An index outside the list throws from
     * get.
     */
    private void playEvents(int program_pos) {
        current_epg = catchUpEpgList.get(program_pos);
        // Next-programme text is only filled when a following entry exists. For the last entry
        // next_time and next_program are null. Timestamps are parsed as seconds and scaled to
        // milliseconds, e.g. "120" becomes 120000. Non-numeric text throws
        // NumberFormatException.
        next_time = next_program = null;
        if (program_pos < catchUpEpgList.size() - 1) {
            next_time = Utils.formatTime(1000 * Long.parseLong(catchUpEpgList.get(program_pos + 1).getStart_timestamp()), true) + " - " +
                    Utils.formatTime(1000 * Long.parseLong(catchUpEpgList.get(program_pos + 1).getStop_timestamp()), true);
            next_program = Utils.decode64String(catchUpEpgList.get(program_pos + 1).getTitle());
        }
        content_url = current_epg.getUrl(sharedPreferenceHelper.getSharedPreferenceHostUrl(),
                sharedPreferenceHelper.getSharedPreferenceUsername(),
                sharedPreferenceHelper.getSharedPreferencePassword(),
                selectedChannel);

        initMediaItems = new ArrayList<>();

        // The empty extension hint makes the content type come from the URI alone. The adaptive
        // MIME type is set for DASH, HLS or SmoothStreaming and is null otherwise, which leaves
        // detection to the media source.
        int contentType = Util.inferContentType(Uri.parse(content_url), "");
        String mimeType = Util.getAdaptiveMimeTypeForContentType(contentType);

        MediaItem.Builder builder = new MediaItem.Builder();
        builder.setUri(Uri.parse(content_url))
                .setMediaMetadata(
                        new MediaMetadata.Builder()
                                .setTitle("title").build())
                .setMimeType(mimeType);
        initMediaItems.add(builder.build());

        // initMediaItems is replaced before the call, so later restarts replay this entry.
        playVideo(initMediaItems);
    }

    /**
     * Plays one saved recording, whose file_url is a plain path or a URI depending on the storage
     * option.
     */
    private void playRecords(int program_pos) {
        current_recording = recordingModels.get(program_pos);
        // Same rule as playEvents: the last recording has no next-programme text.
        next_time = next_program = null;
        if (program_pos < recordingModels.size() - 1) {
            next_time = recordingModels.get(program_pos + 1).getTime();
            next_program = recordingModels.get(program_pos + 1).getProgram();
        }
        content_url = current_recording.getFile_url();
        Log.e("path", content_url);

        initMediaItems = new ArrayList<>();

        MediaItem.Builder builder = new MediaItem.Builder();
        // Any storage option other than 1 treats file_url as a local file path and wraps it as a
        // file URI; option 1 parses it directly as a URI.
        if (sharedPreferenceHelper.getSharedPreferenceStorageOption() != 1) {
            int contentType = Util.inferContentType(Uri.fromFile(new File(content_url)), "");
            String mimeType = Util.getAdaptiveMimeTypeForContentType(contentType);
            builder.setUri(Uri.fromFile(new File(content_url)))
                    .setMediaMetadata(new MediaMetadata.Builder().setTitle("title").build())
                    .setMimeType(mimeType);
        } else {
            int contentType = Util.inferContentType(Uri.parse(content_url), "");
            String mimeType = Util.getAdaptiveMimeTypeForContentType(contentType);
            builder.setUri(Uri.parse(content_url))
                    .setMediaMetadata(new MediaMetadata.Builder().setTitle("title").build())
                    .setMimeType(mimeType);
        }
        initMediaItems.add(builder.build());

        playVideo(initMediaItems);
    }

    /**
     * Always tears down the current player and builds a new one, because releaseMediaPlayer sets
     * player to null before the null check. If createMediaItems returns an empty list, the method
     * stops and leaves player null.
     */
    private void playVideo(List<MediaItem> items) {
        // Hides the layout that onPlayerError shows, so a retry clears the error view.
        if (def_lay.getVisibility() == View.VISIBLE) {
            def_lay.setVisibility(View.GONE);
        }
        toggleFullscreen(true);

        releaseMediaPlayer();

        if (player == null) {
            // Stored in the mediaItems field; after download substitution the list may differ from
            // items.
            mediaItems = createMediaItems(items);
            if (mediaItems.isEmpty()) {
                return;
            }
            RenderersFactory renderersFactory =
                    DemoUtil.buildRenderersFactory( /* context= */ this, true);
            MediaSourceFactory mediaSourceFactory =
                    new DefaultMediaSourceFactory(dataSourceFactory);

            trackSelector = new DefaultTrackSelector( /* context= */ this);
            trackSelector.setParameters(trackSelectorParameters);

            // Buffers at least 1024 ms and at most 65536 ms, and starts or resumes playback once
            // 1024 ms is buffered, which keeps start-up and rebuffer waits short.
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setBufferDurationsMs(1024, 1024 * 64, 1024, 1024).createDefaultLoadControl();
            // Cleared so that the first onTracksChanged of the new player checks support again.
            lastSeenTrackGroupArray = null;

            player =
                    new SimpleExoPlayer.Builder( /* context= */ this, renderersFactory)
                            .setMediaSourceFactory(mediaSourceFactory)
                            .setTrackSelector(trackSelector)
                            .setLoadControl(loadControl)
                            .build();
            player.addListener(new PlayerEventListener());
            player.addAnalyticsListener(new EventLogger(trackSelector));
            player.addVideoListener(new VideoListener() {
                @Override
                public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

                }
            });
            // Passing true lets the player request and give up audio focus itself.
            player.setAudioAttributes(AudioAttributes.DEFAULT, /* handleAudioFocus= */ true);

            player.setPlayWhenReady(true);

            playerView.setPlayer(player);
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);

        }
        // resetPosition true starts the item from its beginning, and prepare begins loading;
        // playWhenReady set above starts output once ready.
        player.setMediaItems(mediaItems, /* resetPosition= */ true);
        player.prepare();
    }

    /**
     * Gives StyledPlayerView a readable message for decoder failures. Every other error gets the
     * generic string, and the first element of the returned pair is always 0.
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
                    // A null codecInfo means no decoder was picked. The message then tells a
                    // failed decoder query apart from a missing secure decoder and from no decoder
                    // for the MIME type. A non-null codecInfo means the named decoder failed to
                    // start.
                    if (decoderInitializationException.codecInfo == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString =
                                    getString(
                                            R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                        } else {
                            errorString =
                                    getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                        }
                    } else {
                        errorString =
                                getString(
                                        R.string.error_instantiating_decoder,
                                        decoderInitializationException.codecInfo.name);
                    }
                }
            }
            return Pair.create(0, errorString);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On API 23 and below onPause released the player, so it is always rebuilt here. On later
        // versions it is rebuilt only if player is null, so the first resume after onCreate keeps
        // the player onCreate built.
        if (Util.SDK_INT <= 23 || player == null) {
            playVideo(initMediaItems);
            if (playerView != null) {
                playerView.onResume();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // On API 24 and above an activity can stay visible while paused, in multi-window mode, so
        // the release waits until onStop there; each version releases in exactly one of the two
        // callbacks.
        if (Util.SDK_INT <= 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releaseMediaPlayer();
            // Removes the pending countdown tick together with any other queued handler work.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releaseMediaPlayer();
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseMediaPlayer();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onUserLeaveHint() {
        // Releases before super when the user moves away, for example with the home key, so audio
        // stops right away.
        releaseMediaPlayer();
        handler.removeCallbacksAndMessages(null);
        super.onUserLeaveHint();
    }

    /**
     * Safe to call repeatedly: only the first call after a build releases anything. Clearing
     * trackSelector with player keeps the pair in step for playVideo.
     */
    private void releaseMediaPlayer() {
        if (player == null) {
            return;
        }

        player.release();
        player = null;
        trackSelector = null;

    }

    /**
     * Connects player state to the spinner and the def_lay view, and warns once per track set
     * about unsupported formats.
     */
    private class PlayerEventListener implements Player.EventListener {
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            // When playback ends the player is released and nothing new is queued; playNext is not
            // called.
            if (playbackState == Player.STATE_ENDED) {
                releaseMediaPlayer();
                playerView.onResume();
            } else if (playbackState == Player.STATE_READY) {
                progress_bar.setVisibility(View.GONE);
            } else if (playbackState == Player.STATE_BUFFERING) {
                progress_bar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            // The player is released at once and def_lay stays visible until the next playVideo
            // call hides it.
            releaseMediaPlayer();
            progress_bar.setVisibility(View.GONE);
            def_lay.setVisibility(View.VISIBLE);
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // Compared by reference, so the same track set reported again does not repeat the
            // toasts.
            if (trackGroups != lastSeenTrackGroupArray) {
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo =
                        trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {
                    // A toast is shown for each track type, video, audio or text, whose renderer
                    // reports the tracks as unsupported; several toasts can appear for one change.
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO)
                            == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showToast(R.string.error_unsupported_video);
                    }
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO)
                            == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showToast(R.string.error_unsupported_audio);
                    }
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_TEXT)
                            == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showToast(R.string.error_unsupported_text);
                    }
                }
                lastSeenTrackGroupArray = trackGroups;
            }
        }
    }

    /**
     * Jumps 10 s ahead. For example, at position 5000 ms in a 60000 ms item duration becomes 10,
     * 10000 is not more than 60000, and the seek goes to 15000 ms. Only when the whole item is
     * shorter than 10 s does it seek to 10 ms before the end. duration goes back to 0, so each
     * call moves by exactly 10 s.
     */
    public void seekForward() {
        if (player != null) {
            long mediaPosition = player.getCurrentPosition();
            long mediaMax = player.getDuration();
            duration += 10;
            if (mediaMax < duration * 1000) {
                player.seekTo(mediaMax - 10);
            } else {
                player.seekTo(mediaPosition + duration * 1000L);
            }
            duration = 0;
        }
    }

    /**
     * Jumps 10 s back, or to 1 ms when fewer than 10 s have played. For example, position 25000 ms
     * seeks to 15000 ms, and position 4000 ms seeks to 1 ms.
     */
    public void seekRewind() {
        if (player != null) {
            long mediaPosition = player.getCurrentPosition();
            duration += 10;
            if (mediaPosition < duration * 1000) {
                player.seekTo(1);
            } else {
                player.seekTo(mediaPosition - duration * 1000L);
            }
            duration = 0;
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Sets or clears only the fullscreen bit in the window flags, leaving the others unchanged;
     * here it is only ever called with true.
     */
    private void toggleFullscreen(boolean isFullscreen) {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        if (isFullscreen) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        getWindow().setAttributes(attrs);
    }

    /**
     * Replaces each item whose URI has a download request with an item built from the request's
     * id, URI, cache key, MIME type, stream keys and DRM key set. Items without a download are
     * kept as they are, and the order is preserved. checkNotNull throws if an item has no playback
     * properties.
     */
    private static List<MediaItem> createMediaItems(List<MediaItem> inputItems, DownloadTracker downloadTracker) {
        List<MediaItem> mediaItems = new ArrayList<>();
        for (MediaItem item : inputItems) {
            DownloadRequest downloadRequest =
                    downloadTracker.getDownloadRequest(Assertions.checkNotNull(item.playbackProperties).uri);
            if (downloadRequest != null) {
                MediaItem.Builder builder = item.buildUpon();
                builder
                        .setMediaId(downloadRequest.id)
                        .setUri(downloadRequest.uri)
                        .setCustomCacheKey(downloadRequest.customCacheKey)
                        .setMimeType(downloadRequest.mimeType)
                        .setStreamKeys(downloadRequest.streamKeys)
                        .setDrmKeySetId(downloadRequest.keySetId)
                        .setDrmLicenseRequestHeaders(getDrmRequestHeaders(item));
                mediaItems.add(builder.build());
            } else {
                mediaItems.add(item);
            }
        }
        return mediaItems;
    }

    /**
     * Checks the items in order, and the first failing item empties the whole result. Cleartext
     * that is not allowed, or DRM that cannot be handled, shows a toast and finishes the activity.
     * A pending storage-permission request just returns an empty list without finishing.
     */
    private List<MediaItem> createMediaItems(List<MediaItem> inputItems) {
        List<MediaItem> mediaItems = createMediaItems(inputItems, DemoUtil.getDownloadTracker(this));
        for (int i = 0; i < mediaItems.size(); i++) {
            MediaItem mediaItem = mediaItems.get(i);
            if (!Util.checkCleartextTrafficPermitted(mediaItem)) {
                showToast(R.string.error_cleartext_not_permitted);
                finish();
                return Collections.emptyList();
            }
            if (Util.maybeRequestReadExternalStoragePermission(/* activity= */ this, mediaItem)) {
                // Playback is retried from onResume once the permission dialog closes.
                return Collections.emptyList();
            }
            MediaItem.DrmConfiguration drmConfiguration =
                    Assertions.checkNotNull(mediaItem.playbackProperties).drmConfiguration;
            if (drmConfiguration != null) {
                // DRM needs API 18 or higher, and the device must also support the item's crypto
                // scheme UUID.
                if (Util.SDK_INT < 18) {
                    showToast(R.string.error_drm_unsupported_before_api_18);
                    finish();
                    return Collections.emptyList();
                } else if (!FrameworkMediaDrm.isCryptoSchemeSupported(drmConfiguration.uuid)) {
                    showToast(R.string.error_drm_unsupported_scheme);
                    finish();
                    return Collections.emptyList();
                }
            }
        }
        return mediaItems;
    }

    /**
     * Returns null when the item has no DRM configuration, so the rebuilt item then carries no
     * license headers.
     */
    private static Map<String, String> getDrmRequestHeaders(MediaItem item) {
        MediaItem.DrmConfiguration drmConfiguration = item.playbackProperties.drmConfiguration;
        return drmConfiguration != null ? drmConfiguration.requestHeaders : null;
    }

    private void showToast(int messageId) {
        showToast(getString(messageId));
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Must run before any new ticker is created, because startTimer overwrites mTicker and the old
     * one could no longer be removed. The dialogs' focus listener calls this, so each focus change
     * restarts the full countdown.
     */
    private void updateTimer() {
        handler.removeCallbacks(mTicker);
        startTimer();
    }

    private void startTimer() {
        // Countdown length in 1 s ticks is (OSD time setting + 1) * 5. A setting of 0 gives 5
        // s and 2 gives 15 s. Each tick decrements maxTime and reposts itself; at 0 the open info
        // dialog is dismissed.
        maxTime = (sharedPreferenceHelper.getSharedPreferenceOsdPosition() + 1) * 5;
        mTicker = () -> {
            if (!(maxTime < 1)) {
                runNextTicker();
            } else {
                if (is_catch) {
                    if (showCatchInfoDlgFragment != null) {
                        if (showCatchInfoDlgFragment.isAdded()) {
                            showCatchInfoDlgFragment.dismiss();
                        }
                    }
                } else {
                    if (showRecordInfoDlgFragment != null) {
                        if (showRecordInfoDlgFragment.isAdded()) {
                            showRecordInfoDlgFragment.dismiss();
                        }
                    }
                }
            }
        };
        // The first run happens at once and uses up one tick. With maxTime 5, runs at 0 to 4 s
        // bring it to 0, and the run at 5 s dismisses the open dialog.
        mTicker.run();
    }

    private void runNextTicker() {
        maxTime = maxTime - 1;
        // One second later on the same handler. Because the handler is created on the main thread,
        // ticks run on the UI thread and can dismiss the dialog.
        handler.postAtTime(mTicker, SystemClock.uptimeMillis() + 1000);
    }

    /**
     * Moves to the next item and wraps from the last to index 0; with 4 items, index 3 goes to 0.
     * The dialog's seek bar is reset and the dialog dismissed. This relies on the dialog field
     * having been set by an earlier show.
     */
    private void playNext() {
        if (is_catch) {
            if (item_pos < catchUpEpgList.size() - 1) {
                item_pos++;
            } else item_pos = 0;
            playEvents(item_pos);
            if (showCatchInfoDlgFragment.seekBar != null) {
                showCatchInfoDlgFragment.seekBar.setProgress(0);
            }
            showCatchInfoDlgFragment.dismiss();
        } else {
            if (item_pos < recordingModels.size() - 1) {
                item_pos++;
            } else item_pos = 0;
            playRecords(item_pos);
            if (showRecordInfoDlgFragment.seekBar != null) {
                showRecordInfoDlgFragment.seekBar.setProgress(0);
            }
            showRecordInfoDlgFragment.dismiss();
        }
    }

    /**
     * Mirror of playNext: index 0 wraps to size minus 1, for example 0 goes to 3 with 4 items.
     */
    private void playPrevious() {
        if (is_catch) {
            if (item_pos > 0) {
                item_pos--;
            } else item_pos = catchUpEpgList.size() - 1;
            playEvents(item_pos);
            if (showCatchInfoDlgFragment.seekBar != null) {
                showCatchInfoDlgFragment.seekBar.setProgress(0);
            }
            showCatchInfoDlgFragment.dismiss();
        } else {
            if (item_pos > 0) {
                item_pos--;
            } else item_pos = recordingModels.size() - 1;
            playRecords(item_pos);
            if (showRecordInfoDlgFragment.seekBar != null) {
                showRecordInfoDlgFragment.seekBar.setProgress(0);
            }
            showRecordInfoDlgFragment.dismiss();
        }
    }

    /**
     * The tag "fragment_alert" marks an open catch-up dialog. If one is found, the method returns
     * at once, so at most one dialog is created per tag. Otherwise a new dialog gets the current
     * entry, the channel logo and the next-programme text, and its buttons are wired to seeking
     * and item changes.
     */
    private void showCatchInfoDlgFragment(final boolean is_center_click) {
        FragmentManager ft = getSupportFragmentManager();
        FragmentTransaction mFragTransaction = ft.beginTransaction();

        Fragment prev = ft.findFragmentByTag("fragment_alert");
        if (prev != null) {
            mFragTransaction.remove(prev);
            mFragTransaction.addToBackStack(null);
            return;
        }

        showCatchInfoDlgFragment = ShowCatchInfoDlgFragment.newInstance(current_epg, selectedChannel.getLogo(), next_time, next_program, is_center_click);
        // Any focus move inside the dialog restarts the dismiss countdown through updateTimer.
        showCatchInfoDlgFragment.setFocusedEventListener(this::updateTimer);
        showCatchInfoDlgFragment.setSelectedEventListener(view_id -> {
            switch (view_id) {
                case R.id.image_forward:
                    seekForward();
                    break;
                case R.id.image_rewind:
                    seekRewind();
                    break;
                case R.id.image_next:
                    playNext();
                    break;
                case R.id.image_previous:
                    playPrevious();
                    break;
            }
        });
        showCatchInfoDlgFragment.show(ft, "fragment_alert");
    }

    /**
     * Same flow as showCatchInfoDlgFragment, for recordings, using the tag "fragment_record" and
     * the current recording instead of an EPG entry and a logo.
     */
    private void showRecordInfoDlgFragment(final boolean is_center_click) {
        FragmentManager ft = getSupportFragmentManager();
        FragmentTransaction mFragTransaction = ft.beginTransaction();

        Fragment prev = ft.findFragmentByTag("fragment_record");
        if (prev != null) {
            mFragTransaction.remove(prev);
            mFragTransaction.addToBackStack(null);
            return;
        }

        showRecordInfoDlgFragment = ShowRecordInfoDlgFragment.newInstance(current_recording, next_time, next_program, is_center_click);
        showRecordInfoDlgFragment.setFocusedEventListener(this::updateTimer);
        showRecordInfoDlgFragment.setSelectedEventListener(view_id -> {
            switch (view_id) {
                case R.id.image_forward:
                    seekForward();
                    break;
                case R.id.image_rewind:
                    seekRewind();
                    break;
                case R.id.image_next:
                    playNext();
                    break;
                case R.id.image_previous:
                    playPrevious();
                    break;
            }
        });
        showRecordInfoDlgFragment.show(ft, "fragment_record");
    }

    /**
     * Acts only on key-down events. Next and previous switch items and then still pass the event
     * to super. Seek and D-pad keys open the info dialog without center focus. Center and
     * play/pause open it with center focus. Back opens the exit dialog. The last three are
     * consumed. Any exception is printed and the event goes on to super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        playNext();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        playPrevious();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    case KeyEvent.KEYCODE_MEDIA_REWIND:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (is_catch)
                            showCatchInfoDlgFragment(false);
                        else
                            showRecordInfoDlgFragment(false);
                        return true;
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        if (is_catch)
                            showCatchInfoDlgFragment(true);
                        else
                            showRecordInfoDlgFragment(true);
                        return true;
                    case KeyEvent.KEYCODE_BACK:
                        showExitDlgFragment();
                        return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * A recorded file plays once the storage permission that playVideo asked for is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, and the request code is not, so any granted
        // request replays initMediaItems.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            playVideo(initMediaItems);
        }
    }

    /**
     * Uses the tag "fragment_exit" the same way the info dialogs use theirs, so repeated back
     * presses do not stack exit dialogs.
     */
    private void showExitDlgFragment() {
        FragmentManager ft = getSupportFragmentManager();
        FragmentTransaction mFragTransaction = ft.beginTransaction();

        Fragment prev = ft.findFragmentByTag("fragment_exit");
        if (prev != null) {
            mFragTransaction.remove(prev);
            mFragTransaction.addToBackStack(null);
            return;
        }

        exitDlgFragment = new ExitDlgFragment();
        exitDlgFragment.setSelectButtonListener(id -> {
            switch (id) {
                // Confirming releases the player before finishing, so playback stops at once
                // instead of waiting for onDestroy; cancel only closes the dialog.
                case R.id.btn_ok:
                    exitDlgFragment.dismiss();
                    releaseMediaPlayer();
                    finish();
                    break;
                case R.id.btn_cancel:
                    exitDlgFragment.dismiss();
                    break;
            }
        });
        exitDlgFragment.show(ft, "fragment_exit");
    }

}
