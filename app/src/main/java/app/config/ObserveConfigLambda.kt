/** The foreground config job: follows the config stream and refreshes the config for each new revision. */
package app.config

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation
import kotlin.coroutines.cancellation.CancellationException
import kotlin.jvm.internal.Ref

/**
 * Launched by [SessionLifecycleObserver.onStart]; [wasStarted] is false only on the first start.
 * `completion` keeps the constructor shape of the compiled lambda the Java caller builds (always null).
 */
class ObserveConfigLambda(
    private val observer: SessionLifecycleObserver,
    private val wasStarted: Boolean,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Refreshes run one at a time from a conflated channel; the stream is reopened after it ends or
     * fails, waiting [delayMillis] (doubled up to 30 s, reset by ConfigCollector once it has held 10 s).
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) {
        // The conflated channel holds only the newest unsent request, so a slow refresh skips
        // intermediate revisions and only the latest runs next.
        val channel = Channel<RefreshRequest>(Channel.CONFLATED)
        val lastRevision = Ref.ObjectRef<String?>()
        val received = Ref.BooleanRef()
        val since = Ref.LongRef()
        // The refs outlive each reconnect, so every ConfigCollector shares one set of values.
        // pending starts true on every start but the first.
        val pending = Ref.BooleanRef().apply { element = wasStarted }
        val forced = Ref.BooleanRef()
        val delayMillis = Ref.LongRef().apply { element = 1000L }
        // The consumer is a child of scope, so it stops when the observer job is cancelled.
        scope.launch {
            for (request in channel) {
                EventLogger.logEvent("config.refresh", "revision" to request.revision, "force" to request.force)
                try {
                    (observer.sseRefresh as suspend (String) -> Any?)(request.revision)
                    // The revision is recorded only after a successful refresh. A failed one keeps
                    // the old value.
                    observer.revision = request.revision
                } catch (e: CancellationException) {
                    // Cancellation is rethrown so onStop ends the job instead of having it logged
                    // as a failure.
                    throw e
                } catch (e: Exception) {
                    EventLogger.logError("config.refresh_failed", e, "revision" to request.revision)
                }
            }
        }
        while (scope.isActive) {
            // initial is true again for each new connection.
            val initial = Ref.BooleanRef().apply { element = true }
            try {
                (observer.foregroundAction.invoke() as Flow<Any?>).collect(
                    ConfigCollector(initial, lastRevision, received, since, observer, pending, forced, channel, delayMillis)
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                EventLogger.logError("config.sse_failed", e)
            }
            // The wait follows every stream end, normal or failed. Successive waits are 1000,
            // 2000, 4000, 8000, 16000, then 30000 ms.
            delay(delayMillis.element)
            delayMillis.element = (delayMillis.element * 2).coerceAtMost(30_000L)
        }
    }
}
