// Stand-in for ExoPlayer (2.8-style API): the player. Nothing is decoded or rendered. prepare() loads the media
// source's description on a loader thread (an HLS playlist, or a progressive file's header) and goes
// IDLE -> BUFFERING -> READY, or reports a TYPE_SOURCE error and goes back to IDLE. The position advances with
// the clock while playWhenReady and READY, and a file of known duration goes ENDED at its end. As the position
// enters a segment of the source, the segment is fetched on a loader thread and its timed metadata (ID3) goes
// to the metadata outputs. State changes reach the listeners at once, as ExoPlayer 2.8 reports them; other listener
// calls are posted on a Handler of the main looper; the getters answer at once.
package com.google.android.exoplayer2;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.util.Clock;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private static final int[] RENDERER_TYPES = {
            C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT, C.TRACK_TYPE_METADATA};

    private final DefaultTrackSelector trackSelector;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Clock clock = Clock.DEFAULT;
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<TextOutput> textOutputs = new CopyOnWriteArrayList<>();
    private final List<MetadataOutput> metadataOutputs = new CopyOnWriteArrayList<>();
    private final Runnable endCheck = new Runnable() {
        @Override
        public void run() {
            if (isPlaying() && getCurrentPosition() >= timeline.durationMs) {
                setState(STATE_ENDED);
            } else {
                scheduleEndCheck();
            }
        }
    };

    private final Runnable segmentCheck = new Runnable() {
        @Override
        public void run() {
            checkSegment();
        }
    };

    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private Timeline timeline;
    private MediaSource source;
    private MediaSource.Info sourceInfo;
    private int segment;
    private long readyAt;
    private long positionMs;
    private long positionSetAt;
    private int loadGeneration;
    private boolean released;

    SimpleExoPlayer(Context context, DefaultTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    /**
     * The surface is ignored because nothing is rendered, whereas ExoPlayer draws the video onto
     * it.
     */
    public void setVideoSurfaceView(SurfaceView surfaceView) {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void addTextOutput(TextOutput output) {
        textOutputs.add(output);
    }

    public void removeTextOutput(TextOutput output) {
        textOutputs.remove(output);
    }

    public void addMetadataOutput(MetadataOutput output) {
        metadataOutputs.add(output);
    }

    public void prepare(final MediaSource mediaSource) {
        final int generation = ++loadGeneration;
        timeline = null;
        source = mediaSource;
        sourceInfo = null;
        segment = -1;
        positionMs = 0;
        positionSetAt = clock.elapsedRealtime();
        setState(STATE_BUFFERING);
        post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) listener.onLoadingChanged(true);
            }
        });
        new Thread("SimpleExoPlayer:Loader") {
            @Override
            public void run() {
                MediaSource.Info info = null;
                IOException error = null;
                try {
                    info = mediaSource.load();
                } catch (IOException e) {
                    error = e;
                }
                final MediaSource.Info loaded = info;
                final IOException failure = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (released || generation != loadGeneration) return;
                        if (loaded != null) onSourceLoaded(loaded);
                        else onSourceFailed(failure);
                    }
                });
            }
        }.start();
    }

    private void onSourceLoaded(MediaSource.Info info) {
        final Timeline loadedTimeline = info.timeline;
        final TrackGroupArray textGroups = info.textGroups;
        timeline = loadedTimeline;
        sourceInfo = info;
        readyAt = clock.elapsedRealtime();
        positionMs = clamp(positionMs);
        positionSetAt = readyAt;

        // Only the text renderer is given track groups and the others get empty ones, whereas
        // ExoPlayer maps every track the source has to a renderer.
        TrackGroupArray[] groups = new TrackGroupArray[RENDERER_TYPES.length];
        for (int i = 0; i < groups.length; i++) {
            groups[i] = RENDERER_TYPES[i] == C.TRACK_TYPE_TEXT ? textGroups : new TrackGroupArray();
        }
        trackSelector.onTracksMapped(new DefaultTrackSelector.MappedTrackInfo(groups));
        final TrackSelectionArray selections = new TrackSelectionArray(RENDERER_TYPES.length);
        post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onTimelineChanged(loadedTimeline, null, TIMELINE_CHANGE_REASON_PREPARED);
                    listener.onTracksChanged(textGroups, selections);
                    listener.onLoadingChanged(false);
                }
            }
        });
        setState(STATE_READY);
    }

    private void onSourceFailed(IOException cause) {
        final ExoPlaybackException error = ExoPlaybackException.createForSource(cause);
        post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onLoadingChanged(false);
                    listener.onPlayerError(error);
                }
            }
        });
        setState(STATE_IDLE);
    }

    public void stop() {
        loadGeneration++;
        setState(STATE_IDLE);
        post(new Runnable() {
            @Override
            public void run() {
                List<Cue> none = Collections.emptyList();
                // Nothing ever sends subtitle cues in this stub, so onCues only ever clears them,
                // unlike ExoPlayer's text renderer, which delivers the cues it decodes.
                for (TextOutput output : textOutputs) output.onCues(none);
            }
        });
    }

    public void release() {
        loadGeneration++;
        positionMs = getCurrentPosition();
        state = STATE_IDLE;
        released = true;
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        textOutputs.clear();
        metadataOutputs.clear();
    }

    public void seekTo(long positionMs) {
        this.positionMs = clamp(positionMs);
        positionSetAt = clock.elapsedRealtime();
        if (state == STATE_ENDED && this.positionMs < timeline.durationMs) setState(STATE_READY);
        post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
                    listener.onSeekProcessed();
                }
            }
        });
        scheduleEndCheck();
        checkSegment();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        syncPosition();
        this.playWhenReady = playWhenReady;
        notifyState();
        scheduleEndCheck();
        checkSegment();
    }

    public int getPlaybackState() {
        return state;
    }

    public boolean isCurrentWindowDynamic() {
        return timeline != null && timeline.isDynamic;
    }

    /** Position in ms; a live stream's counts from the start of its window when it was loaded. */
    public long getCurrentPosition() {
        long position = positionMs;
        if (isPlaying()) position += clock.elapsedRealtime() - positionSetAt;
        if (timeline != null && !timeline.isDynamic && timeline.durationMs != C.TIME_UNSET) {
            position = Math.min(position, timeline.durationMs);
        }
        return position;
    }

    /**
     * A live stream's duration is unknown here, whereas ExoPlayer reports the length of its
     * current window.
     */
    public long getDuration() {
        return timeline == null || timeline.isDynamic ? C.TIME_UNSET : timeline.durationMs;
    }

    public int getRendererType(int index) {
        return RENDERER_TYPES[index];
    }

    /**
     * The volume is always 1 here because there is no setVolume, whereas ExoPlayer returns the
     * volume last set, 1 by default.
     */
    public float getVolume() {
        return 1f;
    }

    private boolean isPlaying() {
        return playWhenReady && state == STATE_READY;
    }

    /** Keeps a seek within the window: a file's duration, or a live stream's edge (which moves on with time). */
    private long clamp(long position) {
        position = Math.max(0, position);
        if (timeline == null || timeline.durationMs == C.TIME_UNSET) return position;
        long end = timeline.durationMs;
        if (timeline.isDynamic) end += clock.elapsedRealtime() - readyAt;
        return Math.min(position, end);
    }

    private void syncPosition() {
        positionMs = getCurrentPosition();
        positionSetAt = clock.elapsedRealtime();
    }

    private void setState(int newState) {
        if (state == newState) return;
        syncPosition();
        state = newState;
        notifyState();
        scheduleEndCheck();
        checkSegment();
    }

    private void notifyState() {
        final boolean reportedPlayWhenReady = playWhenReady;
        final int reportedState = state;
        if (released) return;
        for (EventListener listener : listeners) listener.onPlayerStateChanged(reportedPlayWhenReady, reportedState);
    }

    private void scheduleEndCheck() {
        handler.removeCallbacks(endCheck);
        if (released || !isPlaying() || timeline.isDynamic || timeline.durationMs == C.TIME_UNSET) return;
        handler.postDelayed(endCheck, Math.max(0, timeline.durationMs - getCurrentPosition()));
    }

    /** Loads the metadata of the segment the position is in when it is a new one, and waits for the next. */
    private void checkSegment() {
        handler.removeCallbacks(segmentCheck);
        if (released || state != STATE_READY) return;
        long[] starts = sourceInfo.segmentStartsMs;
        long position = getCurrentPosition();
        int now = -1;
        while (now + 1 < starts.length && starts[now + 1] <= position) now++;
        if (now >= 0 && now != segment && position < timeline.durationMs) {
            segment = now;
            loadSegment(sourceInfo.segmentUris[now]);
        }
        if (isPlaying() && now + 1 < starts.length) handler.postDelayed(segmentCheck, starts[now + 1] - position);
    }

    /**
     * A segment's metadata reaches the outputs as soon as the segment is fetched, not when
     * playback reaches each entry's timestamp as it does in ExoPlayer.
     */
    private void loadSegment(final Uri uri) {
        final int generation = loadGeneration;
        final MediaSource mediaSource = source;
        new Thread("SimpleExoPlayer:Loader") {
            @Override
            public void run() {
                try {
                    final Metadata metadata = mediaSource.loadMetadata(uri);
                    if (metadata == null) return;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (released || generation != loadGeneration) return;
                            for (MetadataOutput output : metadataOutputs) output.onMetadata(metadata);
                        }
                    });
                } catch (IOException e) {
                    // A segment that fails to load has no metadata to give; playback goes on.
                }
            }
        }.start();
    }

    private void post(final Runnable event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!released) event.run();
            }
        });
    }
}
