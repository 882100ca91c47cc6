// Stand-in for ExoPlayer (2.8-style API): a progressive media file (ads are played from these). Loading opens
// the file; for an MP4 its duration is read from the movie header (moov/mvhd), for anything else it is
// C.TIME_UNSET. A file is never dynamic and has no text tracks.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class ExtractorMediaSource extends MediaSource {
    private static final int FTYP = 0x66747970;
    private static final int MOOV = 0x6d6f6f76;
    private static final int MVHD = 0x6d766864;

    private final DefaultDataSourceFactory dataSourceFactory;

    private ExtractorMediaSource(Uri uri, DefaultDataSourceFactory dataSourceFactory, int minLoadableRetryCount) {
        super(uri, minLoadableRetryCount);
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    protected Info loadOnce() throws IOException {
        try (InputStream in = dataSourceFactory.open(getUri())) {
            long durationMs = readMp4DurationMs(new DataInputStream(new BufferedInputStream(in)));
            // This stub always reports no text tracks, even for an MP4 that has some. ExoPlayer's
            // MP4 extractor exposes such tracks.
            return new Info(new Timeline(durationMs, false), new TrackGroupArray(), new long[0], new Uri[0]);
        }
    }

    private static long readMp4DurationMs(DataInputStream in) throws IOException {
        boolean first = true;
        try {
            while (true) {
                long size = in.readInt() & 0xffffffffL;
                int type = in.readInt();
                long headerSize = 8;
                if (size == 1) {
                    size = in.readLong();
                    headerSize = 16;
                }
                // Only an MP4 whose first box is ftyp gets a duration in this stub, read from mvhd
                // at top level or inside moov. ExoPlayer's extractors also give durations for
                // other formats, such as MP3, which here give C.TIME_UNSET.
                if (first && type != FTYP) return C.TIME_UNSET;
                first = false;
                if (type == MOOV) continue;
                if (type == MVHD) {
                    int version = in.readInt() >>> 24;
                    long timescale;
                    long duration;
                    if (version == 1) {
                        in.skipBytes(16);
                        timescale = in.readInt() & 0xffffffffL;
                        duration = in.readLong();
                    } else {
                        in.skipBytes(8);
                        timescale = in.readInt() & 0xffffffffL;
                        duration = in.readInt() & 0xffffffffL;
                    }
                    return timescale == 0 ? C.TIME_UNSET : duration * 1000 / timescale;
                }
                if (size < headerSize) return C.TIME_UNSET;
                skipFully(in, size - headerSize);
            }
        } catch (EOFException e) {
            return C.TIME_UNSET;
        }
    }

    private static void skipFully(InputStream in, long count) throws IOException {
        while (count > 0) {
            long skipped = in.skip(count);
            if (skipped <= 0) {
                if (in.read() < 0) throw new EOFException();
                skipped = 1;
            }
            count -= skipped;
        }
    }

    public static final class Factory {
        private final DefaultDataSourceFactory dataSourceFactory;
        private int minLoadableRetryCount = 3;

        public Factory(DefaultDataSourceFactory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public Factory setMinLoadableRetryCount(int minLoadableRetryCount) {
            this.minLoadableRetryCount = minLoadableRetryCount;
            return this;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri, dataSourceFactory, minLoadableRetryCount);
        }
    }
}
