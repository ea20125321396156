/** The config stream's completion handler: settles the config signal when the stream ends. */
package handlers

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.Continuation
import kotlin.coroutines.cancellation.CancellationException

/**
 * Used as CatchingFlow's handler. `completion` and `kind` (1) keep the constructor shape of the
 * compiled lambda the Java caller builds.
 */
class CompletionHandler(
    private val signal: CompletableDeferred<String>,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) : suspend (FlowCollector<Any?>, Throwable?) -> Unit {
    /** A signal no revision completed is failed, so nothing waits on it after the stream is gone. */
    override suspend fun invoke(collector: FlowCollector<Any?>, cause: Throwable?) {
        signal.completeExceptionally(cause ?: CancellationException("config stream ended"))
    }
}
