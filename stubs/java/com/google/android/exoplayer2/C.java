// Stand-in for ExoPlayer (2.8-style API): its constants. TIME_UNSET marks an unknown time (a live stream's
// duration); the track types name what each of SimpleExoPlayer's renderers handles.
package com.google.android.exoplayer2;

public final class C {
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    public static final int TRACK_TYPE_AUDIO = 1;
    public static final int TRACK_TYPE_VIDEO = 2;
    public static final int TRACK_TYPE_TEXT = 3;
    public static final int TRACK_TYPE_METADATA = 4;

    private C() {}
}
