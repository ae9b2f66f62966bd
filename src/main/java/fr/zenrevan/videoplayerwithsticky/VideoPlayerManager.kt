/*
 * Holds a process-wide manager that owns a local ExoVideoPlayer and, when a CastContext is given,
 * a CastVideoPlayer, and it routes every control call to whichever one is active. Each prepare
 * call sets the casting flag, and that flag picks the active player. Every underlying player
 * reports through a private gate listener that forwards only when the flag matches that player, so
 * outside listeners see a single stream of position, state and cast events. A Handler asks the
 * active player to update its position every REFRESH_RATE_MS. init must run before getInstance,
 * and release stops polling, detaches the gates and releases both players.
 */
package fr.zenrevan.videoplayerwithsticky

import android.content.Context
import android.os.Handler
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.gms.cast.framework.CastContext

class VideoPlayerManager(val context: Context,
                         private val castContext: CastContext?
) {

    /**
     * These are the outside listeners; they receive events only from the player the casting flag
     * currently selects.
     */
    protected val positionListeners: MutableList<VideoPlayer.VideoPlayerPositionListener> = mutableListOf() // store listeners
    protected val stateListeners: MutableList<VideoPlayer.VideoPlayerStateListener> = mutableListOf() // store listeners
    protected val castingStateListeners: MutableList<VideoPlayer.CastStateListener> = mutableListOf()

    private val exoPlayer: ExoVideoPlayer = ExoVideoPlayer(this.context)
    /**
     * castPlayer exists only when a CastContext was supplied, which is why every call on it uses
     * ?.
     */
    private val castPlayer: CastVideoPlayer? = if (castContext != null) CastVideoPlayer(castContext) else null
    private var handler: Handler = Handler()
    /**
     * Changed only in prepare. It starts false, so the local player stays active until a prepare
     * call sees a cast state of 4.
     */
    private var casting: Boolean = false
    var currentMedia: VideoPlayer.Media? = null
        private set

    companion object {
        val TAG: String = VideoPlayerManager::class.java.canonicalName
        const val REFRESH_RATE_MS: Long = 1000

        /**
         * Calling getInstance before init throws UninitializedPropertyAccessException. Calling
         * init again replaces the instance, and the old manager keeps polling and holding its
         * players unless release ran first.
         */
        private lateinit var instance: VideoPlayerManager
        const val DEBUG: Boolean = false

        fun init(context: Context, castContext: CastContext?) {
            instance = VideoPlayerManager(
                context,
                castContext
            )
        }

        fun getInstance(): VideoPlayerManager {
            return instance
        }

        /**
         * The instance stays assigned afterwards, so getInstance still returns the released
         * manager.
         */
        fun release() {
            VideoPlayerManager.getInstance().releasePlayers()
        }
    }

    /**
     * While the local player is active, cast state changes from the cast player are dropped rather
     * than queued.
     */
    private val castingStateListener: VideoPlayer.CastStateListener = object: VideoPlayer.CastStateListener {
        override fun onStateChanged(data: VideoPlayer.CastState) {
            if (casting) broadcastCastState(data)
        }
    }

    private fun broadcastCastState(data: VideoPlayer.CastState) {
        for (l in this.castingStateListeners) l.onStateChanged(data)
    }

    /**
     * This gate and castPositionListener form a pair, as do the two state gates below. Flipping
     * casting in prepare switches which player's events get through, without registering or
     * removing any listener.
     */
    private val exoPositionListener: VideoPlayer.VideoPlayerPositionListener = object: VideoPlayer.VideoPlayerPositionListener {
        override fun onPositionChanged(data: VideoPlayer.VideoPlayerPositionData) {
            if (!casting) broadcastPosition(data)
        }
    }

    private val castPositionListener: VideoPlayer.VideoPlayerPositionListener = object: VideoPlayer.VideoPlayerPositionListener {
        override fun onPositionChanged(data: VideoPlayer.VideoPlayerPositionData) {
            if (casting) broadcastPosition(data)
        }
    }

    private val exoStateListener: VideoPlayer.VideoPlayerStateListener = object: VideoPlayer.VideoPlayerStateListener {
        override fun onStateChanged(data: VideoPlayer.VideoPlayerStateData) {
            if (!casting) broadcastState(data)
        }
    }

    private val castStateListener: VideoPlayer.VideoPlayerStateListener = object: VideoPlayer.VideoPlayerStateListener {
        override fun onStateChanged(data: VideoPlayer.VideoPlayerStateData) {
            if (casting) broadcastState(data)
        }
    }

    //region little update trick
    private val pollPosition: Runnable = object: Runnable {
        // The reschedule comes after updatePosition, so if updatePosition throws, the catch skips
        // postDelayed and polling stops until initPositionPolling is called again. With the rate
        // of 1000, a running chain asks for one position update about every second.
        override fun run() {
            try {
                activePlayer()?.updatePosition()
                handler.postDelayed(this, REFRESH_RATE_MS)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Each call starts its own self-rescheduling chain, so calling this while a chain is running
     * doubles the polling rate.
     */
    fun initPositionPolling() {
        this.handler.post(this.pollPosition)
    }
    //endregion

    //region lifecycle management
    init {
        // The post only queues the first poll, so the listeners below are attached before it runs
        // when init runs on the handler's thread.
        this.initPositionPolling()
        this.exoPlayer.addPositionListener(exoPositionListener)
        this.exoPlayer.addStateListener(exoStateListener)
        this.castPlayer?.addPositionListener(castPositionListener)
        this.castPlayer?.addStateListener(castStateListener)
        this.castPlayer?.addCastStateListener(castingStateListener)
    }


    /**
     * casting can become true only when castContext is non-null, which is also when castPlayer
     * exists.
     */
    private fun activePlayer(): VideoPlayer? {
        return if (this.casting) this.castPlayer else this.exoPlayer
    }

    private fun releasePlayers() {
        // Polling is cancelled first so that no queued tick calls updatePosition on a player
        // released below.
        this.handler.removeCallbacks(this.pollPosition)
        this.exoPlayer?.removePositionListener(exoPositionListener)
        this.exoPlayer?.removeStateListener(exoStateListener)
        this.castPlayer?.removePositionListener(castPositionListener)
        this.castPlayer?.removeStateListener(castStateListener)
        this.castPlayer?.removeCastStateListener(castingStateListener)
        this.exoPlayer?.release()
        this.castPlayer?.release()
    }
    //endregion

    //region listener management
    fun addCastingStateListener(listener: VideoPlayer.CastStateListener) {
        if (!this.castingStateListeners.contains(listener)) {
            this.castingStateListeners.add(listener)
        }
    }

    fun addPositionListener(listener: VideoPlayer.VideoPlayerPositionListener) {
        if (!this.positionListeners.contains(listener)) {
            this.positionListeners.add(listener)
        }
    }

    protected fun broadcastPosition(position: VideoPlayer.VideoPlayerPositionData) {
        for (l in this.positionListeners) l.onPositionChanged(position)
    }

    fun removeCastingStateListener(listener: VideoPlayer.CastStateListener) {
        if (this.castingStateListeners.contains(listener)) {
            this.castingStateListeners.remove(listener)
        }
    }

    fun removePositionListener(listener: VideoPlayer.VideoPlayerPositionListener) {
        if (this.positionListeners.contains(listener)) {
            this.positionListeners.remove(listener)
        }
    }

    fun addStateListener(listener: VideoPlayer.VideoPlayerStateListener) {
        if (!this.stateListeners.contains(listener)) {
            this.stateListeners.add(listener)
        }
    }

    protected fun broadcastState(state: VideoPlayer.VideoPlayerStateData) {
        for (l in this.stateListeners) l.onStateChanged(state)


    }

    fun removeStateListener(listener: VideoPlayer.VideoPlayerStateListener) {
        if (this.stateListeners.contains(listener)) {
            this.stateListeners.remove(listener)
        }
    }
    //endregion

    fun getCastContext(): CastContext? {
        return castContext
    }


    fun getExoPlayer(): ExoPlayer? {
        // This returns the local engine even while casting is active.
        return exoPlayer?.exoPlayer
    }

    fun getPositionMs(): Long {
        val s = activePlayer()
        // Returns 0 when there is no active player.
        return if (s != null) s.getPositionMs() else 0
    }

    //region player Controls
    fun pause() {
        activePlayer()?.pause()
    }

    fun play() {
        activePlayer()?.play()
    }

    fun prepare(media: VideoPlayer.Media, restart: Boolean) {
        // currentMedia is recorded before routing, so it holds the last requested media even if
        // the player then fails to load it.
        currentMedia = media

        // The cast state is checked again on every prepare. For example, getCastState() returning
        // 4 sets casting to true, so the cast player prepares and the cast gates open; any other
        // value, or no CastContext, selects the local player. The player that was active before is
        // not paused or stopped here.
        val s = this.castContext?.getCastState()
        if (s != null && s == 4) {
            this.casting = true
        } else {
            this.casting = false
        }

        activePlayer()?.prepare(media, restart)

    }

    fun seekTo(positionMs: Long) {
        activePlayer()?.seekTo(positionMs)
    }
    // endregion
}
