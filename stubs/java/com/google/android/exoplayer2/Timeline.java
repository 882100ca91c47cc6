// Stand-in for ExoPlayer (2.8-style API): what a prepared media source tells about its single window: its
// duration in ms (C.TIME_UNSET when unknown) and whether it is dynamic (a live stream whose window moves).
package com.google.android.exoplayer2;

public class Timeline {
    public final long durationMs;
    public final boolean isDynamic;

    public Timeline(long durationMs, boolean isDynamic) {
        this.durationMs = durationMs;
        this.isDynamic = isDynamic;
    }
}
