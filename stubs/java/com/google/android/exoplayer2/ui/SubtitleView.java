// Stand-in for ExoPlayer (2.8-style API): the view that shows subtitles. As a TextOutput it keeps the cues it
// is given (getCues) and draws their text, one line each, at its bottom.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SubtitleView extends View implements TextOutput {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Cue> cues = Collections.emptyList();

    public SubtitleView(Context context) {
        this(context, null);
    }

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
    }

    @Override
    public void onCues(List<Cue> cues) {
        setCues(cues);
    }

    public void setCues(List<Cue> cues) {
        this.cues = cues == null ? Collections.<Cue>emptyList() : new ArrayList<>(cues);
        invalidate();
    }

    public List<Cue> getCues() {
        return Collections.unmodifiableList(cues);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float lineHeight = paint.getFontSpacing();
        float y = getHeight() - getPaddingBottom() - lineHeight * (cues.size() - 1) - paint.descent();
        for (Cue cue : cues) {
            if (cue.text != null) canvas.drawText(cue.text.toString(), getWidth() / 2f, y, paint);
            y += lineHeight;
        }
    }
}
