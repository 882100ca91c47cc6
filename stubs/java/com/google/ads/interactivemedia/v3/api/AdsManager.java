// Stand-in for the Google IMA SDK, pre-3.19 API (com.google.ads.interactivemedia.v3.api), called members only:
// runs the ad breaks of a loaded ads response through the app's VideoAdPlayer. A break is loaded (its ad tag
// fetched when it has no media URL yet) and fires LOADED; start() fires CONTENT_PAUSE_REQUESTED and
// plays the ad (loadAd, playAd), and the player's callbacks give STARTED, PAUSED, RESUMED, and at the ad's end
// COMPLETED and CONTENT_RESUME_REQUESTED. A pre-roll (offset 0) is loaded by init(); each mid-roll once, when the app's
// ContentProgressProvider, asked on the main thread, reaches its offset; the post-roll ("end") when the loader hears
// contentComplete().
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdsManager implements VideoAdPlayer.VideoAdPlayerCallback {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final VideoAdPlayer player;
    private final ContentProgressProvider progress;
    /** In play order, the post-roll last. */
    private final List<AdBreaks.Break> breaks;
    private final Set<AdBreaks.Break> used = new HashSet<>();
    private final List<AdEvent.AdEventListener> eventListeners = new ArrayList<>();
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
    private Ad loadedAd;
    private String loadedMediaUrl;
    private Ad playingAd;
    /** A break is loading, loaded or playing. */
    private boolean busy;
    private boolean destroyed;

    AdsManager(VideoAdPlayer player, ContentProgressProvider progress, List<AdBreaks.Break> breaks) {
        this.player = player;
        this.progress = progress;
        this.breaks = new ArrayList<>(breaks);
        this.breaks.sort((a, b) -> Float.compare(playOrder(a), playOrder(b)));
    }

    private static float playOrder(AdBreaks.Break b) {
        return b.offset < 0 ? Float.MAX_VALUE : b.offset;
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.add(listener);
    }

    public void removeAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.remove(listener);
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.remove(listener);
    }

    /** The breaks' offsets in seconds, -1 for the post-roll. */
    public List<Float> getAdCuePoints() {
        List<Float> points = new ArrayList<>();
        for (AdBreaks.Break b : breaks) {
            if (!points.contains(b.offset)) points.add(b.offset);
        }
        return points;
    }

    /**
     * The settings are ignored in this stub, whereas the IMA SDK applies an AdsRenderingSettings
     * to how it picks and shows its ads.
     */
    public void init(AdsRenderingSettings settings) {
        player.addCallback(this);
        AdBreaks.Break first = breaks.get(0);
        if (first.offset == 0) load(first);
        handler.post(this::watchProgress);
    }

    /** Every 200 ms: loads the first unplayed mid-roll that the content has reached. */
    private void watchProgress() {
        if (destroyed) return;
        VideoProgressUpdate update = progress != null ? progress.getContentProgress() : null;
        if (!busy && update != null && update != VideoProgressUpdate.VIDEO_TIME_NOT_READY) {
            for (AdBreaks.Break b : breaks) {
                if (b.offset > 0 && b.offset <= update.getCurrentTime() && !used.contains(b)) {
                    load(b);
                    break;
                }
            }
        }
        handler.postDelayed(this::watchProgress, 200);
    }

    public void start() {
        handler.post(() -> {
            if (destroyed || loadedAd == null || playingAd != null) return;
            playingAd = loadedAd;
            loadedAd = null;
            fire(AdEventType.CONTENT_PAUSE_REQUESTED, null);
            player.loadAd(loadedMediaUrl);
            player.playAd();
        });
    }

    public void pause() {
        if (playingAd != null) player.pauseAd();
    }

    public void resume() {
        if (playingAd != null) player.resumeAd();
    }

    public void destroy() {
        destroyed = true;
        player.removeCallback(this);
    }

    void contentComplete() {
        AdBreaks.Break last = breaks.get(breaks.size() - 1);
        if (!destroyed && last.offset < 0) load(last);
    }

    private void load(AdBreaks.Break b) {
        if (!used.add(b)) return;
        busy = true;
        // Every break here becomes a pod of one ad, holding the first VAST media file that has a
        // URL, whereas the IMA SDK plays each ad of a pod in turn.
        Ad ad = new Ad(new AdPodInfo(1, b.offset < 0 ? -1 : breaks.indexOf(b)));
        if (b.mediaUrl != null || b.tagUrl == null) {
            handler.post(() -> loaded(ad, b.mediaUrl, null));
            return;
        }
        AdBreaks.fetch(b.tagUrl, handler, (body, error) -> {
            String mediaUrl = null;
            try {
                if (error == null) {
                    for (AdBreaks.Break vast : AdBreaks.parse(body)) {
                        if (vast.mediaUrl != null) {
                            mediaUrl = vast.mediaUrl;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                error = e;
            }
            loaded(ad, mediaUrl, error);
        });
    }

    private void loaded(Ad ad, String mediaUrl, Exception error) {
        if (mediaUrl == null) {
            busy = false;
            fireError("ad load failed: " + (error != null ? error : "no media file"));
            return;
        }
        loadedAd = ad;
        loadedMediaUrl = mediaUrl;
        fire(AdEventType.LOADED, ad);
    }

    @Override
    public void onPlay() {
        if (playingAd != null) fire(AdEventType.STARTED, playingAd);
    }

    @Override
    public void onPause() {
        if (playingAd != null) fire(AdEventType.PAUSED, playingAd);
    }

    @Override
    public void onResume() {
        if (playingAd != null) fire(AdEventType.RESUMED, playingAd);
    }

    @Override
    public void onEnded() {
        if (playingAd == null) return;
        Ad ad = playingAd;
        playingAd = null;
        busy = false;
        // In this stub only COMPLETED and CONTENT_RESUME_REQUESTED follow an ad; the IMA SDK also
        // sends events this stub never fires, such as the quartiles and ALL_ADS_COMPLETED.
        handler.post(() -> {
            fire(AdEventType.COMPLETED, ad);
            fire(AdEventType.CONTENT_RESUME_REQUESTED, null);
        });
    }

    @Override
    public void onError() {
        if (playingAd == null) return;
        playingAd = null;
        busy = false;
        handler.post(() -> {
            fireError("ad playback failed");
            fire(AdEventType.CONTENT_RESUME_REQUESTED, null);
        });
    }

    private void fire(AdEventType type, Ad ad) {
        if (destroyed) return;
        AdEvent event = new AdEvent(type, ad);
        for (AdEvent.AdEventListener listener : new ArrayList<>(eventListeners)) listener.onAdEvent(event);
    }

    private void fireError(String message) {
        if (destroyed) return;
        AdErrorEvent event = new AdErrorEvent(message);
        for (AdErrorEvent.AdErrorListener listener : new ArrayList<>(errorListeners)) listener.onAdError(event);
    }
}
