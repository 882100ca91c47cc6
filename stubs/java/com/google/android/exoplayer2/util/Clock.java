// Stand-in for ExoPlayer (2.8-style API): the clock. DEFAULT reads SystemClock.elapsedRealtime(), which
// Robolectric advances with the main looper.
package com.google.android.exoplayer2.util;

import android.os.SystemClock;

public interface Clock {
    Clock DEFAULT = new Clock() {
        @Override
        public long elapsedRealtime() {
            return SystemClock.elapsedRealtime();
        }
    };

    long elapsedRealtime();
}
