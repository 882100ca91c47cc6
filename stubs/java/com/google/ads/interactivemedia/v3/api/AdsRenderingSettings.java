// Stand-in for the Google IMA SDK, pre-3.19 API (com.google.ads.interactivemedia.v3.api), called members only:
// the rendering settings passed to AdsManager.init (none are set by the app).
package com.google.ads.interactivemedia.v3.api;

public class AdsRenderingSettings {
    AdsRenderingSettings() {
    }
}
