// Stand-in for ExoPlayer 2 (not served here): only what RadioService uses.
package com.google.android.exoplayer2.metadata.icy;

import com.google.android.exoplayer2.metadata.Metadata;

/** The icy-name and icy-genre response headers of a stream. */
public final class IcyHeaders implements Metadata.Entry {
    /**
     * ExoPlayer's IcyHeaders also carries bitrate, url, isPublic and metadataInterval.
     */
    public final String name;
    public final String genre;

    public IcyHeaders(String name, String genre) {
        this.name = name;
        this.genre = genre;
    }
}
