/** Launched on every return to the foreground: restores and judges the pending share attempt. */
package app.sysavia

import android.os.SystemClock
import app.config.EventLogger
import app.localstate.LocalStateEntity
import com.belrovex.app.BelroVexApp
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * [recovering] is true on the first start of the process; [elapsed] and [wallMillis] are the clocks
 * read together at the return. `completion` keeps the compiled lambda's constructor shape (always null).
 */
class ForegroundRecoveryJob(
    private val app: BelroVexApp,
    private val value: Long,
    private val recovering: Boolean,
    private val elapsed: Long,
    private val wallMillis: Long,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {
    /** Without a pending attempt in the local row there is nothing to restore or judge. */
    override suspend fun invoke(scope: CoroutineScope) {
        val row = app.dependencies().database.read()
        // A null row or an empty pendingShareId means there is no pending attempt.
        if (row == null || row.pendingShareId.isEmpty()) return
        // The attempt is started only on a cold start, and always before it is judged.
        if (recovering) EventLogger.startAttemptIfNew(row)
        judgeReturn(row)
    }

    /**
     * Judges the pending attempt's return: on a cold start the attempt and its departure come back from the row and
     * the departure journal; with a departure the server judges the time away, else the attempt is cancelled.
     */
    private suspend fun judgeReturn(row: LocalStateEntity) {
        val deps = app.dependencies()
        val repo = deps.shareRepository
        val id = row.pendingShareId
        if (recovering) {
            repo.activeAttempt = id
            // The journal's departure is used only when its id matches this attempt; otherwise the
            // row's pendingShareLeft is used.
            repo.departureMs = repo.journalStore.read()?.takeIf { it.first == id }?.second ?: row.pendingShareLeft
        }
        // The in-memory departure counts only when it belongs to this attempt and is positive;
        // otherwise the row's value is used.
        val departure = if (repo.activeAttempt == id && repo.departureMs > 0) repo.departureMs else row.pendingShareLeft
        // Zero or less means no departure was recorded, so the attempt finishes as cancelled
        // without a server call.
        if (departure <= 0) return repo.finish(id, "cancelled")
        val outcome = try {
            // Read before the request, so the membership is stored with the send time, not the
            // response time.
            val sent = SystemClock.elapsedRealtime()
            // The time away is in elapsed-realtime milliseconds. Example: a return at 95000 with a
            // departure at 80000 sends 15000.
            val result = deps.apiClient.updateShareAttempt(id, elapsed - departure, row.deviceId)
            deps.userRepository.storeMembership(result.membership, sent)
            // Written for both outcomes: true when the attempt is not accepted, false when it is.
            deps.database.setShareRejected(!result.accepted)
            if (result.accepted) deps.database.countWatchShare()
            deps.database.read()?.let {
                EventLogger.logAttemptSummary("wechat.return", it, deps.config.watchPolicy.value,
                    "awayMs" to elapsed - departure, "accepted" to result.accepted, "returnWallMs" to wallMillis)
            }
            if (result.accepted) "accepted" else "rejected"
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            EventLogger.logError("wechat.return_failed", e, "attempt" to id)
            "error"
        }
        repo.finish(id, outcome)
    }
}
