// Stand-in for ExoPlayer (2.8-style API): playback parameters, the type passed to Player.EventListener.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
