// Stand-in for ExoPlayer (2.8-style API): the track selections per renderer, as passed to onTracksChanged. No
// track is decoded here, so it only tells how many renderers there are.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
    public final int length;

    public TrackSelectionArray(int length) {
        this.length = length;
    }
}
