// Stand-in for ExoPlayer (2.8-style API): a media source. It knows its Uri and, asked by the player on a loader
// thread, loads what the player needs to know about the media (Info), trying again up to its minimum
// loadable retry count before the last error is reported.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.Timeline;

import java.io.IOException;

public abstract class MediaSource {
    private final Uri uri;
    private final int minLoadableRetryCount;

    protected MediaSource(Uri uri, int minLoadableRetryCount) {
        this.uri = uri;
        this.minLoadableRetryCount = minLoadableRetryCount;
    }

    public Uri getUri() {
        return uri;
    }

    public final Info load() throws IOException {
        IOException error = null;
        for (int attempt = 0; attempt <= minLoadableRetryCount; attempt++) {
            try {
                return loadOnce();
            } catch (IOException e) {
                error = e;
            }
        }
        throw error;
    }

    protected abstract Info loadOnce() throws IOException;

    public static final class Info {
        public final Timeline timeline;
        public final TrackGroupArray textGroups;

        public Info(Timeline timeline, TrackGroupArray textGroups) {
            this.timeline = timeline;
            this.textGroups = textGroups;
        }
    }
}
