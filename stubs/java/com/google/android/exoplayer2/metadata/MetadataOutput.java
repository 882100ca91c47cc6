// Stand-in for ExoPlayer (2.8-style API): receives timed metadata (ID3 frames) from the stream.
package com.google.android.exoplayer2.metadata;

public interface MetadataOutput {
    void onMetadata(Metadata metadata);
}
