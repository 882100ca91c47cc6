// Stand-in for the Google IMA SDK, pre-3.19 API (com.google.ads.interactivemedia.v3.api.player), called members only:
// a position and duration in milliseconds, or VIDEO_TIME_NOT_READY.
package com.google.ads.interactivemedia.v3.api.player;

public class VideoProgressUpdate {
    public static final VideoProgressUpdate VIDEO_TIME_NOT_READY = new VideoProgressUpdate(-1, -1);

    private final long currentTimeMs;
    private final long durationMs;

    public VideoProgressUpdate(long currentTimeMs, long durationMs) {
        this.currentTimeMs = currentTimeMs;
        this.durationMs = durationMs;
    }

    /** Seconds. */
    public float getCurrentTime() {
        return currentTimeMs / 1000f;
    }

    @Override
    public String toString() {
        return "VideoProgressUpdate[" + currentTimeMs + "/" + durationMs + " ms]";
    }
}
