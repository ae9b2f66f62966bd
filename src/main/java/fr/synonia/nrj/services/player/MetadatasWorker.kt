/*
 * Keeps radio playlists and current-track metadata up to date for a set of subscribed radio ids,
 * using one-time WorkManager runs. The companion object holds state shared by callers, every
 * worker run and the coroutines it launches: subscriptions (radio id to a full-playlist flag),
 * slots (radio id to slot) and the playlists cache. Callers register ids through the subscribe
 * methods, each of which then enqueues a run. doWork requests a full playlist for each flagged id
 * and sends one comma-joined metadata request for the rest. Results update the cache and are
 * posted on the application event bus.
 */
package fr.synonia.nrj.services.player

import android.content.Context
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkRequest
import androidx.work.Worker
import androidx.work.WorkerParameters
import fr.synonia.nrj.BaseApplication
import fr.synonia.nrj.R
import fr.synonia.nrj.models.Playlist
import fr.synonia.nrj.models.callbacks.CustomRetrofitCallBack
import fr.synonia.nrj.models.events.AutoMetadataEvent
import fr.synonia.nrj.models.events.PlaylistChangedEvent
import fr.synonia.nrj.player.NRJPlayer
import fr.synonia.nrj.rest.MTSAPI
import fr.synonia.nrj.rest.ServiceBuilder
import fr.synonia.nrj.rest.getApiResult
import fr.synonia.nrj.rest.responseAPiWithCallback
import fr.synonia.nrj.utils.RSLog
import fr.synonia.nrj.utils.StringUtils
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MetadatasWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    /**
     * Key made of a radio id and an optional slot; equality and hash use both fields, so two
     * instances with the same id and slot are equal.
     */
    private class UniqueWebRadio {
        var radioId: Int? = null
        var slot: Int? = null

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as UniqueWebRadio

            if (radioId != other.radioId) return false
            if (slot != other.slot) return false

            return true
        }

        override fun hashCode(): Int {
            // Null fields count as 0, so id 5 with slot 2 hashes to 31*5+2 = 157, and id 5 with no
            // slot to 155.
            var result = radioId ?: 0
            result = 31 * result + (slot ?: 0)
            return result
        }

        override fun toString(): String {
            return "id $radioId slot $slot"
        }

        companion object {
            /**
             * Used for slotted radios taken from the slots map.
             */
            fun newInstance(id: Int?, slot: Int?): UniqueWebRadio {
                val uniqueWebRadio = UniqueWebRadio()
                uniqueWebRadio.radioId = id
                uniqueWebRadio.slot = slot

                return uniqueWebRadio
            }

            /**
             * Leaves slot null; refreshPlaylist still looks up a stored slot by id.
             */
            fun newInstance(id: Int?): UniqueWebRadio {
                val uniqueWebRadio = UniqueWebRadio()
                uniqueWebRadio.radioId = id

                return uniqueWebRadio
            }
        }
    }

    /**
     * Returns failure only when there are no subscriptions at all. Ids flagged true get their own
     * playlist request right away; ids flagged false are collected for one batched metadata call.
     * Success is returned as soon as the requests are started, since their results arrive later
     * through callbacks and coroutines.
     */
    override fun doWork(): Result {
        if (subscriptions != null && subscriptions!!.size == 0) {
            return Result.failure()
        }
        var radioIdsChain = ArrayList<String>()
        val premium = BaseApplication.premium
        if (subscriptions != null) {
            val enumeration = subscriptions!!.keys()
            for (id in enumeration) {
                RSLog.i("Next", "subscribed to $id")
                // When the id is the premium radio and its geoId is not -1, the geo id stands in
                // for it: with premium radio 12 and geoId 340, a subscription to 12 refreshes or
                // batches 340.
                if (premium != null && premium.radioId == id && premium.geoId != -1) {
                    RSLog.i("Next", "subscribed to $id after if ")
                    if (subscriptions!![id] == true) {
                        RSLog.i("Next", "subscribed to $id after 2nd if ")
                        refreshPlaylist(UniqueWebRadio.newInstance(premium.geoId))
                    } else {
                        radioIdsChain.add(premium.geoId.toString())
                    }
                } else {
                    RSLog.i("Next", "subscribed to $id after else")
                    if (subscriptions!![id] == true) {
                        RSLog.i("Next", "subscribed to $id after else if")
                        refreshPlaylist(UniqueWebRadio.newInstance(id))

                        RSLog.i("Next", "subscribed to $id 1")
                        val eventBus = BaseApplication.eventBus
                        // Posted as soon as the refresh is launched, without waiting for its
                        // result.
                        eventBus?.post(AutoMetadataEvent())
                        RSLog.i("Next", "subscribed to $id 2")
                    } else {
                        RSLog.i("Next", "subscribed to $id 3")
                        radioIdsChain.add(id.toString())
                    }
                }
            }
        }
        val context = BaseApplication.context
        if (context != null) {
            // For example, [3, 7] becomes "3,7".
            val radioIdStr = StringUtils.join(radioIdsChain, ",")
            val mtsApi = ServiceBuilder.create(MTSAPI::class.java).build(context.getString(R.string.mts_base_url))
            var versionCode: Int? = context.resources.getInteger(R.integer.ws_version_number)
            // A version below 2 is passed as null; 2 or more is passed as it is.
            versionCode = if (versionCode!! >= 2) {
                BaseApplication.context?.resources?.getInteger(R.integer.ws_version_number)
            } else null
            RSLog.d("HTTP 200", "HTTP 200 getCurrentMetadataForRadios $radioIdStr")
            // The batch call also needs needToCallGetCurrent, which subscribeFavoriteSuggestion
            // sets and unsubscribeSuggestionFavorite clears.
            if (radioIdStr.isNotEmpty() && needToCallGetCurrent) {
                val call = mtsApi.getCurrentMetadataForRadios(context.getString(R.string.url_path_lang), versionCode, radioIdStr)
                responseAPiWithCallback(call, object : CustomRetrofitCallBack<Playlist> {
                    // A returned entry replaces the cached playlist's contents only for a
                    // subscribed id with no stored slot, and only when its timestamp differs from
                    // updateTM. An unchanged timestamp leaves the cache alone, so isChanged
                    // records whether any cached playlist actually changed.
                    override fun onResponse(responsePlaylist: Playlist?) {
                        var isChanged = false
                        if (responsePlaylist != null) {
                            for (pm in responsePlaylist.metadatas) {
                                if (subscriptions != null) {
                                    if (subscriptions!!.containsKey(pm.playlistId) && !slots.containsKey(pm.playlistId)) {
                                        val originalPlaylist = getPlaylistForRadioId(pm.playlistId)
                                        if (originalPlaylist != null && originalPlaylist.updateTM != pm.ts) {
                                            isChanged = true
                                            originalPlaylist.updateTM = pm.ts
                                            originalPlaylist.metadatas.clear()
                                            originalPlaylist.metadatas.add(pm)
                                            RSLog.d("playlists", "playlists put " + pm.playlistId)
                                            playlists[pm.playlistId] = originalPlaylist
                                        }
                                        // Ids flagged for full playlists are also refreshed
                                        // individually after their metadata is applied.
                                        if (subscriptions!![pm.playlistId] == true) {
                                            refreshPlaylist(UniqueWebRadio.newInstance(pm.playlistId))
                                        }
                                    }
                                }
                            }
                            // Slotted ids are skipped above; here they get a slot-aware refresh
                            // when flagged true.
                            for (slotEntry in slots) {
                                val uniqueWebRadio = UniqueWebRadio.newInstance(slotEntry.key, slotEntry.value)
                                if (subscriptions != null && subscriptions.containsKey(uniqueWebRadio.radioId) && subscriptions!![uniqueWebRadio.radioId] == true) {
                                    refreshPlaylist(uniqueWebRadio)
                                }
                            }
                            if (isChanged) {
                                val eventBus = BaseApplication.eventBus
                                // The event carries the whole response, not the individual cached
                                // playlists.
                                eventBus?.post(PlaylistChangedEvent(responsePlaylist))
                            }
                        } else {
                            // With no response body, every subscribed id is refreshed
                            // individually, whatever its flag.
                            RSLog.d("responsePlaylist", "responsePlaylist null")
                            if (subscriptions != null) {
                                for (subscription in subscriptions) {
                                    val uniqueWebRadio = UniqueWebRadio.newInstance(subscription.key)
                                    refreshPlaylist(uniqueWebRadio)
                                }
                            }
                        }
                        if (finished) {

                        }
                        val eventBus = BaseApplication.eventBus
                        // Posted after every response, whether or not it had a body.
                        eventBus?.post(AutoMetadataEvent())
                    }

                    // After finish() this returns without doing anything; otherwise it falls back
                    // to refreshing every subscription individually, as for a null response.
                    override fun onFail(error: Any, msg: String) {
                        if (finished) {
                            return
                        }
                        RSLog.d("responsePlaylist", "getCurrentMetadataForRadios failed $msg")
                        for (subscription in subscriptions) {
                            refreshPlaylist(UniqueWebRadio.newInstance(subscription.key))
                        }
                        BaseApplication.eventBus?.post(AutoMetadataEvent())

                    }
                })
            }
        }
        return Result.success()

    }

    companion object {
        const val ACTION_START_RETRIEVING_PLAYLIST = "fr.synonia.nrj.services.action.retrieving_playlist_action_start"
        /**
         * Cleared by each subscribe call and set by finish(); read by the failure callback.
         */
        private var finished = false
        private var needToCallGetCurrent = false
        /**
         * Cache keyed by playlist id, which is the geo id for the premium radio; a concurrent map
         * because worker threads, IO coroutines and callers all touch it.
         */
        val playlists = ConcurrentHashMap<Int, Playlist>()
        @JvmStatic
        @Synchronized
        fun subscribe(context: Context, map: HashMap<Int, Boolean>) {
            finished = false
            for (subscription in map) {
                subscribeTo(context, subscription.key, null, subscription.value)
            }
            val workRequest: WorkRequest = OneTimeWorkRequest.Builder(MetadatasWorker::class.java).build()
            WorkManager.getInstance(context).enqueue(workRequest)
        }

        @JvmStatic
        fun subscribeFavoriteSuggestion(context: Context, map: HashMap<Int, Boolean>) {
            finished = false
            needToCallGetCurrent = true
            for (subscription in map) {
                subscribeTo(context, subscription.key, null, subscription.value)
            }
            val workRequest: WorkRequest = OneTimeWorkRequest.Builder(MetadatasWorker::class.java).build()
            WorkManager.getInstance(context).enqueue(workRequest)
        }

        /**
         * Stores the slot when one is given, then keys the subscription by the cached playlist's
         * id, which can be the premium geo id. A true flag is never overwritten, so an id that one
         * caller wants in full stays full when another subscribes it with false.
         */
        private fun subscribeTo(context: Context, id: Int, slot: Int?, onlyPlaylist: Boolean) {
            RSLog.d("Next", "subscribe to $id slot $slot")
            if (slot != null) {
                slots[id] = slot
            }
            val originalPlaylist = getPlaylistForRadioId(id)
            if (subscriptions != null && originalPlaylist != null) {
                if (subscriptions!!.containsKey(originalPlaylist.id) && subscriptions!!.containsKey(originalPlaylist.id)) {
                    if (subscriptions!![originalPlaylist.id] != true) {
                        subscriptions!![originalPlaylist.id] = onlyPlaylist
                    }
                } else {
                    subscriptions!![originalPlaylist.id] = onlyPlaylist
                }
                // If the cache already holds metadata, it is posted at once so the caller has data
                // before the worker runs.
                if (originalPlaylist.metadatas.size > 0) {
                    val eventBus = BaseApplication.eventBus
                    eventBus?.post(PlaylistChangedEvent(originalPlaylist))
                }
            }
        }

        /**
         * A null map is ignored.
         */
        fun unsubscribe(map: HashMap<Int, Boolean>?) {
            if (map == null) { return }
            for (subscription in map) {
                unsubscribe(subscription.key, null)
            }
        }

        @JvmStatic
        fun unsubscribeSuggestionFavorite(map: HashMap<Int, Boolean>) {
            // Later runs stop sending the batched metadata request.
            needToCallGetCurrent = false
            for (subscription in map) {
                unsubscribe(subscription.key, null)
            }
        }

        private var currentSg: String = ""
        @JvmStatic
        fun updateMetaData(sg: String) {
            currentSg = sg

            BaseApplication.context?.let {
                val workRequest: WorkRequest = OneTimeWorkRequest.Builder(MetadatasWorker::class.java).build()
                WorkManager.getInstance(it).enqueue(workRequest)
            }
        }

        @JvmStatic
        fun finish() {
            // Only makes a later failure callback return early.
            finished = true
        }

        /**
         * true asks for the full playlist through getPlaylist; false covers only current metadata
         * through the batch. Unsubscribing keeps the entry and sets it to false.
         */
        val subscriptions = ConcurrentHashMap<Int, Boolean>()
        val slots = ConcurrentHashMap<Int, Int>()

        /**
         * Does nothing when the context or base URL is missing. The request runs on the IO
         * dispatcher in a GlobalScope coroutine, so the caller is not blocked. A non-null result
         * is cached under the radio id and a PlaylistChangedEvent is posted on the main thread; a
         * null result changes nothing.
         */
        private fun refreshPlaylist(uniqueWebRadio: UniqueWebRadio) {
            BaseApplication.context?.getString(R.string.mts_base_url)?.let { url ->
                val mtsApi: MTSAPI = ServiceBuilder.create(MTSAPI::class.java).build(url)
                // Same rule as in doWork: versions below 2 become null.
                val versionCode = BaseApplication.context?.resources?.getInteger(R.integer.ws_version_number)?.run {
                    if (this < 2) null else this
                }

                var slot: Int? = null
                val radioId = uniqueWebRadio.radioId
                radioId?.let {
                    if (slots.containsKey(it)) {
                        // The request asks for the stored slot plus one, so stored slot 2 requests
                        // 3; with no stored slot it sends null.
                        slot = slots[it]?.plus(1)
                    }

                    uniqueWebRadio.radioId?.let { radioId ->
                        GlobalScope.launch {
                            var r: Playlist? = null
                            withContext(Dispatchers.IO) {
                                val call = mtsApi.getPlaylist(BaseApplication.context?.getString(R.string.url_path_lang), versionCode, radioId, slot)
                                r = getApiResult(call) as Playlist?
                            }
                            r?.let { response ->
                                val idRad = if (NRJPlayer.getInstance() != null && NRJPlayer.getInstance().currentMetaData != null) {
                                    NRJPlayer.getInstance().currentMetaData.sg
                                } else {
                                    null
                                }
                                playlists?.set(radioId, response)
                                withContext(Dispatchers.Main) {
                                    val eventBus = BaseApplication.eventBus
                                    eventBus?.post(PlaylistChangedEvent(response))
                                }
                            }
                        }
                    }
                }
            }
            RSLog.i("Next", "subscribed to ${uniqueWebRadio.radioId}  7")
        }

        @JvmStatic
        @Synchronized
        fun getPlaylistForRadioId(radioId: Int): Playlist? {
            return getPlaylistForRadioId(radioId, null)
        }

        @JvmStatic
        @Synchronized
        fun getPlaylistForRadioId(radioId: Int, slot: Int?): Playlist? {
            var finalIdVal = radioId

            val premium = BaseApplication.premium
            if (premium != null && premium.radioId == radioId && premium.geoId != -1) {
                finalIdVal = premium.geoId
            }

            var resultPlaylist = playlists.get(finalIdVal)
            if (resultPlaylist == null) {
                resultPlaylist = Playlist.newInstance(finalIdVal)
                RSLog.d("playlists", "playlists put $finalIdVal")
                playlists.set(finalIdVal, resultPlaylist)
            }
            return resultPlaylist
        }

        @JvmStatic
        @Synchronized
        fun subscribe(context: Context, radioId: Int, slot: Int?, wantsNextTracks: Boolean) {
            finished = false
            subscribeTo(context, radioId, slot, wantsNextTracks)

            val workRequest: WorkRequest = OneTimeWorkRequest.Builder(MetadatasWorker::class.java).build()
            WorkManager.getInstance(context).enqueue(workRequest)
        }

        @JvmStatic
        fun unsubscribe(radioId: Int, slot: Int?) {
            if (subscriptions == null) {
                return
            }
            RSLog.d("Next", " HTTP 200 unsubscribe to $radioId")
            val idToRemove = getPlaylistForRadioId(radioId)?.id ?: radioId
            if (subscriptions.containsKey(idToRemove)) {
                subscriptions[idToRemove] = false
            } else if (playlists != null) {
                RSLog.d("playlists", " HTTP 200 playlists remove $idToRemove")
                playlists.remove(idToRemove)
            }

            // When a slot is given and one is stored, both the slot and the cached playlist are
            // removed.
            if (slot != null && slots.containsKey(radioId)) {
                slots.remove(radioId)
                playlists?.remove(idToRemove)
            }
        }
    }
}
