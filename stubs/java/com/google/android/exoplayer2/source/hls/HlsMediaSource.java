// Stand-in for ExoPlayer (2.8-style API): an HLS stream. Loading fetches the playlist; a master playlist gives
// its text renditions (EXT-X-MEDIA of TYPE SUBTITLES or CLOSED-CAPTIONS, by NAME) and its first variant, whose
// media playlist is fetched in turn. The stream is live (dynamic) when the media playlist has no EXT-X-ENDLIST;
// its duration (a live stream's window) is the sum of its EXTINF segment durations, which also place its
// segments. A segment's timed metadata is the ID3v2 tag it begins with (PRIV frames, with their owner and data).
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.id3.PrivFrame;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HlsMediaSource extends MediaSource {
    private static final Pattern NAME = Pattern.compile("NAME=\"([^\"]*)\"");

    private final DefaultHlsDataSourceFactory dataSourceFactory;

    private HlsMediaSource(Uri uri, DefaultHlsDataSourceFactory dataSourceFactory, int minLoadableRetryCount) {
        super(uri, minLoadableRetryCount);
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    protected Info loadOnce() throws IOException {
        Uri playlistUri = getUri();
        String[] lines = fetch(playlistUri);
        List<String> textRenditions = new ArrayList<>();
        String variant = null;
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if (line.startsWith("#EXT-X-MEDIA:")
                    && (line.contains("TYPE=SUBTITLES") || line.contains("TYPE=CLOSED-CAPTIONS"))) {
                Matcher name = NAME.matcher(line);
                textRenditions.add(name.find() ? name.group(1) : line);
            } else if (line.startsWith("#EXT-X-STREAM-INF") && variant == null) {
                // Only the first variant's media playlist is loaded in this stub. ExoPlayer's HLS
                // source loads the variants and switches between them adaptively.
                for (int j = i + 1; j < lines.length && variant == null; j++) {
                    if (!lines[j].isEmpty() && !lines[j].startsWith("#")) variant = lines[j];
                }
            }
        }
        if (variant != null) {
            playlistUri = Uri.parse(URI.create(playlistUri.toString()).resolve(variant).toString());
            lines = fetch(playlistUri);
        }

        long durationUs = 0;
        boolean ended = false;
        List<Long> startsMs = new ArrayList<>();
        List<Uri> segmentUris = new ArrayList<>();
        for (String line : lines) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                segmentUris.add(Uri.parse(URI.create(playlistUri.toString()).resolve(line).toString()));
            } else if (line.startsWith("#EXTINF:")) {
                startsMs.add(durationUs / 1000);
                String value = line.substring("#EXTINF:".length());
                int comma = value.indexOf(',');
                try {
                    durationUs += (long) (Double.parseDouble(comma < 0 ? value : value.substring(0, comma)) * 1000000);
                } catch (NumberFormatException e) {
                    throw new IOException("Bad segment duration in " + playlistUri + ": " + line, e);
                }
            } else if (line.equals("#EXT-X-ENDLIST")) {
                ended = true;
            }
        }
        Timeline timeline = new Timeline(durationUs / 1000, !ended);
        long[] starts = new long[startsMs.size()];
        for (int i = 0; i < starts.length; i++) starts[i] = startsMs.get(i);
        return new Info(timeline, new TrackGroupArray(textRenditions.toArray(new String[0])), starts,
                segmentUris.toArray(new Uri[0]));
    }

    /** Reads the ID3v2 tag at the start of the segment: its header, then frames up to the tag's size. */
    @Override
    public Metadata loadMetadata(Uri segment) throws IOException {
        // Only an ID3 tag at the very start of the segment's bytes is read here. ExoPlayer also
        // takes ID3 metadata carried as its own stream inside transport stream segments.
        byte[] data = read(segment);
        if (data.length < 10 || data[0] != 'I' || data[1] != 'D' || data[2] != '3') return null;
        int version = data[3];
        int end = Math.min(data.length, 10 + syncsafe(data, 6));
        List<Metadata.Entry> entries = new ArrayList<>();
        for (int at = 10; at + 10 <= end && data[at] != 0; ) {
            String id = new String(data, at, 4, StandardCharsets.ISO_8859_1);
            int size = version >= 4 ? syncsafe(data, at + 4)
                    : (data[at + 4] & 0xff) << 24 | (data[at + 5] & 0xff) << 16 | (data[at + 6] & 0xff) << 8 | (data[at + 7] & 0xff);
            int body = at + 10;
            at = body + size;
            if (at > end) break;
            // Frames other than PRIV are dropped here, and PRIV keeps only its owner. ExoPlayer's
            // ID3 decoder also gives text, URL, comment and other frames, as well as PRIV's
            // private data.
            if (id.equals("PRIV")) {
                int nul = body;
                while (nul < at && data[nul] != 0) nul++;
                String owner = new String(data, body, nul - body, StandardCharsets.ISO_8859_1);
                entries.add(new PrivFrame(owner));
            }
        }
        return new Metadata(entries.toArray(new Metadata.Entry[0]));
    }

    private static int syncsafe(byte[] data, int at) {
        return (data[at] & 0x7f) << 21 | (data[at + 1] & 0x7f) << 14 | (data[at + 2] & 0x7f) << 7 | (data[at + 3] & 0x7f);
    }

    private byte[] read(Uri uri) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = dataSourceFactory.open(uri)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) bytes.write(buffer, 0, read);
        }
        return bytes.toByteArray();
    }

    private String[] fetch(Uri uri) throws IOException {
        String[] lines = new String(read(uri), StandardCharsets.UTF_8).split("\r?\n");
        for (int i = 0; i < lines.length; i++) lines[i] = lines[i].trim();
        if (lines.length == 0 || !lines[0].replace("\uFEFF", "").equals("#EXTM3U")) {
            throw new IOException("Not an HLS playlist: " + uri);
        }
        return lines;
    }

    public static final class Factory {
        private final DefaultHlsDataSourceFactory dataSourceFactory;
        private int minLoadableRetryCount = 3;

        public Factory(DefaultHlsDataSourceFactory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public Factory setMinLoadableRetryCount(int minLoadableRetryCount) {
            this.minLoadableRetryCount = minLoadableRetryCount;
            return this;
        }

        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(uri, dataSourceFactory, minLoadableRetryCount);
        }
    }
}
