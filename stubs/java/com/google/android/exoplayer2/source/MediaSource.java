// Stand-in for ExoPlayer (2.8-style API): a media source. It knows its Uri and, asked by the player on a loader
// thread, loads what the player needs to know about the media (Info: its timeline, text tracks and segments),
// trying again up to its minimum loadable retry count before the last error is reported. Asked for a segment's
// timed metadata, it has none unless a subclass reads it.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.metadata.Metadata;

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

    /** The timed metadata at the start of a segment, or null when it has none. */
    public Metadata loadMetadata(Uri segment) throws IOException {
        return null;
    }

    public static final class Info {
        public final Timeline timeline;
        public final TrackGroupArray textGroups;
        /** Where each segment starts in the window, in ms, and its Uri; none for a progressive file. */
        public final long[] segmentStartsMs;
        public final Uri[] segmentUris;

        public Info(Timeline timeline, TrackGroupArray textGroups, long[] segmentStartsMs, Uri[] segmentUris) {
            this.timeline = timeline;
            this.textGroups = textGroups;
            this.segmentStartsMs = segmentStartsMs;
            this.segmentUris = segmentUris;
        }
    }
}
