// Stand-in for ExoPlayer 2 (not served here): only what RadioService uses.
package com.google.android.exoplayer2.metadata;

import java.util.Arrays;

/**
 * Unlike the library's Metadata, neither this class nor Entry is Parcelable.
 */
public final class Metadata {
    public interface Entry {
    }

    private final Entry[] entries;

    public Metadata(Entry... entries) {
        this.entries = entries;
    }

    public int length() {
        return entries.length;
    }

    public Entry get(int index) {
        return entries[index];
    }

    @Override
    public String toString() {
        return "entries=" + Arrays.toString(entries);
    }
}
