// Stand-in for ExoPlayer (2.8-style API): an HLS stream. Loading fetches the playlist; a master playlist gives
// its text renditions (EXT-X-MEDIA of TYPE SUBTITLES or CLOSED-CAPTIONS, by NAME) and its first variant, whose
// media playlist is fetched in turn. The stream is live (dynamic) when the media playlist has no EXT-X-ENDLIST;
// its duration (a live stream's window) is the sum of its EXTINF segment durations.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.Timeline;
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
        for (String line : lines) {
            if (line.startsWith("#EXTINF:")) {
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
        return new Info(timeline, new TrackGroupArray(textRenditions.toArray(new String[0])));
    }

    private String[] fetch(Uri uri) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = dataSourceFactory.open(uri)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) bytes.write(buffer, 0, read);
        }
        String[] lines = new String(bytes.toByteArray(), StandardCharsets.UTF_8).split("\r?\n");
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
