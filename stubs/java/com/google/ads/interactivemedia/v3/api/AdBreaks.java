// Stand-in for the Google IMA SDK, pre-3.19 API (com.google.ads.interactivemedia.v3.api), called members only:
// (no class of the SDK) reads ad breaks from an ads response and fetches ad tags over HTTP.
// A response is a VMAP document, <vmap:AdBreak timeOffset="start|end|HH:MM:SS(.mmm)|seconds"> elements each with
// <vmap:AdSource><vmap:AdTagURI>url</vmap:AdTagURI></vmap:AdSource> (or the ad inline), or a VAST document, which
// is one break at the start. In a VAST document the first <MediaFile> gives the ad's media URL.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class AdBreaks {
    private AdBreaks() {
    }

    static final class Break {
        /** Seconds into the content, or -1 for the end of the content. */
        final float offset;
        String tagUrl;
        String mediaUrl;

        Break(float offset) {
            this.offset = offset;
        }
    }

    interface Result {
        void done(String body, Exception error);
    }

    static List<Break> parse(String xml) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        List<Break> breaks = new ArrayList<>();
        Break current = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.END_TAG && localName(parser).equals("AdBreak")) {
                current = null;
            } else if (event == XmlPullParser.START_TAG) {
                String name = localName(parser);
                if (name.equals("AdBreak")) {
                    current = new Break(parseOffset(parser.getAttributeValue(null, "timeOffset")));
                    breaks.add(current);
                } else if (name.equals("AdTagURI") || name.equals("MediaFile")) {
                    if (current == null) {
                        current = new Break(0);
                        breaks.add(current);
                    }
                    String text = parser.nextText().trim();
                    if (name.equals("AdTagURI")) current.tagUrl = text;
                    else if (current.mediaUrl == null) current.mediaUrl = text;
                }
            }
        }
        return breaks;
    }

    private static String localName(XmlPullParser parser) {
        String name = parser.getName();
        return name.substring(name.indexOf(':') + 1);
    }

    private static float parseOffset(String offset) {
        if (offset == null || offset.equals("start")) return 0;
        if (offset.equals("end")) return -1;
        if (!offset.contains(":")) return Float.parseFloat(offset);
        String[] parts = offset.split(":");
        return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Float.parseFloat(parts[2]);
    }

    /** GETs the URL on a background thread and hands the body (or the error) to the handler's thread. */
    static void fetch(String url, Handler handler, Result result) {
        new Thread(() -> {
            String body = null;
            Exception error = null;
            try {
                body = get(url);
            } catch (Exception e) {
                error = e;
            }
            String b = body;
            Exception e = error;
            handler.post(() -> result.done(b, e));
        }).start();
    }

    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + code + " for " + url);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }
}
