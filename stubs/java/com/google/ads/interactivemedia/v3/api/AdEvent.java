// Stand-in for the Google IMA SDK, pre-3.19 API (com.google.ads.interactivemedia.v3.api), called members only:
// an ad event, its type and ad, and its listener.
package com.google.ads.interactivemedia.v3.api;

import java.util.Collections;
import java.util.Map;

public class AdEvent {
    private final AdEventType type;
    private final Ad ad;

    AdEvent(AdEventType type, Ad ad) {
        this.type = type;
        this.ad = ad;
    }

    public AdEventType getType() {
        return type;
    }

    /** The ad, or null for events about content (CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED). */
    public Ad getAd() {
        return ad;
    }

    /** Extra data of LOG events; this stand-in sends none. */
    public Map<String, String> getAdData() {
        return Collections.emptyMap();
    }

    public enum AdEventType {
        LOADED, CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED, STARTED, COMPLETED, SKIPPED, RESUMED, PAUSED, LOG
    }

    public interface AdEventListener {
        void onAdEvent(AdEvent event);
    }
}
