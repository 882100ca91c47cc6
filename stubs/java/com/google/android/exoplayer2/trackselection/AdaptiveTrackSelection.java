// Stand-in for ExoPlayer (2.8-style API): the adaptive track selection's factory. Nothing adapts to bandwidth
// here, so it keeps only its bandwidth meter and clock; the thresholds of the long form are not used.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Clock;

public final class AdaptiveTrackSelection {
    private AdaptiveTrackSelection() {}

    public static final class Factory {
        private final DefaultBandwidthMeter bandwidthMeter;
        private final Clock clock;

        public Factory(DefaultBandwidthMeter bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
            this.clock = Clock.DEFAULT;
        }

        public Factory(DefaultBandwidthMeter bandwidthMeter, int minDurationForQualityIncreaseMs,
                int maxDurationForQualityDecreaseMs, int minDurationToRetainAfterDiscardMs, float bandwidthFraction,
                float bufferedFractionToLiveEdgeForQualityIncrease, long minTimeBetweenBufferReevaluationMs,
                Clock clock) {
            this.bandwidthMeter = bandwidthMeter;
            this.clock = clock;
        }
    }
}
