// Stand-in for the Google IMA SDK, pre-3.19 API (com.google.ads.interactivemedia.v3.api), called members only:
// one ad of an ad break.
package com.google.ads.interactivemedia.v3.api;

public class Ad {
    private final AdPodInfo adPodInfo;

    Ad(AdPodInfo adPodInfo) {
        this.adPodInfo = adPodInfo;
    }

    public AdPodInfo getAdPodInfo() {
        return adPodInfo;
    }
}
