package fr.synonia.nrj.utils

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import fr.synonia.nrj.BaseApplication
import fr.synonia.nrj.R
import fr.synonia.nrj.analytics.Tag
import fr.synonia.nrj.models.App
import fr.synonia.nrj.models.Card
import fr.synonia.nrj.models.events.AppDownloadEvent
import fr.synonia.nrj.models.events.SnackBarEvent
import fr.synonia.nrj.player.NRJPlayer
import java.util.Locale

object DeepLinkManager {
    const val DEEPLINK = "deeplink://"

    const val DEEPLINK_KEY = "deeplink_key"
    const val DEEPLINK_RADIO = DEEPLINK + "webradio/play/"
    const val DEEPLINK_PODCAST = DEEPLINK + "podcast_episodes/"
    const val DEEPLINK_PODCAST_PLAY = DEEPLINK + "podcast_episodes/play/"
    const val PODCAST_EPISODE_ID = "/episodeId/"
    const val DEEPLINK_OPEN_DOWNLOAD_APP = DEEPLINK + "app/"
    const val DEEPLINK_VIDEO_PLAY = DEEPLINK + "video/play/"

    /**
     * Check if app exist or open playstore
     * @param app      the app to open or install
     */
    fun openOrInstallApp(app: App) {
        // The AppDownloadEvent is posted before any launch attempt, whether or not that attempt
        // succeeds.
        BaseApplication.eventBus!!.post(AppDownloadEvent(app.name))
        if (ApplicationUtils.isPackageInstalled(app.url)) {
            val genericAppIntent = Intent(Intent.ACTION_VIEW)
            genericAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val dlDeepLinkApp = String.format(Locale.getDefault(), "%swebradios", app.scheme)
            genericAppIntent.data = Uri.parse(dlDeepLinkApp)
            try {
                BaseApplication.context?.startActivity(genericAppIntent)
                // Runs only when startActivity did not throw, so playback continues if the app
                // cannot be opened.
                NRJPlayer.getInstance().pause()
            } catch (e: ActivityNotFoundException) {
                // The retry action re-runs this method through AppClickListener.
                BaseApplication.eventBus!!.post(SnackBarEvent(R.string.application_not_found, R.string.action_retry, AppClickListener(app)))
            }
        } else {
            Tag.create()
                    .setLevel2(R.integer.NRJLevelMiscLinks)
                    .sendClick(BaseApplication.context?.getString(R.string.NRJClickActionGooglePlay))
            val browseIntent = Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=${app.url}"))
            browseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                BaseApplication.context?.startActivity(browseIntent)
            } catch (e: ActivityNotFoundException) {
                BaseApplication.eventBus!!.post(SnackBarEvent(R.string.application_not_found, R.string.action_retry, AppClickListener(app)))
            }
        }
    }

    fun getCardFromDeepLink(cardType: String): Card {
        return Card(cardType, "", "", "", "", false, "#333333")
    }

    fun redirectByDeepLink(deeplink: String): Card {
        // Any occurrence of play/ marks a play link, which selects the longer podcast prefix to
        // strip below.
        val isVideo = deeplink.contains("play/")
        if (!deeplink.startsWith(DEEPLINK)) {
            return Card("webview", deeplink, "", "", "", false, "#333333")
        }
        if (deeplink.contains(DEEPLINK_RADIO)) {
            // The remainder must parse as an integer, otherwise parseInt throws
            // NumberFormatException; if no web radio is found for it, the premium stream plays
            // instead when one exists.
            val id = deeplink.replace(DEEPLINK_RADIO, "")
            if (BaseApplication.webRadios[Integer.parseInt(id)] != null) {
                NRJPlayer.getInstance().play(BaseApplication.webRadios[Integer.parseInt(id)])
            } else {
                if (BaseApplication.premium != null) {
                    NRJPlayer.getInstance().play(BaseApplication.premium)
                }
            }
        } else if (deeplink.contains(DEEPLINK_PODCAST)) {
            val radioName = if (isVideo)
                deeplink.replace(DEEPLINK_PODCAST_PLAY, "")
            else
                deeplink.replace(DEEPLINK_PODCAST, "")
            val params = radioName.split("/")
            val categoryName = params[0]
            val themeId = params[1]
            val podcastId = params[2]
            var episodeId = ""
            if (params.size == 4) {
                episodeId = params[3]
            }
            val cardType = "podcasts_api/$categoryName/$themeId/apifd_$podcastId"
            return if (episodeId.isEmpty()) {
                getCardFromDeepLink(cardType)
            } else {
                getCardFromDeepLink("$cardType$PODCAST_EPISODE_ID$episodeId")
            }
        } else if (deeplink.contains(DEEPLINK_VIDEO_PLAY)) {
            val cardType = "one_video_" + deeplink.replace(DEEPLINK_VIDEO_PLAY, "")
            return getCardFromDeepLink(cardType)
        } else if (deeplink.contains(DEEPLINK_OPEN_DOWNLOAD_APP)) {
            val appId = deeplink.replace(DEEPLINK_OPEN_DOWNLOAD_APP, "")
            // App ids with no match in the loaded infos are ignored.
            BaseApplication.infos?.apps?.find { it.id == appId }?.let {
                openOrInstallApp(it)
            }
        }
        val card = getCardFromDeepLink(deeplink.replace(DEEPLINK, ""))
        BaseApplication.context?.let { card.title = card.generateIfEmptyTitle(it) }
        return card
    }
}
