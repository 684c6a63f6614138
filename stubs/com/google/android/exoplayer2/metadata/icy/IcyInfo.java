// Stand-in for ExoPlayer 2 (not served here): only what RadioService uses.
package com.google.android.exoplayer2.metadata.icy;

import com.google.android.exoplayer2.metadata.Metadata;

/** The StreamTitle of an ICY metadata block, null when the block carries none. */
public final class IcyInfo implements Metadata.Entry {
    /**
     * ExoPlayer's IcyInfo also has a url field.
     */
    public final String title;

    public IcyInfo(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "ICY: title=\"" + title + "\"";
    }
}
