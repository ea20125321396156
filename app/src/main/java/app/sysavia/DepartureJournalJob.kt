/** Launched on every background: records the share departure for the active attempt. */
package app.sysavia

import app.config.EventLogger
import com.belrovex.app.BelroVexApp
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** `completion` keeps the constructor shape of the compiled lambda the Java caller builds (always null). */
class DepartureJournalJob(
    private val app: BelroVexApp,
    private val elapsed: Long,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {
    /** Stamps [elapsed] as the active attempt's departure in the local row, once, and logs the attempt's summary. */
    override suspend fun invoke(scope: CoroutineScope) {
        val deps = app.dependencies()
        val attempt = deps.shareRepository.activeAttempt
        // An empty id means no active attempt. A false from markDeparture stops the job, so the
        // summary is logged only when this call stamped the departure.
        if (attempt.isEmpty() || !deps.database.markDeparture(attempt, elapsed)) return
        // A missing row ends the job without logging.
        val row = deps.database.read() ?: return
        EventLogger.logAttemptSummary("wechat.departure", row, deps.config.watchPolicy.value)
    }
}
