// Stand-in for ExoPlayer (2.8-style API): the bandwidth meter the data sources and track selections share.
// Nothing adapts to bandwidth here, so it measures nothing.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
    public DefaultBandwidthMeter() {}
}
