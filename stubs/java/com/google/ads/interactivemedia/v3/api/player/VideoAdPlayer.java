// Stand-in for the Google IMA SDK, pre-3.19 API (com.google.ads.interactivemedia.v3.api.player), called members only:
// the app's ad player that the ads manager drives, and the callbacks through which the app reports back.
package com.google.ads.interactivemedia.v3.api.player;

public interface VideoAdPlayer {
    void loadAd(String mediaUrl);

    void playAd();

    void pauseAd();

    void resumeAd();

    void stopAd();

    int getVolume();

    VideoProgressUpdate getAdProgress();

    void addCallback(VideoAdPlayerCallback callback);

    void removeCallback(VideoAdPlayerCallback callback);

    interface VideoAdPlayerCallback {
        void onPlay();

        void onPause();

        void onResume();

        void onEnded();

        void onError();
    }
}
