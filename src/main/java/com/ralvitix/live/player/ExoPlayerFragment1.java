/*
 * Adds only a factory that stores a stream id and a volume in the arguments; all playback is
 * inherited.
 */
package com.ralvitix.live.player;

/**
 * The player of multi-view slot 1.
 */
public class ExoPlayerFragment1 extends ExoPlayerFragment {

    public static ExoPlayerFragment1 newInstance(int streamId, int volume) {
        return withArguments(new ExoPlayerFragment1(), streamId, volume);
    }
}
