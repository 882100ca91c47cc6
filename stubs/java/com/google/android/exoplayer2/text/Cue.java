// Stand-in for ExoPlayer (2.8-style API): one subtitle cue, the element type of the lists given to TextOutput.
package com.google.android.exoplayer2.text;

public final class Cue {
}
