// Stand-in for ExoPlayer (2.8-style API): the error for a live stream whose playback fell behind its window.
package com.google.android.exoplayer2.source;

import java.io.IOException;

public final class BehindLiveWindowException extends IOException {
    public BehindLiveWindowException() {
        super();
    }
}
