// Stand-in for the Google IMA SDK, pre-3.19 API (com.google.ads.interactivemedia.v3.api), called members only:
// the SDK settings the app sets (kept, not acted on: the app starts each loaded ad itself).
package com.google.ads.interactivemedia.v3.api;

public class ImaSdkSettings {
    private boolean autoPlayAdBreaks = true;
    private String playerType;
    private String playerVersion;

    ImaSdkSettings() {
    }

    public void setAutoPlayAdBreaks(boolean autoPlayAdBreaks) {
        this.autoPlayAdBreaks = autoPlayAdBreaks;
    }

    public String getPlayerType() {
        return playerType;
    }

    public void setPlayerType(String playerType) {
        this.playerType = playerType;
    }

    public String getPlayerVersion() {
        return playerVersion;
    }

    public void setPlayerVersion(String playerVersion) {
        this.playerVersion = playerVersion;
    }
}
