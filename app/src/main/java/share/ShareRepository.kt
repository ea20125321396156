package share

import android.os.SystemClock
import app.config.AppDependencies
import app.config.EventLogger
import app.config.RowFlagContinuation
import app.coroutine.DepartureWaitTask
import app.localstate.LocalStateEntity
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.transformLatest
import storage.DepartureJournal

/** The share attempt in progress and its departure, as the lifecycle callbacks see them. */
class ShareRepository(private val container: AppDependencies) {
    /** "" when no attempt is active. */
    @JvmField var activeAttempt = ""
    /** Elapsed realtime of the departure; 0 or less when none is recorded. */
    @JvmField var departureMs = 0L
    @JvmField var hintedAttempt = ""
    @JvmField val journalStore = DepartureJournal(container.context)
    /** True while no activity is resumed (fed by VisibilityCallback). */
    @JvmField val pickerPaused = MutableStateFlow(false)

    /** Starts attempt [id]: registers it with the server, opens its flow log, records it as pending and opens the handoff. */
    suspend fun startAttempt(id: String, scope: String, video: String, link: String) {
        val deviceId = container.userRepository.deviceId()
        container.apiClient.createShareAttempt(id, deviceId, scope)
        EventLogger.beginAttempt(id, deviceId, scope)
        container.database.setPendingShare(id, scope, video, link, SystemClock.elapsedRealtime(), System.currentTimeMillis())
        container.context.tracker.beginHandoff(id)
        activeAttempt = id
        departureMs = 0
    }

    /** True once attempt [id] has left the app (or another attempt replaced it); false after ten seconds shown without the picker. */
    @Suppress("UNCHECKED_CAST")
    @OptIn(ExperimentalCoroutinesApi::class)
    suspend fun awaitDeparture(id: String): Boolean =
        combine(container.database.observe(), pickerPaused,
            RowFlagContinuation(3, null) as suspend (LocalStateEntity?, Boolean) -> Any?)
            .transformLatest(DepartureWaitTask(id, 2)).first() as Boolean

    /** Ends attempt [id] with [outcome]: forgets it here and, while still pending, in the local row. */
    suspend fun finish(id: String, outcome: String) {
        if (activeAttempt == id) {
            activeAttempt = ""
            departureMs = 0
        }
        if (container.database.read()?.pendingShareId == id) container.database.clearPendingShare()
        EventLogger.finishAttempt(id, outcome)
    }
}
