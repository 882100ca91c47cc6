// Stand-in for ExoPlayer (2.8-style API): the seek bar view. It keeps the position, duration and ad group times
// set on it, draws them as a bar with ad markers, and turns touches into scrub events
// (down: start, move, up: stop; a cancelled gesture stops with canceled = true) at the touched time.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.exoplayer2.C;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultTimeBar extends View implements TimeBar {
    private final List<OnScrubListener> listeners = new CopyOnWriteArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private long position;
    private long duration = C.TIME_UNSET;
    private long[] adGroupTimesMs = new long[0];
    private boolean[] playedAdGroups = new boolean[0];
    private int adGroupCount;
    private boolean scrubbing;
    private long scrubPosition;

    public DefaultTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    @Override
    public void addListener(OnScrubListener listener) {
        listeners.add(listener);
    }

    public void setPosition(long position) {
        this.position = position;
        invalidate();
    }

    public void setDuration(long duration) {
        this.duration = duration;
        invalidate();
    }

    public void setAdGroupTimesMs(long[] adGroupTimesMs, boolean[] playedAdGroups, int adGroupCount) {
        this.adGroupTimesMs = adGroupTimesMs;
        this.playedAdGroups = playedAdGroups;
        this.adGroupCount = adGroupCount;
        invalidate();
    }

    public long getPosition() {
        return scrubbing ? scrubPosition : position;
    }

    public long[] getAdGroupTimesMs() {
        return adGroupTimesMs;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In AT_MOST mode this stub takes 26dp even when less is offered. ExoPlayer's time bar
        // caps the height at the offered size.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : (int) (26 * density);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || duration <= 0) return false;
        scrubPosition = positionAt(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scrubbing = true;
                for (OnScrubListener listener : listeners) listener.onScrubStart(this, scrubPosition);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scrubbing) return false;
                for (OnScrubListener listener : listeners) listener.onScrubMove(this, scrubPosition);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!scrubbing) return false;
                scrubbing = false;
                position = scrubPosition;
                boolean canceled = event.getActionMasked() == MotionEvent.ACTION_CANCEL;
                for (OnScrubListener listener : listeners) listener.onScrubStop(this, scrubPosition, canceled);
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float barHeight = 4 * density;
        float top = (getHeight() - barHeight) / 2;
        paint.setColor(0x33FFFFFF);
        canvas.drawRect(left, top, left + width, top + barHeight, paint);
        // Only the background, the played part and the ad markers are drawn here. ExoPlayer's time
        // bar also draws the buffered position and a scrubber handle.
        if (duration <= 0) return;
        paint.setColor(Color.WHITE);
        canvas.drawRect(left, top, left + xFor(getPosition(), width), top + barHeight, paint);
        for (int i = 0; i < adGroupCount; i++) {
            paint.setColor(playedAdGroups[i] ? 0x33FFFF00 : 0xB2FFFF00);
            float x = left + xFor(adGroupTimesMs[i], width);
            canvas.drawRect(x, top, x + barHeight, top + barHeight, paint);
        }
    }

    private float xFor(long time, float width) {
        return width * Math.max(0, Math.min(time, duration)) / duration;
    }

    private long positionAt(float x) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) return 0;
        float fraction = Math.max(0, Math.min(1, (x - getPaddingLeft()) / width));
        return (long) (fraction * duration);
    }
}
