// Stand-in for ExoPlayer (2.8-style API): the track groups a renderer can play, each named by a label (for
// text, the subtitle or caption rendition's name). Two arrays with the same labels are equal, so a selection
// override set for a stream still applies after it is loaded again.
package com.google.android.exoplayer2.source;

import java.util.Arrays;

public final class TrackGroupArray {
    public final int length;
    private final String[] labels;

    public TrackGroupArray(String... labels) {
        this.labels = labels.clone();
        this.length = labels.length;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TrackGroupArray && Arrays.equals(labels, ((TrackGroupArray) other).labels);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(labels);
    }
}
