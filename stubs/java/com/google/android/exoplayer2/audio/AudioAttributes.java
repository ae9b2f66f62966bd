// Stand-in for ExoPlayer 2.9 (core): audio attributes, built as the platform's.
package com.google.android.exoplayer2.audio;

/**
 * Holds just the built platform attributes, unlike ExoPlayer's class, which exposes contentType,
 * usage and flags fields.
 */
public final class AudioAttributes {
    /** What the MediaPlayer is given. */
    public final android.media.AudioAttributes platform;

    private AudioAttributes(android.media.AudioAttributes platform) {
        this.platform = platform;
    }

    public static final class Builder {
        private final android.media.AudioAttributes.Builder builder = new android.media.AudioAttributes.Builder();

        public Builder setUsage(int usage) {
            builder.setUsage(usage);
            return this;
        }

        public Builder setContentType(int contentType) {
            builder.setContentType(contentType);
            return this;
        }

        public AudioAttributes build() {
            return new AudioAttributes(builder.build());
        }
    }
}
