// Stand-in for the servers the app talks to: the Whitelabel API (services.example, whitelabelservices.example),
// the image host, the tweets API, the RSS feeds, the stream playlists and segments
// (each led by a timed ID3 tag), the ad tags and the network probe. One HTTP(S) server on 127.0.0.1:443 and :80
// that routes by the Host header and answers from data.json: it checks the request signature and expiry, marks
// channels in market by the device-data location, builds schedules around the current time, checks logins,
// keeps posted view logs, and draws images.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Every request goes through one handler, shared by an HTTPS listener on port 443 and a plain HTTP
 * listener on port 80. handle strips any port from the Host header and passes the request to
 * route. It turns any exception into a 500 JSON error, appends a line to the static request log
 * and writes the reply. start must run before the app makes requests, and later calls get the same
 * server back; stop frees both ports so start can bind them again, but it does not clear the
 * static request log or logged events. Replies that depend on time read nowMillis, so
 * setClockOffset shifts serverTime, schedules, air dates, feed dates and live segment numbers
 * together, and any request other than /info whose req-expires is behind the shifted clock is
 * refused.
 */
public final class StubServer {

    private static final String SESSION_COOKIE = "wl_session";
    private static final int SEGMENT_SECONDS = 6;

    private static StubServer running;
    private static final List<String> requestLog = Collections.synchronizedList(new ArrayList<String>());
    private static final List<JsonObject> loggedEvents = Collections.synchronizedList(new ArrayList<JsonObject>());
    private static volatile long clockOffsetMillis;

    private final JsonObject data;
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private HttpsServer https;
    private HttpServer http;
    private ExecutorService executor;

    private StubServer(JsonObject data) {
        this.data = data;
    }

