// Stand-in for ExoPlayer (2.8-style API): the track selector. The player hands it the track groups of each of
// its renderers once a source is loaded (currentMappedTrackInfo, null before). It keeps the selection
// overrides per renderer and track group array; nothing is decoded, so an override changes no output.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.HashMap;
import java.util.Map;

public final class DefaultTrackSelector {
    /**
     * This factory is kept but never used in the stub. ExoPlayer's selector builds its adaptive
     * selections from it.
     */
    private final AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory;
    private MappedTrackInfo currentMappedTrackInfo;
    private Parameters parameters = new Parameters(new HashMap<Integer, Map<TrackGroupArray, SelectionOverride>>());

    public DefaultTrackSelector(AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory) {
        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
    }

    public MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    /** Called by the player when a loaded source's tracks have been mapped to its renderers. */
    public void onTracksMapped(MappedTrackInfo mappedTrackInfo) {
        currentMappedTrackInfo = mappedTrackInfo;
    }

    public Parameters getParameters() {
        return parameters;
    }

    public ParametersBuilder buildUponParameters() {
        return new ParametersBuilder(parameters.overrides);
    }

    public void setParameters(ParametersBuilder builder) {
        // This only stores the overrides. ExoPlayer's selector also makes the player select tracks
        // again when its parameters change.
        parameters = new Parameters(builder.overrides);
    }

    public static final class MappedTrackInfo {
        private final TrackGroupArray[] trackGroups;

        public MappedTrackInfo(TrackGroupArray[] trackGroups) {
            this.trackGroups = trackGroups.clone();
        }

        public int getRendererCount() {
            return trackGroups.length;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return trackGroups[rendererIndex];
        }
    }

    public static final class SelectionOverride {
        public final int groupIndex;
        public final int[] tracks;

        public SelectionOverride(int groupIndex, int... tracks) {
            this.groupIndex = groupIndex;
            this.tracks = tracks.clone();
        }
    }

    public static final class Parameters {
        private final Map<Integer, Map<TrackGroupArray, SelectionOverride>> overrides;

        private Parameters(Map<Integer, Map<TrackGroupArray, SelectionOverride>> overrides) {
            this.overrides = copy(overrides);
        }

        public SelectionOverride getSelectionOverride(int rendererIndex, TrackGroupArray groups) {
            Map<TrackGroupArray, SelectionOverride> forRenderer = overrides.get(rendererIndex);
            return forRenderer == null ? null : forRenderer.get(groups);
        }
    }

    public static final class ParametersBuilder {
        private final Map<Integer, Map<TrackGroupArray, SelectionOverride>> overrides;

        private ParametersBuilder(Map<Integer, Map<TrackGroupArray, SelectionOverride>> overrides) {
            this.overrides = copy(overrides);
        }

        public ParametersBuilder setSelectionOverride(int rendererIndex, TrackGroupArray groups,
                SelectionOverride override) {
            Map<TrackGroupArray, SelectionOverride> forRenderer = overrides.get(rendererIndex);
            if (forRenderer == null) {
                forRenderer = new HashMap<>();
                overrides.put(rendererIndex, forRenderer);
            }
            forRenderer.put(groups, override);
            return this;
        }

        public ParametersBuilder clearSelectionOverride(int rendererIndex, TrackGroupArray groups) {
            Map<TrackGroupArray, SelectionOverride> forRenderer = overrides.get(rendererIndex);
            if (forRenderer != null) {
                forRenderer.remove(groups);
                if (forRenderer.isEmpty()) overrides.remove(rendererIndex);
            }
            return this;
        }
    }

    private static Map<Integer, Map<TrackGroupArray, SelectionOverride>> copy(
            Map<Integer, Map<TrackGroupArray, SelectionOverride>> overrides) {
        Map<Integer, Map<TrackGroupArray, SelectionOverride>> copy = new HashMap<>();
        for (Map.Entry<Integer, Map<TrackGroupArray, SelectionOverride>> entry : overrides.entrySet()) {
            copy.put(entry.getKey(), new HashMap<>(entry.getValue()));
        }
        return copy;
    }
}
