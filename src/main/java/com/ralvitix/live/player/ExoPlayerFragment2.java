/*
 * Adds only a factory that puts stream id and volume in the arguments; the base class does the
 * playing.
 */
package com.ralvitix.live.player;

/**
 * The player of multi-view slot 2.
 */
public class ExoPlayerFragment2 extends ExoPlayerFragment {

    public static ExoPlayerFragment2 newInstance(int streamId, int volume) {
        return withArguments(new ExoPlayerFragment2(), streamId, volume);
    }
}