    /** Starts the server once (data from system property "stub.data", keystore from "stub.keystore"). */
    public static synchronized StubServer start() {
        if (running != null) {
            return running;
        }
        try {
            String dataPath = System.getProperty("stub.data", "stubs/server/data.json");
            String keystorePath = System.getProperty("stub.keystore", "target/stub-keystore.jks");
            JsonObject data;
            try (Reader reader = new InputStreamReader(new FileInputStream(dataPath), StandardCharsets.UTF_8)) {
                data = new JsonParser().parse(reader).getAsJsonObject();
            }
            char[] password = "changeit".toCharArray();
            KeyStore keyStore = KeyStore.getInstance("JKS");
            try (InputStream in = new FileInputStream(keystorePath)) {
                keyStore.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), null, null);

            StubServer server = new StubServer(data);
            server.executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            server.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            server.https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.https.createContext("/", server::handle);
            server.https.setExecutor(server.executor);
            server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
            server.http.createContext("/", server::handle);
            server.http.setExecutor(server.executor);
            server.https.start();
            server.http.start();
            running = server;
            return server;
        } catch (Exception e) {
            throw new IllegalStateException("stub server failed to start: " + e, e);
        }
    }

    public static synchronized void stop() {
        if (running == null) {
            return;
        }
        running.https.stop(0);
        running.http.stop(0);
        running.executor.shutdownNow();
        running = null;
    }

    /** Lines "METHOD host path -> status", oldest first. */
    public static List<String> requestLog() {
        synchronized (requestLog) {
            return new ArrayList<>(requestLog);
        }
    }

    /** The events posted to /v3/log, oldest first. */
    public static List<JsonObject> loggedEvents() {
        synchronized (loggedEvents) {
            return new ArrayList<>(loggedEvents);
        }
    }

    // ---- routing ----

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new HashMap<>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.US);
        String path = ex.getRequestURI().getRawPath();
        String query = ex.getRequestURI().getRawQuery();
        byte[] body = readAll(ex.getRequestBody());
        Reply reply;
        try {
            reply = route(ex, host, path, query, body);
        } catch (Exception e) {
            e.printStackTrace();
            reply = error(500, String.valueOf(e));
        }
        requestLog.add(ex.getRequestMethod() + " " + host + " " + path + (query == null ? "" : "?" + query) + " -> " + reply.status);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        if (reply.type != null) {
            ex.getResponseHeaders().set("Content-Type", reply.type);
        }
        boolean noBody = reply.body == null || reply.status == 204 || ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(reply.status, noBody ? -1 : reply.body.length);
        if (!noBody) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    private Reply route(HttpExchange ex, String host, String path, String query, byte[] body) throws Exception {
        Map<String, String> params = parseQuery(query);
        switch (host) {
            case "services.example":
            case "qa-services.example":
            case "dev-services.example":
            case "demo-services.example":
            case "whitelabelservices.example":
                return api(ex, host, path, query, params, body);
            case "images.example":
                return image(path);
            case "api.example":
                return path.equals("/v1/tweets") ? tweets(params.get("userName")) : notFound();
            case "probe.example":
            case "ping.example":
                return new Reply(204, null, null);
            case "feeds.example":
                return feeds(path);
            case "streams.example":
                return streams(path);
            case "ads.example":
                return ads(path);
            default:
                return notFound();
        }
    }

    // ---- Whitelabel API ----

    private Reply api(HttpExchange ex, String host, String path, String query, Map<String, String> params, byte[] body) {
        String method = ex.getRequestMethod();
        String badSignature = checkSignature(ex, path, query, body, !path.equals("/info"));
        if (badSignature != null) {
            return error(401, badSignature);
        }
        double[] location = deviceLocation(ex.getRequestHeaders().getFirst("device-data"));
        String session = cookie(ex, SESSION_COOKIE);
        boolean authenticated = session != null && sessions.contains(session);
        String base = "https://" + host + "/v3/";
        boolean isPost = method.equals("POST");
        if (host.equals("whitelabelservices.example")) {
            if (path.equals("/info") && !isPost) return json(info());
            if (path.equals("/utility/v2/gettestpoints") && !isPost) return json(testPoints(location, authenticated));
            return notFound();
        }
        switch (path) {
            case "/v3/channels": return isPost ? notAllowed() : json(channels(base, location, authenticated, params));
            case "/v3/schedule": return isPost ? notAllowed() : schedule(params, location, authenticated);
            case "/v3/vod": return isPost ? notAllowed() : json(vods(params, location, authenticated));
            case "/v3/clips": return isPost ? notAllowed() : json(clips(params, location, authenticated));
            case "/v3/streams": return isPost ? notAllowed() : streamsFor(base, params, location, authenticated);
            case "/v3/admetadata": return isPost ? notAllowed() : adMetadata(params);
            case "/v3/config": return isPost ? notAllowed() : json(config(location, authenticated));
            case "/v3/inactivechannels": return isPost ? notAllowed() : json(inactiveChannels(location, authenticated));
            case "/v3/inactivechannelschedule": return isPost ? notAllowed() : inactiveSchedule(params);
            case "/v3/login": return isPost ? login(body) : notAllowed();
            case "/v3/logout": return isPost ? logout(ex) : notAllowed();
            case "/v3/log": return isPost ? log(body) : notAllowed();
            default: return notFound();
        }
    }

    /** Null when the api-key, signature and (when asked) expiry are right, else the error message. */
    private String checkSignature(HttpExchange ex, String path, String query, byte[] body, boolean checkExpiry) {
        String apiKey = ex.getRequestHeaders().getFirst("api-key");
        String signature = ex.getRequestHeaders().getFirst("signature");
        String expires = ex.getRequestHeaders().getFirst("req-expires");
        String deviceData = ex.getRequestHeaders().getFirst("device-data");
        if (apiKey == null || !apiKey.equals(data.get("apiKey").getAsString())) return "Invalid api key";
        if (signature == null || expires == null || deviceData == null) return "Missing signature";
        long expiresAt;
        try {
            expiresAt = Long.parseLong(expires);
        } catch (NumberFormatException e) {
            return "Invalid req-expires";
        }
        StringBuilder toSign = new StringBuilder().append(expiresAt).append(deviceData).append(path);
        if (query != null) toSign.append('?').append(query);
        if (ex.getRequestMethod().equals("POST") && body.length > 0) toSign.append(new String(body, StandardCharsets.UTF_8));
        if (!hmacSha1Hex(data.get("apiSecret").getAsString(), toSign.toString()).equals(signature)) return "Invalid signature";
        if (checkExpiry && expiresAt < nowSeconds()) return "Request expired";
        return null;
    }

    private static String hmacSha1Hex(String secret, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** {latitude, longitude} from the base64 JSON device-data header, or null. */
    private static double[] deviceLocation(String deviceData) {
        try {
            JsonObject device = new JsonParser().parse(new String(Base64.getDecoder().decode(deviceData), StandardCharsets.UTF_8)).getAsJsonObject();
            double lat = device.get("latitude").getAsDouble();
            double lon = device.get("longitude").getAsDouble();
            if (Math.abs(lat) > 90 || Math.abs(lon) > 180) return null;
            return new double[] {lat, lon};
        } catch (Exception e) {
            return null;
        }
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double n = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(n), Math.sqrt(1 - n));
    }

    /** The first object of the data's array whose key has the given value (compared as text), or null. */
    private JsonObject find(String array, String key, Object value) {
        for (JsonElement e : data.getAsJsonArray(array)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(String.valueOf(value))) return e.getAsJsonObject();
        }
        return null;
    }

    private static boolean inMarket(JsonObject market, double[] location) {
        return location != null && market != null
                && distanceKm(location[0], location[1], market.get("latitude").getAsDouble(), market.get("longitude").getAsDouble())
                <= market.get("radiusKm").getAsDouble();
    }

    /** The fields every API response carries (ApiResponse). */
    private JsonObject apiResponse(double[] location, boolean authenticated) {
        JsonObject o = new JsonObject();
        JsonArray markets = new JsonArray();
        for (JsonElement m : data.getAsJsonArray("markets")) {
            if (inMarket(m.getAsJsonObject(), location)) {
                JsonObject market = new JsonObject();
                market.add("id", m.getAsJsonObject().get("id"));
                market.add("name", m.getAsJsonObject().get("name"));
                markets.add(market);
            }
        }
        o.add("markets", markets);
        o.add("neighboringMarkets", new JsonArray());
        o.addProperty("serverTime", nowSeconds());
        o.addProperty("isAuthenticated", authenticated);
        return o;
    }

    private static JsonObject info() {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject timestamps = new JsonObject();
        timestamps.addProperty("now", iso.format(new Date(nowMillis())));
        timestamps.addProperty("lastUpdated", iso.format(new Date(nowMillis() - 3600_000L)));
        JsonObject control = new JsonObject();
        control.add("timestamps", timestamps);
        JsonObject o = new JsonObject();
        o.add("control", control);
        return o;
    }

    private JsonObject testPoints(double[] location, boolean authenticated) {
        JsonArray points = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("markets")) {
            JsonObject m = e.getAsJsonObject();
            JsonObject p = new JsonObject();
            p.add("ID", m.get("id"));
            p.add("Name", m.get("name"));
            p.add("Latitude", m.get("latitude"));
            p.add("Longitude", m.get("longitude"));
            points.add(p);
        }
        JsonObject o = apiResponse(location, authenticated);
        o.add("TestPoints", points);
        return o;
    }

    private JsonObject channels(String base, double[] location, boolean authenticated, Map<String, String> params) {
        String filter = params.get("filter");
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("channels")) {
            JsonObject c = e.getAsJsonObject();
            if (filter != null && !c.get("name").getAsString().toLowerCase(Locale.US).contains(filter.toLowerCase(Locale.US))) continue;
            boolean in = inMarket(find("markets", "id", c.get("marketId").getAsInt()), location);
            JsonObject ch = new JsonObject();
            ch.add("mediaId", c.get("mediaId"));
            ch.add("stationId", c.get("stationId"));
            ch.add("name", c.get("name"));
            ch.add("description", c.get("description"));
            JsonArray images = new JsonArray();
            images.add(siteImage(c.get("imageId").getAsInt(), 1));
            images.add(siteImage(c.get("stationImageId").getAsInt(), 14));
            ch.add("images", images);
            ch.addProperty("supportsClosedCaptions", true);
            ch.addProperty("authType", 0);
            ch.add("token", JsonNull.INSTANCE);
            ch.addProperty("duration", 0);
            ch.addProperty("statusCode", in ? 0 : 1);
            ch.addProperty("oom", !in);
            String scheduleUrl = base + "schedule?mediaId=" + c.get("mediaId").getAsInt();
            ch.addProperty("scheduleUrl", scheduleUrl);
            JsonObject urls = new JsonObject();
            urls.addProperty("v2", scheduleUrl);
            ch.add("scheduleUrls", urls);
            ch.add("parentStationId", c.get("stationId"));
            ch.add("offAirProfile", c.get("offAirProfile"));
            ch.add("city", c.get("city"));
            ch.add("state", c.get("state"));
            ch.add("marketId", c.get("marketId"));
            ch.add("broadcastMarketId", c.get("marketId"));
            ch.add("adDataV1", adData(c));
            list.add(ch);
        }
        if ("name".equals(params.get("sort"))) list.sort((a, b) -> a.get("name").getAsString().compareTo(b.get("name").getAsString()));
        if (params.containsKey("pageSize")) list = list.subList(0, Math.min(list.size(), Integer.parseInt(params.get("pageSize"))));
        JsonArray channels = new JsonArray();
        list.forEach(channels::add);
        JsonObject o = apiResponse(location, authenticated);
        o.add("channels", channels);
        return o;
    }

    private static JsonObject adData(JsonObject channel) {
        JsonObject ad = new JsonObject();
        ad.addProperty("vodAdsPerBreak", 1);
        ad.add("vodMinAdBreakDurationSeconds", channel.get("adSeconds"));
        ad.addProperty("videoClipMaxClipCountBetweenAds", 3);
        ad.addProperty("videoClipMaxSecondsBetweenAds", 300);
        JsonArray keys = new JsonArray();
        for (int mediaType : new int[] {2, 6}) {
            JsonObject key = new JsonObject();
            key.addProperty("mediaTypeId", mediaType);
            key.addProperty("adNetworkId", 4);
            key.addProperty("adKey", adTagUrl(channel.get("adKey").getAsString()));
            keys.add(key);
        }
        ad.add("adKeys", keys);
        return ad;
    }

    private static String adTagUrl(String adKey) {
        return "https://ads.example/tag/" + adKey + ".xml";
    }

    private static JsonObject siteImage(int imageId, int typeId) {
        JsonObject image = new JsonObject();
        image.addProperty("imageId", imageId);
        image.addProperty("typeId", typeId);
        image.add("linkUrl", JsonNull.INSTANCE);
        return image;
    }

    private static String imageUrl(int imageId, int w, int h, String ext) {
        return "https://images.example/prod/sized/" + imageId + "/" + w + "x" + h + "." + ext;
    }

    /** Programs laid back to back, repeating from a multiple of their total length, that overlap [from, to). */
    private static JsonArray programsBetween(JsonArray programs, long from, long to, int max) {
        long cycle = 0;
        for (JsonElement p : programs) cycle += p.getAsJsonObject().get("duration").getAsLong();
        JsonArray items = new JsonArray();
        long t = from - Math.floorMod(from, cycle);
        while (t < to && items.size() < max) {
            for (JsonElement e : programs) {
                JsonObject p = e.getAsJsonObject();
                long duration = p.get("duration").getAsLong();
                if (t + duration > from && t < to && items.size() < max) {
                    JsonObject item = new JsonObject();
                    item.add("programId", p.get("programId"));
                    item.add("name", p.get("name"));
                    item.add("description", p.get("description"));
                    item.add("episodeTitle", p.get("episodeTitle"));
                    item.addProperty("startTime", t);
                    item.addProperty("duration", duration);
                    item.addProperty("blackout", p.has("blackout") && p.get("blackout").getAsBoolean());
                    item.addProperty("loop", p.has("loop") && p.get("loop").getAsBoolean());
                    item.addProperty("originalStartTime", t);
                    item.addProperty("originalDuration", duration);
                    items.add(item);
                }
                t += duration;
            }
        }
        return items;
    }

    private Reply schedule(Map<String, String> params, double[] location, boolean authenticated) {
        JsonObject c = params.containsKey("mediaId") ? find("channels", "mediaId", Integer.parseInt(params.get("mediaId"))) : null;
        if (c == null) return error(404, "Unknown channel");
        long now = nowSeconds();
        JsonObject o = apiResponse(location, authenticated);
        o.add("schedule", programsBetween(c.getAsJsonArray("programs"), now, now + 24 * 3600, 100));
        return json(o);
    }

    private JsonObject vodJson(JsonObject channel, JsonObject v) {
        JsonObject vod = new JsonObject();
        vod.add("stationId", channel.get("stationId"));
        vod.add("mediaId", v.get("mediaId"));
        vod.add("name", v.get("name"));
        vod.add("description", v.get("description"));
        JsonArray images = new JsonArray();
        images.add(siteImage(v.get("imageId").getAsInt(), 1));
        vod.add("images", images);
        vod.addProperty("airDate", nowSeconds() - v.get("airedHoursAgo").getAsLong() * 3600);
        vod.add("duration", v.get("duration"));
        vod.addProperty("authType", v.has("authType") ? v.get("authType").getAsInt() : 0);
        vod.add("token", JsonNull.INSTANCE);
        vod.addProperty("supportsClosedCaptions", false);
        return vod;
    }

    private JsonObject vods(Map<String, String> params, double[] location, boolean authenticated) {
        JsonObject c = params.containsKey("stationId") ? find("channels", "stationId", Integer.parseInt(params.get("stationId"))) : null;
        List<JsonObject> list = new ArrayList<>();
        if (c != null) {
            for (JsonElement e : c.getAsJsonArray("vods")) list.add(vodJson(c, e.getAsJsonObject()));
        }
        list.sort((a, b) -> Long.compare(b.get("airDate").getAsLong(), a.get("airDate").getAsLong()));
        int pageIndex = Integer.parseInt(params.getOrDefault("pageIndex", "0"));
        int pageSize = Integer.parseInt(params.getOrDefault("pageSize", "100"));
        JsonArray page = new JsonArray();
        for (int i = pageIndex * pageSize; i < Math.min(list.size(), (pageIndex + 1) * pageSize); i++) page.add(list.get(i));
        JsonObject o = apiResponse(location, authenticated);
        o.add("onDemand", page);
        return o;
    }

    private JsonObject clips(Map<String, String> params, double[] location, boolean authenticated) {
        JsonObject c = params.containsKey("stationId") ? find("channels", "stationId", Integer.parseInt(params.get("stationId"))) : null;
        JsonArray clips = new JsonArray();
        if (c != null) {
            for (JsonElement e : c.getAsJsonArray("clips")) {
                JsonObject v = e.getAsJsonObject();
                JsonObject clip = new JsonObject();
                clip.add("videoClipId", v.get("videoClipId"));
                clip.add("stationId", c.get("stationId"));
                clip.add("name", v.get("name"));
                clip.add("description", v.get("description"));
                clip.addProperty("airDate", nowSeconds() - v.get("airedHoursAgo").getAsLong() * 3600);
                clip.add("duration", v.get("duration"));
                clip.add("srtUrl", JsonNull.INSTANCE);
                clip.add("webVttUrl", JsonNull.INSTANCE);
                clip.add("sdUrl", JsonNull.INSTANCE);
                clip.add("hdUrl", JsonNull.INSTANCE);
                clip.addProperty("hlsUrl", "https://streams.example/clip/" + v.get("videoClipId").getAsInt() + ".m3u8");
                clip.addProperty("previewImageUrl", imageUrl(v.get("imageId").getAsInt(), 640, 360, "jpg"));
                clips.add(clip);
            }
        }
        JsonObject o = apiResponse(location, authenticated);
        o.add("videoClips", clips);
        return o;
    }

    /** The channel and the VOD (null for a live channel) of a media id, or null. */
    private JsonObject[] media(int mediaId) {
        for (JsonElement e : data.getAsJsonArray("channels")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("mediaId").getAsInt() == mediaId) return new JsonObject[] {c, null};
            for (JsonElement v : c.getAsJsonArray("vods")) {
                if (v.getAsJsonObject().get("mediaId").getAsInt() == mediaId) return new JsonObject[] {c, v.getAsJsonObject()};
            }
        }
        return null;
    }

    private Reply streamsFor(String base, Map<String, String> params, double[] location, boolean authenticated) {
        JsonObject[] found = params.containsKey("mediaId") ? media(Integer.parseInt(params.get("mediaId"))) : null;
        if (found == null) return error(404, "Unknown media");
        JsonObject channel = found[0];
        JsonObject vod = found[1];
        if (!inMarket(find("markets", "id", channel.get("marketId").getAsInt()), location)) return error(403, "This content is not available in your location");
        if (vod != null && vod.has("authType") && vod.get("authType").getAsInt() > 0 && !authenticated) return error(403, "Login required");
        int mediaId = Integer.parseInt(params.get("mediaId"));
        JsonObject stream = new JsonObject();
        stream.addProperty("typeDescription", "HLS");
        stream.addProperty("typeId", 1);
        stream.addProperty("url", "https://streams.example/" + (vod == null ? "live/" : "vod/") + mediaId + ".m3u8");
        stream.addProperty("adBreakMetadataUrl", base + "admetadata?mediaId=" + mediaId);
        JsonArray streams = new JsonArray();
        streams.add(stream);
        JsonArray ads = new JsonArray();
        if (vod != null) {
            JsonArray offsets = vod.getAsJsonArray("adOffsets");
            for (int i = 0; i < offsets.size(); i++) {
                JsonObject ad = new JsonObject();
                ad.addProperty("index", 0);
                ad.addProperty("platformId", 4);
                ad.addProperty("platformKey", adTagUrl(channel.get("adKey").getAsString()) + "?mediaId=" + mediaId + "&slot=" + i);
                JsonArray slots = new JsonArray();
                slots.add(ad);
                JsonObject slot = new JsonObject();
                slot.addProperty("index", i);
                slot.add("timeOffset", offsets.get(i));
                slot.add("slots", slots);
                ads.add(slot);
            }
        }
        JsonObject o = apiResponse(location, authenticated);
        o.add("streams", streams);
        o.add("ads", ads);
        return json(o);
    }

    private Reply adMetadata(Map<String, String> params) {
        JsonObject[] found = params.containsKey("mediaId") ? media(Integer.parseInt(params.get("mediaId"))) : null;
        if (found == null) return error(404, "Unknown media");
        JsonArray breaks = new JsonArray();
        if (found[1] != null) {
            for (JsonElement e : found[1].getAsJsonArray("adOffsets")) {
                long s = e.getAsLong();
                JsonObject b = new JsonObject();
                b.addProperty("offset", s == 0 ? "start" : String.format(Locale.US, "%02d:%02d:%02d.000", s / 3600, s / 60 % 60, s % 60));
                b.addProperty("offsetSeconds", (double) s);
                breaks.add(b);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("flags", 0);
        o.add("adBreaks", breaks);
        return json(o);
    }

    private JsonObject config(double[] location, boolean authenticated) {
        JsonArray feeds = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("rssFeeds")) {
            JsonObject feed = new JsonObject();
            feed.add("name", e.getAsJsonObject().get("name"));
            feed.addProperty("url", "https://feeds.example/rss/" + e.getAsJsonObject().get("slug").getAsString() + ".xml");
            feeds.add(feed);
        }
        JsonObject o = apiResponse(location, authenticated);
        o.add("config", data.get("config"));
        o.add("rssFeeds", feeds);
        o.add("mvpdInfo", new JsonArray());
        o.add("socialNetworks", data.get("socialNetworks"));
        o.add("images", data.get("siteImages"));
        return o;
    }

    private JsonObject inactiveChannels(double[] location, boolean authenticated) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("inactiveChannels")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.remove("programs");
            list.add(c);
        }
        JsonObject o = apiResponse(location, authenticated);
        o.add("inactiveChannels", list);
        return o;
    }

    private Reply inactiveSchedule(Map<String, String> params) {
        for (JsonElement e : data.getAsJsonArray("inactiveChannels")) {
            JsonObject c = e.getAsJsonObject();
            if (String.valueOf(c.get("channelId").getAsInt()).equals(params.get("channelId"))) {
                long start = Long.parseLong(params.getOrDefault("startTime", String.valueOf(nowSeconds())));
                long duration = Long.parseLong(params.getOrDefault("duration", "86400"));
                JsonObject o = new JsonObject();
                o.add("schedule", programsBetween(c.getAsJsonArray("programs"), start, start + duration, 100));
                return json(o);
            }
        }
        return error(404, "Unknown channel");
    }

    private Reply login(byte[] body) {
        JsonObject user;
        try {
            user = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            return error(400, "Bad login request");
        }
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("userName").equals(user.get("userName")) && u.get("password").equals(user.get("password"))) {
                String session = UUID.randomUUID().toString();
                sessions.add(session);
                Reply reply = json(new JsonPrimitive(true));
                reply.headers.put("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/; HttpOnly");
                return reply;
            }
        }
        return error(401, "Invalid user name or password");
    }

    private Reply logout(HttpExchange ex) {
        String session = cookie(ex, SESSION_COOKIE);
        if (session != null) sessions.remove(session);
        Reply reply = json(new JsonPrimitive(true));
        reply.headers.put("Set-Cookie", SESSION_COOKIE + "=; Path=/; Max-Age=0");
        return reply;
    }

    private Reply log(byte[] body) {
        JsonArray events;
        try {
            events = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("events");
        } catch (Exception e) {
            events = null;
        }
        if (events == null) return error(400, "Bad log request");
        for (JsonElement e : events) loggedEvents.add(e.getAsJsonObject());
        return new Reply(204, null, null);
    }

    // ---- images, tweets, feeds, pages, streams, ads ----

    private Reply image(String path) throws IOException {
        String[] p = path.split("/");
        // /<env>/sized/<imageId>/<w>x<h>.<ext>
        if (p.length == 5 && p[2].equals("sized") && p[3].matches("\\d+") && p[4].matches("\\d{1,4}x\\d{1,4}\\.(png|jpg)")) {
            String[] size = p[4].split("[x.]");
            return imageReply(Integer.parseInt(p[3]), Integer.parseInt(size[0]), Integer.parseInt(size[1]), size[2]);
        }
        // /profile/<user>_<normal|bigger>.png
        if (p.length == 3 && p[1].equals("profile") && p[2].matches(".+_(normal|bigger)\\.png")) {
            int side = p[2].endsWith("_bigger.png") ? 73 : 48;
            return imageReply(p[2].substring(0, p[2].lastIndexOf('_')).hashCode() & 0xffff, side, side, "png");
        }
        return notFound();
    }

    private static Reply imageReply(int seed, int w, int h, String ext) throws IOException {
        if (w == 0 || h == 0) return notFound();
        byte[] bytes = imageBytes(seed, w, h, ext);
        return new Reply(200, ext.equals("png") ? "image/png" : "image/jpeg", bytes);
    }

    private static byte[] imageBytes(int seed, int w, int h, String ext) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((seed * 0.618034f) % 1f, 0.55f, 0.85f);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, ext.equals("png") ? "png" : "jpg", out);
        return out.toByteArray();
    }

    private Reply tweets(String userName) {
        for (JsonElement e : data.getAsJsonArray("twitterAccounts")) {
            JsonObject a = e.getAsJsonObject();
            if (!a.get("userName").getAsString().equalsIgnoreCase(userName == null ? "" : userName)) continue;
            JsonArray tweets = new JsonArray();
            for (JsonElement t : a.getAsJsonArray("tweets")) {
                JsonObject tweet = new JsonObject();
                tweet.addProperty("timestamp_ms", nowMillis() - t.getAsJsonObject().get("minutesAgo").getAsLong() * 60_000L);
                tweet.add("text", t.getAsJsonObject().get("text"));
                tweets.add(tweet);
            }
            JsonObject user = new JsonObject();
            user.add("url", a.get("url"));
            user.addProperty("profile_image_url", "http://images.example/profile/" + a.get("userName").getAsString() + "_normal.png");
            JsonObject o = new JsonObject();
            o.add("tweets", tweets);
            o.add("user", user);
            return json(o);
        }
        return error(404, "Unknown user");
    }

    private Reply feeds(String path) throws IOException {
        String[] p = path.split("/");
        // /rss/<slug>.xml
        if (p.length == 3 && p[1].equals("rss") && p[2].endsWith(".xml") && find("rssFeeds", "slug", p[2].substring(0, p[2].length() - 4)) != null) {
            String slug = p[2].substring(0, p[2].length() - 4);
            JsonObject f = find("rssFeeds", "slug", slug);
            SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
            rfc822.setTimeZone(TimeZone.getTimeZone("UTC"));
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\">\n<channel>\n");
            xml.append("<title>").append(esc(f.get("title").getAsString())).append("</title>\n");
            xml.append("<link>https://feeds.example/rss/").append(slug).append(".xml</link>\n");
            xml.append("<description>").append(esc(f.get("description").getAsString())).append("</description>\n");
            JsonArray items = f.getAsJsonArray("items");
            for (int i = 0; i < items.size(); i++) {
                JsonObject it = items.get(i).getAsJsonObject();
                String link = "https://feeds.example/articles/" + slug + "/" + i + ".html";
                int imageId = it.get("imageId").getAsInt();
                xml.append("<item>\n<title>").append(esc(it.get("title").getAsString())).append("</title>\n");
                xml.append("<link>").append(link).append("</link>\n<guid>").append(link).append("</guid>\n");
                xml.append("<description>").append(esc(it.get("description").getAsString())).append("</description>\n");
                xml.append("<pubDate>").append(rfc822.format(new Date(nowMillis() - it.get("hoursAgo").getAsLong() * 3600_000L))).append("</pubDate>\n");
                xml.append("<enclosure url=\"").append(imageUrl(imageId, 640, 360, "jpg")).append("\" type=\"image/jpeg\" length=\"")
                        .append(imageBytes(imageId, 640, 360, "jpg").length).append("\"/>\n</item>\n");
            }
            xml.append("</channel>\n</rss>\n");
            return new Reply(200, "application/rss+xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
        }
        return notFound();
    }

    private Reply streams(String path) {
        String[] p = path.split("/");
        // /kind/id.m3u8 is the master playlist: English closed captions (carried in the video) and one
        // variant, the media playlist /kind/id/video.m3u8.
        if (p.length == 3 && p[2].matches("\\d+\\.m3u8")) {
            String id = p[2].substring(0, p[2].length() - 5);
            if (mediaPlaylist(p[1], Integer.parseInt(id)) != null) {
                return playlist("#EXTM3U\n#EXT-X-VERSION:3\n"
                        + "#EXT-X-MEDIA:TYPE=CLOSED-CAPTIONS,GROUP-ID=\"cc\",NAME=\"English\",LANGUAGE=\"en\",INSTREAM-ID=\"CC1\"\n"
                        + "#EXT-X-STREAM-INF:BANDWIDTH=1500000,RESOLUTION=1280x720,CLOSED-CAPTIONS=\"cc\"\n" + id + "/video.m3u8\n");
            }
        }
        if (p.length == 4 && p[2].matches("\\d+") && p[3].equals("video.m3u8")) {
            String m3u8 = mediaPlaylist(p[1], Integer.parseInt(p[2]));
            if (m3u8 != null) return playlist(m3u8);
        }
        if (p.length == 3 && p[1].equals("seg") && p[2].endsWith(".ts")) {
            // A transport stream segment of null packets (PID 0x1FFF), led by its timed ID3 tag.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.writeBytes(id3Tag(p[2].substring(0, p[2].length() - 3)));
            // Each of the 16 packets is an MPEG-TS null packet: sync byte 0x47, PID 0x1FFF,
            // payload only, continuity counter 0 and 184 bytes of 0xFF filler. Decoders drop null
            // packets, so unlike a real HLS segment this one carries no audio, no video and none
            // of the CC1 captions the master playlist announces. Only the ID3 tag written in front
            // of the packets has content.
            byte[] ts = new byte[188 * 16];
            for (int i = 0; i < ts.length; i += 188) {
                ts[i] = 0x47;
                ts[i + 1] = 0x1f;
                ts[i + 2] = (byte) 0xff;
                ts[i + 3] = 0x10;
                for (int j = 4; j < 188; j++) ts[i + j] = (byte) 0xff;
            }
            out.writeBytes(ts);
            return new Reply(200, "video/mp2t", out.toByteArray());
        }
        return notFound();
    }

    /**
     * The ID3v2.4 tag that begins segment kind-id-sequence: one PRIV frame whose owner is the measurement
     * watermark www.nielsen.com/<stream>/<stream>/<sequence>, each part in base64, and whose data is the sequence.
     */
    private static byte[] id3Tag(String segment) {
        int dash = segment.lastIndexOf('-');
        long sequence = Long.parseLong(segment.substring(dash + 1));
        byte[] sequenceBytes = ByteBuffer.allocate(8).putLong(sequence).array();
        String stream = Base64.getEncoder().encodeToString(Arrays.copyOf(segment.substring(0, dash).getBytes(StandardCharsets.UTF_8), 16));
        String owner = "www.nielsen.com/" + stream + "/" + stream + "/" + Base64.getEncoder().encodeToString(sequenceBytes);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.writeBytes(owner.getBytes(StandardCharsets.ISO_8859_1));
        frame.write(0);
        frame.writeBytes(sequenceBytes);
        ByteArrayOutputStream tag = new ByteArrayOutputStream();
        tag.writeBytes(new byte[] {'I', 'D', '3', 4, 0, 0});
        tag.writeBytes(syncsafe(10 + frame.size()));
        tag.writeBytes(new byte[] {'P', 'R', 'I', 'V'});
        tag.writeBytes(syncsafe(frame.size()));
        tag.writeBytes(new byte[] {0, 0});
        tag.writeBytes(frame.toByteArray());
        return tag.toByteArray();
    }

    private static byte[] syncsafe(int size) {
        return new byte[] {(byte) (size >> 21 & 0x7f), (byte) (size >> 14 & 0x7f), (byte) (size >> 7 & 0x7f), (byte) (size & 0x7f)};
    }

    /** The media playlist of a live channel, VOD or clip (kind live, vod or clip), or null when there is none. */
    private String mediaPlaylist(String kind, int id) {
        if (kind.equals("live") && find("channels", "mediaId", id) != null) {
            long sequence = nowSeconds() / SEGMENT_SECONDS - 3;
            StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS + "\n");
            m3u8.append("#EXT-X-MEDIA-SEQUENCE:").append(sequence).append('\n');
            for (long s = sequence; s < sequence + 3; s++) {
                m3u8.append("#EXTINF:").append(SEGMENT_SECONDS).append(".0,\n/seg/live-").append(id).append('-').append(s).append(".ts\n");
            }
            return m3u8.toString();
        }
        long duration = -1;
        if (kind.equals("vod") && media(id) != null && media(id)[1] != null) duration = media(id)[1].get("duration").getAsLong();
        if (kind.equals("clip")) {
            for (JsonElement c : data.getAsJsonArray("channels")) {
                for (JsonElement clip : c.getAsJsonObject().getAsJsonArray("clips")) {
                    if (clip.getAsJsonObject().get("videoClipId").getAsInt() == id) duration = clip.getAsJsonObject().get("duration").getAsLong();
                }
            }
        }
        if (duration <= 0) return null;
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-PLAYLIST-TYPE:VOD\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS + "\n#EXT-X-MEDIA-SEQUENCE:0\n");
        for (long t = 0, s = 0; t < duration; t += SEGMENT_SECONDS, s++) {
            m3u8.append("#EXTINF:").append(Math.min(SEGMENT_SECONDS, duration - t)).append(".0,\n/seg/")
                    .append(kind).append('-').append(id).append('-').append(s).append(".ts\n");
        }
        m3u8.append("#EXT-X-ENDLIST\n");
        return m3u8.toString();
    }

    private static Reply playlist(String m3u8) {
        return new Reply(200, "application/vnd.apple.mpegurl", m3u8.getBytes(StandardCharsets.UTF_8));
    }

    private Reply ads(String path) throws IOException {
        String[] p = path.split("/");
        if (p.length != 3) return notFound();
        String name = p[2].replaceFirst("\\.(xml|mp4)$", "");
        JsonObject channel = find("channels", "adKey", name);
        if (channel == null) return notFound();
        int seconds = channel.get("adSeconds").getAsInt();
        if (p[1].equals("tag") && p[2].endsWith(".xml")) {
            String vast = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<VAST version=\"3.0\">\n<Ad id=\"" + name + "\">\n<InLine>\n<AdSystem>stub</AdSystem>\n"
                    + "<AdTitle>" + esc(channel.get("name").getAsString()) + " sponsor</AdTitle>\n"
                    + "<Creatives>\n<Creative id=\"" + name + "-1\">\n<Linear>\n"
                    + String.format(Locale.US, "<Duration>%02d:%02d:%02d</Duration>\n", seconds / 3600, seconds / 60 % 60, seconds % 60)
                    + "<MediaFiles>\n<MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">"
                    + "https://ads.example/media/" + name + ".mp4</MediaFile>\n</MediaFiles>\n"
                    + "</Linear>\n</Creative>\n</Creatives>\n</InLine>\n</Ad>\n</VAST>\n";
            return new Reply(200, "application/xml; charset=utf-8", vast.getBytes(StandardCharsets.UTF_8));
        }
        if (p[1].equals("media") && p[2].endsWith(".mp4")) {
            return new Reply(200, "video/mp4", mp4(seconds));
        }
        return notFound();
    }

    /** An MP4 file with an ftyp box and a movie header of the given length (no tracks). */
    private static byte[] mp4(int seconds) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(24);
        out.writeBytes("ftypisom");
        out.writeInt(0x200);
        out.writeBytes("isommp41");
        out.writeInt(8 + 108);
        out.writeBytes("moov");
        out.writeInt(108);
        out.writeBytes("mvhd");
        out.writeInt(0);           // version, flags
        out.writeInt(0);           // creation time
        out.writeInt(0);           // modification time
        out.writeInt(1000);        // timescale
        out.writeInt(seconds * 1000);
        out.writeInt(0x00010000);  // rate 1.0
        out.writeShort(0x0100);    // volume 1.0
        out.write(new byte[10]);
        for (int m : new int[] {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000}) out.writeInt(m);
        out.write(new byte[24]);
        out.writeInt(1);           // next track id
        return bytes.toByteArray();
    }

    // ---- helpers ----

    /** Sets the server's clock this far from real time. */
    public static void setClockOffset(long millis) {
        clockOffsetMillis = millis;
    }

    private static long nowMillis() {
        // Instant, not System.currentTimeMillis(): Robolectric rewrites the latter in the classes it loads.
        return Instant.now().toEpochMilli() + clockOffsetMillis;
    }

    private static long nowSeconds() {
        return nowMillis() / 1000;
    }

    private static Reply json(JsonElement body) {
        return new Reply(200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return new Reply(status, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply notFound() {
        return error(404, "Not found");
    }

    private static Reply notAllowed() {
        return error(405, "Method not allowed");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String cookie(HttpExchange ex, String name) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers == null) return null;
        for (String header : headers) {
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) return kv[1];
            }
        }
        return null;
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (query == null) return params;
        for (String part : query.split("&")) {
            if (part.isEmpty()) continue;
            String[] kv = part.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length == 2 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
