// Stand-in for ExoPlayer (2.8-style API): a set of metadata entries (such as ID3 frames), read by index.
package com.google.android.exoplayer2.metadata;

public final class Metadata {
    public interface Entry {}

    private final Entry[] entries;

    public Metadata(Entry... entries) {
        this.entries = entries.clone();
    }

    public int length() {
        return entries.length;
    }

    public Entry get(int index) {
        return entries[index];
    }
}
