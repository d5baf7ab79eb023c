/*
 * A player is created in onStart and released in onStop. The stream URL is built from the stored
 * host and credentials plus the stream id argument. setVolume and setViewVisibility save their
 * values in fields, so values set before the player or the view exist are applied when those are
 * created. The numbered subclasses differ only in their class, which their newInstance methods
 * pass to withArguments.
 */
package com.ralvitix.live.player;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.ui.PlayerView;
import com.ralvitix.live.R;
import com.ralvitix.live.helper.SharedPreferenceHelper;

/**
 * One multi-view slot: it plays the live stream of the stream id it was made with, at the volume
 * (0 to 100) last set. Visibility and volume may be set before its view or player exist.
 */
public class ExoPlayerFragment extends Fragment {

    private static final String STREAM_ID = "stream_id";
    private static final String VOLUME = "volume";

    private PlayerView player_view;
    private View progress_bar, def_lay;
    /**
     * Null outside the span from onStart to onStop.
     */
    SimpleExoPlayer player;
    private int visibility = View.VISIBLE;
    /**
     * -1 means not set yet, and the VOLUME argument is used instead.
     */
    private int volume = -1;

    /**
     * Generic so that each subclass factory gets back its own type.
     */
    static <F extends ExoPlayerFragment> F withArguments(F fragment, int streamId, int volume) {
        Bundle args = new Bundle();
        args.putInt(STREAM_ID, streamId);
        args.putInt(VOLUME, volume);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exo_player, container, false);
        player_view = view.findViewById(R.id.player_view);
        progress_bar = view.findViewById(R.id.progress_bar);
        def_lay = view.findViewById(R.id.def_lay);
        view.setVisibility(visibility);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        initializePlayer();
    }

    @Override
    public void onStop() {
        super.onStop();
        releasePlayer();
    }

    public String getStreamUrl() {
        SharedPreferenceHelper sp = new SharedPreferenceHelper(requireContext());
        return sp.getSharedPreferenceHostUrl() + "/live/" + sp.getSharedPreferenceUsername() + "/"
                + sp.getSharedPreferencePassword() + "/" + requireArguments().getInt(STREAM_ID) + ".ts";
    }

    private void initializePlayer() {
        // Releases any earlier player first, so a restart, including the one on STATE_ENDED, never
        // leaves two players running.
        releasePlayer();
        // Hides the error overlay and shows the spinner until the first state change.
        def_lay.setVisibility(View.GONE);
        progress_bar.setVisibility(View.VISIBLE);
        player = new SimpleExoPlayer.Builder(requireContext(), DemoUtil.buildRenderersFactory(requireContext(), true))
                .setMediaSourceFactory(new DefaultMediaSourceFactory(DemoUtil.getDataSourceFactory(requireContext())))
                .build();
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                // Any state other than buffering hides the spinner, including idle and ended.
                progress_bar.setVisibility(state == Player.STATE_BUFFERING ? View.VISIBLE : View.GONE);
                // A live stream that ends is tuned again.
                if (state == Player.STATE_ENDED) initializePlayer();
            }

            @Override
            public void onPlayerError(@NonNull ExoPlaybackException error) {
                // There is no retry here. The overlay stays until the next onStart builds a new
                // player.
                progress_bar.setVisibility(View.GONE);
                def_lay.setVisibility(View.VISIBLE);
            }
        });
        // No on-screen playback controls in a slot.
        player_view.setUseController(false);
        player_view.setPlayer(player);
        // Maps 0–100 to 0–1, e.g. 50 becomes 0.5f.
        player.setVolume((volume < 0 ? requireArguments().getInt(VOLUME) : volume) / 100f);
        player.setMediaItem(MediaItem.fromUri(Uri.parse(getStreamUrl())));
        player.setPlayWhenReady(true);
        player.prepare();
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void setViewVisibility(int visibility) {
        // Saved as well as applied, so onCreateView applies it to a view created later.
        this.visibility = visibility;
        if (getView() != null) getView().setVisibility(visibility);
    }

    public void setVolume(int volume) {
        this.volume = volume;
        // Also saved, so the next player built in onStart starts at this volume.
        if (player != null) player.setVolume(volume / 100f);
    }
}
