// Stand-in for ExoPlayer 2 (not served here): only what RadioService uses.
package com.google.android.exoplayer2.metadata;

public interface MetadataOutput {
    void onMetadata(Metadata metadata);
}
