// Stand-in for ExoPlayer (2.8-style API): the view that shows subtitles, a plain View and a TextOutput that
// draws nothing.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;

import java.util.List;

public class SubtitleView extends View implements TextOutput {
    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onCues(List<Cue> cues) {
    }
}
