// Stand-in for ExoPlayer (2.8-style API): playback speed, as passed to Player.EventListener.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
    public final float speed;

    public PlaybackParameters(float speed) {
        this.speed = speed;
    }
}
