// Stand-in for the Google IMA SDK, pre-3.19 API (com.google.ads.interactivemedia.v3.api), called members only:
// loads the requested ads response (the ad tag URL fetched over HTTP, or the inline response) and hands
// an AdsManager for its ad breaks to the loaded listeners, or an AdErrorEvent to the error listeners.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AdsLoader {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AdsLoadedListener> loadedListeners = new ArrayList<>();
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
    private AdsManager adsManager;

    AdsLoader() {
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void removeAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.remove(listener);
    }

    public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.remove(listener);
    }

    public void requestAds(AdsRequest request) {
        String response = request.getAdsResponse();
        if (response != null && !response.isEmpty()) {
            handler.post(() -> loaded(request, response, null));
        } else if (request.getAdTagUrl() != null) {
            AdBreaks.fetch(request.getAdTagUrl(), handler, (body, error) -> loaded(request, body, error));
        } else {
            handler.post(() -> loaded(request, null, new IllegalArgumentException("no ad tag URL or ads response")));
        }
    }

    /** Tells the ads manager the content has ended, so it plays the post-roll break if there is one. */
    public void contentComplete() {
        if (adsManager != null) adsManager.contentComplete();
    }

    private void loaded(AdsRequest request, String response, Exception error) {
        List<AdBreaks.Break> breaks = null;
        if (error == null) {
            try {
                breaks = AdBreaks.parse(response);
                if (breaks.isEmpty()) error = new IllegalArgumentException("no ad breaks in the ads response");
            } catch (Exception e) {
                error = e;
            }
        }
        if (error != null) {
            AdErrorEvent event = new AdErrorEvent("ads load failed: " + error);
            for (AdErrorEvent.AdErrorListener listener : new ArrayList<>(errorListeners)) listener.onAdError(event);
            return;
        }
        adsManager = new AdsManager(request.getAdDisplayContainer().getPlayer(), request.getContentProgressProvider(),
                breaks);
        AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(adsManager);
        for (AdsLoadedListener listener : new ArrayList<>(loadedListeners)) listener.onAdsManagerLoaded(event);
    }

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }
}
