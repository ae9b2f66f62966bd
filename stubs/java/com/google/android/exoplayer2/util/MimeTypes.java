// Stand-in for ExoPlayer 2.9 (core): the MIME type constants its callers use.
package com.google.android.exoplayer2.util;

public final class MimeTypes {
    public static final String VIDEO_UNKNOWN = "video/x-unknown";
}
