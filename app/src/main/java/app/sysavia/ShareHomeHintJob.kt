/** Launched when Home/recents was hinted before any departure: resolves the hinted attempt. */
package app.sysavia

import app.config.EventLogger
import com.belrovex.app.BelroVexApp
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** `completion` keeps the constructor shape of the compiled lambda the Java caller builds (always null). */
class ShareHomeHintJob(
    private val app: BelroVexApp,
    private val attemptId: String,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {
    /** The user left for Home before sharing: the attempt is cancelled and its pending share forgotten. */
    override suspend fun invoke(scope: CoroutineScope) {
        val deps = app.dependencies()
        // The summary is logged only when the stored pending share is this attempt. With a null
        // row or another attempt's share, the log is skipped, but the attempt is still finished as
        // cancelled.
        deps.database.read()?.takeIf { it.pendingShareId == attemptId }
            ?.let { EventLogger.logAttemptSummary("wechat.home_hint", it, deps.config.watchPolicy.value) }
        deps.shareRepository.finish(attemptId, "cancelled")
    }
}
