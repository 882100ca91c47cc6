// Stand-in for the Google IMA SDK, pre-3.19 API (com.google.ads.interactivemedia.v3.api), called members only:
// where an ad sits: its position in its break (from 1) and the break's index (-1 for the post-roll).
package com.google.ads.interactivemedia.v3.api;

public class AdPodInfo {
    private final int adPosition;
    private final int podIndex;

    AdPodInfo(int adPosition, int podIndex) {
        this.adPosition = adPosition;
        this.podIndex = podIndex;
    }

    public int getAdPosition() {
        return adPosition;
    }

    public int getPodIndex() {
        return podIndex;
    }
}
