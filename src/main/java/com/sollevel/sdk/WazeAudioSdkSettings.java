/*
 * Audio-specific settings built from the shared settings builder, plus public constants: state
 * extra keys, action type strings and a live program duration value. The constructor is private,
 * so instances can be created only through Builder.build.
 */
package com.sollevel.sdk;

public class WazeAudioSdkSettings extends WazeSdkSettingsBase {
    @SuppressWarnings("WeakerAccess")
    public static final String STATE_EXTRA_SEEK_SECS = "waze.state.seekSecs";
    @SuppressWarnings("WeakerAccess")
    public static final String STATE_EXTRA_IS_THUMB_UP = "waze.state.isThumbUp";
    @SuppressWarnings("WeakerAccess")
    public static final String STATE_EXTRA_IS_THUMB_DOWN = "waze.state.isThumbDown";
    @SuppressWarnings("WeakerAccess")
    public static final String STATE_EXTRA_IS_SAVED = "waze.state.isSaved";
    @SuppressWarnings("WeakerAccess")
    public static final String STATE_EXTRA_IS_SHUFFLE_MODE = "waze.state.isShuffleMode";
    @SuppressWarnings("WeakerAccess")
    public static final String STATE_EXTRA_IS_FAVORITE = "waze.state.isFavorite";
    @SuppressWarnings("WeakerAccess")
    public static final String STATE_EXTRA_IS_BOOKMARKED = "waze.state.isBookmarked";

    /**
     * A negative value, so it cannot be confused with any real, non-negative duration.
     */
    @SuppressWarnings("WeakerAccess")
    public static final long AUDIO_DURATION_LIVE_PROGRAM = -1L;

    /**
     * Action type strings form a set separate from the waze.state keys above.
     */
    @SuppressWarnings("WeakerAccess")
    public static final String ACTION_TYPE_THUMB_UP = "waze.thumbUp";
    @SuppressWarnings("WeakerAccess")
    public static final String ACTION_TYPE_THUMB_DOWN = "waze.thumbDown";
    @SuppressWarnings("WeakerAccess")
    public static final String ACTION_TYPE_SAVE = "waze.save";
    @SuppressWarnings("WeakerAccess")
    public static final String ACTION_TYPE_SHUFFLE = "waze.shuffle";
    @SuppressWarnings("WeakerAccess")
    public static final String ACTION_TYPE_FAVORITE = "waze.favorite";
    @SuppressWarnings("WeakerAccess")
    public static final String ACTION_TYPE_BOOKMARK = "waze.bookmark";

    private WazeAudioSdkSettings(Builder builder) {
        super(builder);
    }


    /**
     * Passing Builder as the type parameter lets the base class's chained setters return this
     * Builder, so build stays callable at the end of a chain.
     */
    public static class Builder extends SettingsBuilderBase<Builder> {

        /**
         * Creates a WazeAudioSdkSettings with the arguments supplied to this builder.
         */
        public WazeAudioSdkSettings build() {
            // Hands this builder to the private constructor, which passes it on to the base class.
            return new WazeAudioSdkSettings(this);
        }
    }
}
