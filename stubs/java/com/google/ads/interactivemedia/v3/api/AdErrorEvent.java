// Stand-in for the Google IMA SDK, pre-3.19 API (com.google.ads.interactivemedia.v3.api), called members only:
// a failed ads load or ad, and its listener.
package com.google.ads.interactivemedia.v3.api;

public class AdErrorEvent {
    private final String message;

    AdErrorEvent(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdErrorEvent[" + message + "]";
    }

    public interface AdErrorListener {
        void onAdError(AdErrorEvent event);
    }
}
