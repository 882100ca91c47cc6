// Stand-in for ExoPlayer (2.8-style API): receives the subtitle cues to show now (an empty list clears them).
package com.google.android.exoplayer2.text;

import java.util.List;

public interface TextOutput {
    void onCues(List<Cue> cues);
}
