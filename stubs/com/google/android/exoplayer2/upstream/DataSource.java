// Stand-in for ExoPlayer 2 (not served here): only what RadioService uses.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;

public interface DataSource {
    /**
     * ExoPlayer's Factory has createDataSource() instead, returning a DataSource.
     */
    interface Factory {
        /** Opens the stream at uri, asking for ICY metadata. */
        HttpURLConnection open(Uri uri) throws IOException;
    }
}
