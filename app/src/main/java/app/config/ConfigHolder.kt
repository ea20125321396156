package app.config

import app.api.VideoApiClient
import com.belrovex.app.data.model.Announcement
import com.belrovex.app.data.model.PlayerAd
import com.belrovex.app.data.model.Promotion
import com.belrovex.app.data.model.ShareTemplate
import com.belrovex.app.data.model.WatchPolicy
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject
import kotlin.coroutines.cancellation.CancellationException

/** Remote config: fetched per revision from the server and published to the app. */
class ConfigHolder(private val apiClient: VideoApiClient) {
    val watchPolicy = MutableStateFlow(WatchPolicy())
    val playerAd = MutableStateFlow(PlayerAd())
    val promotions = MutableStateFlow<List<Promotion>>(emptyList())
    val announcements = MutableStateFlow<List<Announcement>>(emptyList())
    val shareTemplates = MutableStateFlow<List<ShareTemplate>>(emptyList())

    private val mutex = Mutex()
    /**
     * revision is the last one asked for, and loaded is the last one published.
     */
    private var revision: String? = null
    private var loaded: String? = null

    /** Loads the config of [revision] (null: the last one asked for) unless it is already published. */
    suspend fun update(revision: String?): Any? {
        // A null revision keeps the previous one, so update(null) reloads the last requested
        // revision.
        if (revision != null) this.revision = revision
        return fetch(false).getOrThrow()
    }

    /** JVM name kept plain for ResultContinuation, which re-enters it from Java. */
    @JvmName("fetch")
    suspend fun fetch(force: Boolean): Result<Any?> = mutex.withLock {
        // Read under the lock while update writes it outside the lock, so a waiting fetch may load
        // a newer revision than its caller set.
        val target = revision
        try {
            if (force || target != loaded) {
                // A null target is sent as an empty string.
                publish(JSONObject(apiClient.loadConfig(target.orEmpty())))
                // If the load or the JSON parse throws, loaded stays unchanged and the next call
                // retries. A failure in a single part does not stop this.
                loaded = target
            }
            // The target is returned even when nothing was fetched.
            Result.success(target)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so it propagates instead of becoming a failed Result.
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Forces a reload even when the revision is already loaded, and throws on failure.
     */
    suspend fun refresh(): Any? = fetch(true).getOrThrow()

    /** Each part is parsed on its own: a part that fails its parser keeps the last good value. */
    private fun publish(bundle: JSONObject) {
        part(bundle, "watchPolicy") { watchPolicy.value = apiClient.parseWatchPolicy(it) }
        part(bundle, "playerAd") { playerAd.value = apiClient.playerAd(it) }
        part(bundle, "promotions") { promotions.value = apiClient.parsePromotions(it) }
        part(bundle, "announcements") { announcements.value = apiClient.parseAnnouncements(it) }
        part(bundle, "shareTemplates") { shareTemplates.value = apiClient.parseShareTemplates(it) }
    }

    private inline fun part(bundle: JSONObject, key: String, apply: (String) -> Unit) {
        try {
            // JSONObject.get throws for a missing key, so an absent part is logged and keeps its
            // old value.
            apply(bundle.get(key).toString())
        } catch (e: Exception) {
            EventLogger.logError("config.part_failed", e, "part" to key)
        }
    }

    companion object {
        /** Boxes a raw `Result` value as `kotlin.Result` (`Result.box-impl`, which Java cannot call). */
        @JvmStatic
        fun boxResult(raw: Any?): Any = Result.success(raw)
    }
}
