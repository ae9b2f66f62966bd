/*
 * A compact player bar shows the current media's cover, title and subtitle, with play/pause, HD,
 * next/previous and cast controls. It rebuilds its content from the NRJPlayer singleton. The host
 * lifecycle drives it: resume subscribes to the event bus, progress ticks and cast discovery, then
 * redraws from the current media, and pause undoes those subscriptions. Bus events and progress
 * callbacks later refresh parts of the view. The displayedSong field is shared between the
 * media-change path and the progress path, so a mixtape cover is reloaded only when the song under
 * the playhead changes.
 */
package fr.synonia.nrj.ui.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ProgressBar
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatDelegate
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.mediarouter.app.MediaRouteButton
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import com.squareup.otto.Subscribe
import com.squareup.picasso.Callback
import fr.synonia.nrj.BaseApplication
import fr.synonia.nrj.R
import fr.synonia.nrj.analytics.Tag
import fr.synonia.nrj.cast.Chromecast
import fr.synonia.nrj.models.Mixtape
import fr.synonia.nrj.models.MixtapeSong
import fr.synonia.nrj.models.PodcastEpisode
import fr.synonia.nrj.models.WebRadios
import fr.synonia.nrj.models.events.MainColorChangeEvent
import fr.synonia.nrj.models.events.MediaChangeEvent
import fr.synonia.nrj.models.events.PlaylistChangedEvent
import fr.synonia.nrj.player.NRJPlayer
import fr.synonia.nrj.services.player.MetadatasWorker
import fr.synonia.nrj.ui.controllers.PlayPauseButtonController
import fr.synonia.nrj.utils.PicassoUtils
import fr.synonia.nrj.utils.SharedUtils
import kotlinx.android.synthetic.main.inc_miniplayer_fullcontrol.view.*
import java.io.File

class MiniPlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : ConstraintLayout(context, attrs, defStyle), LifecycleObserver, NRJPlayer.OnProgressListener {

    enum class Mode {
        FULL_CONTROL, NORMAL
    }

    /**
     * Every assignment reapplies a constraint set, even when the value is unchanged. The initial
     * FULL_CONTROL value does not run the setter, so the inflated layout stays as is until the
     * first assignment.
     */
    var mode = Mode.FULL_CONTROL
        set(value) {
            field = value
            applyModeLayout()
        }

    lateinit var hdLayout : View
    private var playPauseController: PlayPauseButtonController
    /**
     * Shown while Picasso loads a cover. It comes from the first MiniPlayerView styleable
     * attribute, or from the radio cover placeholder when none is given.
     */
    private lateinit var placeholder: Drawable
    var listener : MiniPlayerView.Listener? = null
    /**
     * The Mixtape song whose cover and text are on screen. Null forces the next progress update to
     * redraw the song even if it is the same one.
     */
    private var displayedSong : MixtapeSong? = null

    /**
     * The HD callback fires before the stored quality is toggled, so a listener reading it there
     * sees the old value.
     */
    interface Listener {
        fun onNext()
        fun onPrevious()
        fun onHd()
    }

    init {
        // Enabled before inflation so vector drawables referenced by the layout can be resolved.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        // Attached directly to this ConstraintLayout, so the children are its own and
        // ConstraintSet.applyTo can move them by id.
        LayoutInflater.from(context).inflate(R.layout.inc_miniplayer_fullcontrol, this, true)

        hdLayout = findViewById(R.id.miniPlayerHDFramelayout)
        if (attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.MiniPlayerView, 0, 0)

            placeholder = resources.getDrawable(ta.getResourceId(0, R.drawable.placeholder_miniplayer_radio_cover))

            // The typed array must be recycled once the single value has been read.
            ta.recycle()
        } else {
            placeholder = resources.getDrawable(R.drawable.placeholder_miniplayer_radio_cover)
        }

        playPauseController = PlayPauseButtonController(context, this, null)

        // Toggles between NORMAL and HIGH, sends an analytics tag ("2" when switching to HD, "1"
        // when switching back), refreshes the checkbox, then calls play() after the new quality is
        // stored.
        findViewById<FrameLayout>(R.id.miniPlayerHDFramelayout).setOnClickListener {
            listener?.onHd()
            val sharedUtils = SharedUtils.getInstance(context)

            // Any stored value other than NORMAL is treated as HD on and is switched back to
            // NORMAL.
            if (sharedUtils.listeningQuality == SharedUtils.NORMAL) {
                Tag
                        .create()
                        .setLevel2(R.integer.NRJLevelHome)
                        .setCustomForm(1, "2")
                        .setPage(R.string.NRJPagePlayer)
                        .send()

                sharedUtils.listeningQuality = SharedUtils.HIGH

            } else {
                Tag
                        .create()
                        .setLevel2(R.integer.NRJLevelHome)
                        .setCustomForm(1, "1")
                        .setPage(R.string.NRJPagePlayer)
                        .send()

                sharedUtils.listeningQuality = SharedUtils.NORMAL

            }

            updateHdControls()
            NRJPlayer.getInstance().play()
        }

