/*
 * Its only code is a factory that stores stream id and volume as arguments; the rest is inherited.
 */
package com.ralvitix.live.player;

/**
 * The player of multi-view slot 3.
 */
public class ExoPlayerFragment3 extends ExoPlayerFragment {

    public static ExoPlayerFragment3 newInstance(int streamId, int volume) {
        return withArguments(new ExoPlayerFragment3(), streamId, volume);
    }
}
