/*
 * Provides just a factory that puts stream id and volume in the arguments; playback comes from the
 * base class.
 */
package com.ralvitix.live.player;

/**
 * The player of multi-view slot 4.
 */
public class ExoPlayerFragment4 extends ExoPlayerFragment {

    public static ExoPlayerFragment4 newInstance(int streamId, int volume) {
        return withArguments(new ExoPlayerFragment4(), streamId, volume);
    }
}