        // Next and previous only forward to the listener. With no listener set, a tap does
        // nothing.
        findViewById<ImageButton>(R.id.next).setOnClickListener {
            listener?.onNext()
        }

        findViewById<ImageButton>(R.id.previous).setOnClickListener {
            listener?.onPrevious()
        }

    }

    /**
     * Resets the view for whatever media is current: it clears the cached song, shows the radio
     * placeholder and hides the progress bar. Only a Mixtape gets its cover and title here; radio
     * and podcast text arrives later through showMetadata.
     */
    private fun updateFromCurrentMedia() {
        displayedSong = null

        val player = NRJPlayer.getInstance()
        val currentMedia = player.currentMedia

        miniPlayerJacketImageView.setImageResource(R.drawable.placeholder_radio)
        playPauseController.setMedia(currentMedia)
        findViewById<ProgressBar>(R.id.miniPlayerProgressBar).visibility = View.INVISIBLE

        if (currentMedia is Mixtape || currentMedia is PodcastEpisode) {
            // The progress bar is shown for mixtapes and podcasts only in NORMAL mode.
            if (mode != Mode.FULL_CONTROL)
                findViewById<ProgressBar>(R.id.miniPlayerProgressBar).visibility = View.VISIBLE
            if (currentMedia is Mixtape) {
                findViewById<MediaRouteButton>(R.id.chromecastMediaRouteButton)?.visibility = View.INVISIBLE
                PicassoUtils.with(context.applicationContext)
                        .load(currentMedia.picture)
                        .fit()
                        .centerInside()
                        .placeholder(placeholder)
                        .into(miniPlayerJacketImageView)

                miniPlayerTitleTextView.text = currentMedia.title
                // Cleared until updateProgress finds which song of the mixtape is playing and sets
                // the artist.
                miniPlayerSubTitleTextView.text = ""

            }
        }
    }

    /**
     * The placeholder is set first, so an empty or null URL leaves the given placeholder on
     * screen. The cast button is shown, then hidden again when the current media is a Mixtape.
     */
    private fun showMetadata(pictureUrl: String?, placeholderId: Int, title: String, subtitle: String) {
        setPlaceholder(placeholderId)

        if (pictureUrl != null && pictureUrl.isNotEmpty()) {
            load(pictureUrl)
        }

        miniPlayerTitleTextView.text = title
        miniPlayerSubTitleTextView.text = subtitle

        findViewById<MediaRouteButton>(R.id.chromecastMediaRouteButton)?.visibility = View.VISIBLE
        updateHdControls()

        if (NRJPlayer.getInstance().currentMedia is Mixtape) {
            findViewById<MediaRouteButton>(R.id.chromecastMediaRouteButton)?.visibility = View.INVISIBLE
        }

    }

    /**
     * Both branches copy constraints from another layout resource, which must use the same view
     * ids as the inflated one. beginDelayedTransition is called before applyTo so the change
     * animates over 100 ms.
     */
    private fun applyModeLayout(){
        when (mode) {
            Mode.FULL_CONTROL -> {
                val set = ConstraintSet()
                set.clone(context, R.layout.view_miniplayer_fullcontrol)
                val transition: TransitionSet = AutoTransition()
                transition.duration = 100
                TransitionManager.beginDelayedTransition(this, transition)

                set.applyTo(this)
            }

            Mode.NORMAL -> {
                val set = ConstraintSet()
                set.clone(context, R.layout.view_miniplayer)
                val transition: TransitionSet = AutoTransition()
                transition.duration = 100
                TransitionManager.beginDelayedTransition(this, transition)

                set.applyTo(this)
            }

        }

    }

    /**
     * Called on every player progress tick with a position in milliseconds. The bar's max is reset
     * to player.duration each time.
     */
    private fun updateProgress(progress: Int) {
        val player = NRJPlayer.getInstance()
        val currentMedia = player.currentMedia
        val duration = player.duration
        findViewById<ProgressBar>(R.id.miniPlayerProgressBar).max = duration
        findViewById<ProgressBar>(R.id.miniPlayerProgressBar).progress = progress
        if (currentMedia is Mixtape) {
            // Songs are looked up by position in seconds
            val currentSong = currentMedia.getCurrentSong(progress / 1000)
            // A progress of 125400 looks up the song at 125 seconds. The cover is reloaded only
            // when that song differs from displayedSong, so ticks within one song only move the
            // bar.
            if (currentSong != null && displayedSong != currentSong) {
                PicassoUtils.with(context.applicationContext)
                        .load(Uri.fromFile(File(currentSong.cover)))
                        .into(miniPlayerJacketImageView, object : Callback {
                            override fun onSuccess() {

                            }

                            override fun onError(e: Exception?) {
                                PicassoUtils.with(context.applicationContext)
                                        .load(currentMedia.picture)
                                        .fit()
                                        .centerInside()
                                        .noFade()
                                        .placeholder(placeholder)
                                        .into(miniPlayerJacketImageView)
                            }
                        })
                miniPlayerTitleTextView.text = currentSong.title
                miniPlayerSubTitleTextView.text = currentSong.artist

                displayedSong = currentSong
            }
        }
    }

    /**
     * Visibility and enabled state are decided separately. Visibility: the controls are hidden
     * only when app info is known and reports no HD; null info keeps them visible. Enabled: the
     * controls are enabled only for a WebRadios stream that has HD.
     */
    private fun updateHdControls() {

        if (BaseApplication.infos != null && !BaseApplication.infos!!.hasHd) {


            SharedUtils.getInstance(context).checkHDTip()
            findViewById<FrameLayout>(R.id.miniPlayerHDFramelayout)?.visibility = View.INVISIBLE
            findViewById<CheckBox>(R.id.miniPlayerHDCheckbox)?.visibility = View.INVISIBLE

        } else {
            findViewById<FrameLayout>(R.id.miniPlayerHDFramelayout)?.visibility = View.VISIBLE
            findViewById<CheckBox>(R.id.miniPlayerHDCheckbox)?.visibility = View.VISIBLE

        }

        val media = NRJPlayer.getInstance().currentMedia
        if (media is WebRadios && media.hasHD()) {
            miniPlayerHDFramelayout.isEnabled = true
            miniPlayerHDCheckbox.isEnabled = true
            val quality = SharedUtils.getInstance(context).listeningQuality
            // A stored quality that is neither NORMAL nor HIGH leaves the checkbox as it was.
            if (quality == SharedUtils.NORMAL) {
                miniPlayerHDCheckbox.isChecked = false
            } else if (quality == SharedUtils.HIGH) {
                miniPlayerHDCheckbox.isChecked = true
            }
        } else {
            miniPlayerHDFramelayout.isEnabled = false
            miniPlayerHDCheckbox.isChecked = false
            miniPlayerHDCheckbox.isEnabled = false
        }
    }

    /**
     * Public so callers can load a cover URL directly. The current placeholder is shown while the
     * image loads.
     */
    fun load(url: String) {
        PicassoUtils.with(context.applicationContext)
                .load(url)
                .fit()
                .centerInside()
                .placeholder(placeholder)
                .into(miniPlayerJacketImageView)
    }

    /**
     * Fills in the first metadata for a radio or a podcast. Mixtapes are drawn on resume through
     * updateProgress.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        val player = NRJPlayer.getInstance()
        val media = player.currentMedia

        if (media is WebRadios) {
            // The playlist is looked up by radio id and the player's current slot. A missing
            // playlist or current metadata leaves the view unchanged.
            val playlist = MetadatasWorker.getPlaylistForRadioId(media.radioId, player.currentSlot)
            playlist?.currentMetadata?.let { currentMetadata ->
                val pictureUrl = BaseApplication.getSongPicsUrl(currentMetadata.coverImage)
                val title = currentMetadata.title
                val subtitle = currentMetadata.artistName

                showMetadata(pictureUrl, R.drawable.placeholder_radio, title, subtitle)
            }

        } else if (media is PodcastEpisode) {
            val pictureUrl = media.thumbnail
            // A null episode title is shown as a single space.
            val title = media.title ?: " "
            val subtitle = media.podcast.title

            showMetadata(pictureUrl, R.drawable.placeholder_miniplayer_podcast_cover, title, subtitle)

        }

        updateHdControls()
    }

    /**
     * Releases the play/pause controller created in init.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        playPauseController.destroy()
    }

    /**
     * The event payload is ignored; the colour is read from the app-wide current colour.
     */
    @Subscribe
    @SuppressLint("NewApi")
    fun onMainColorChangeEvent(event: MainColorChangeEvent) {
        updateColor(BaseApplication.currentColor)
    }


    /**
     * Resets the view for the new media before recomputing the HD controls for it.
     */
    @Subscribe
    fun onMediaChangedEvent(event: MediaChangeEvent) {
        updateFromCurrentMedia()
        updateHdControls()
    }

    /**
     * Undoes the subscriptions made in onResume, so no bus or progress callbacks reach a paused
     * view.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        Chromecast.getInstance().stopDiscoveringDevices()
        NRJPlayer.getInstance().removeProgressListener(this)

        try {
            BaseApplication.eventBus!!.unregister(this)
        } catch (e: IllegalStateException) {

        }

    }

    /**
     * Refreshes radio or podcast text when the playlist changes. Mixtapes are ignored here and
     * follow progress instead.
     */
    @Subscribe
    fun onPlaylistChangedEvent(event: PlaylistChangedEvent) {
        if (NRJPlayer.getInstance().currentMedia is WebRadios) {
            val media = NRJPlayer.getInstance().currentMedia as WebRadios
            val playlist = MetadatasWorker.getPlaylistForRadioId(media.radioId, NRJPlayer.getInstance().currentSlot)

            // The list size is checked before currentMetadata is dereferenced with !!, so it must
            // be non-null whenever metadatas is not empty.
            if (playlist != null && playlist.metadatas.size > 0) {
                val pictureUrl = BaseApplication.getSongPicsUrl(playlist.currentMetadata!!.coverImage)
                val title = playlist.currentMetadata!!.title
                val subtitle = playlist.currentMetadata!!.artistName

                showMetadata(pictureUrl, R.drawable.placeholder_radio, title, subtitle)
            }
        } else if (NRJPlayer.getInstance().currentMedia is PodcastEpisode) {
            val media = NRJPlayer.getInstance().currentMedia as PodcastEpisode
            val pictureUrl = media.thumbnail
            val title = media.title ?: " "
            val subtitle = media.podcast.title

            showMetadata(pictureUrl, R.drawable.placeholder_miniplayer_podcast_cover, title, subtitle)
        }
    }

    override fun onProgressChanged(progress: Int) {
        updateProgress(progress)
    }

    /**
     * The view subscribes first, then resets through updateFromCurrentMedia, then applies
     * media-specific content, so every later event lands on an already redrawn view.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {

        try {
            BaseApplication.eventBus!!.register(this)
        } catch (e: IllegalStateException) {

        }

        Chromecast.getInstance().startDiscoveringDevices()
        Chromecast.getInstance().addMediaRouteButton(context, findViewById(R.id.chromecastMediaRouteButton))
        NRJPlayer.getInstance().addOnProgressListener(this)

        val player = NRJPlayer.getInstance()
        val media = player.currentMedia

        updateFromCurrentMedia()

        // Unlike onCreate, radio metadata is shown here only when the player already holds current
        // metadata.
        if (media is WebRadios && NRJPlayer.getInstance().currentMetaData != null) {
            val playlist = MetadatasWorker.getPlaylistForRadioId(media.radioId, player.currentSlot)
            playlist?.currentMetadata?.let { currentMetadata ->
                val pictureUrl = BaseApplication.getSongPicsUrl(currentMetadata.coverImage)
                val title = currentMetadata.title
                val subtitle = currentMetadata.artistName

                showMetadata(pictureUrl, R.drawable.placeholder_radio, title, subtitle)
            }

        } else if (media is PodcastEpisode) {
            val pictureUrl = media.thumbnail
            val title = media.title ?: " "
            val subtitle = media.podcast.title
            showMetadata(pictureUrl, R.drawable.placeholder_miniplayer_podcast_cover, title, subtitle)
        } else if (media is Mixtape) {
            // Clearing the cache and feeding the current position right away shows the playing
            // song without waiting for the next progress tick.
            displayedSong = null
            findViewById<MediaRouteButton>(R.id.chromecastMediaRouteButton).visibility = View.INVISIBLE
            updateProgress(player.currentPosition)
        }

        // The colour is reapplied because colour events are not received while the view is paused.
        updateColor(BaseApplication.currentColor)

        // The controller gets the media again and redraws its button for the current state.
        playPauseController.setMedia(media)
        playPauseController.refreshView()

        updateHdControls()
    }

    /**
     * Shows the drawable immediately; a later load() replaces it when its image arrives.
     */
    fun setPlaceholder(@DrawableRes id: Int) {
        miniPlayerJacketImageView.setImageResource(id)
    }

    /**
     * AutoTransition with its default duration animates the background change.
     */
    fun updateColor(@ColorInt color: Int) {
        val transition: TransitionSet = AutoTransition()
        TransitionManager.beginDelayedTransition(this, transition )
        setBackgroundColor(color)
    }

}
