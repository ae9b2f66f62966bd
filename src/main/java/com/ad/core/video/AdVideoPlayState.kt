/*
 * Lists the three playback states an ad video can report: idle, buffering or playing.
 */
package com.ad.core.video

import androidx.annotation.Keep

@Keep
enum class AdVideoPlayState {
    IDLE, BUFFERING, PLAYING
}
