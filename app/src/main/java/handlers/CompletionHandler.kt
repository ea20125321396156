/** The config stream's completion handler: settles the config signal when the stream ends. */
package handlers

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.Continuation

/**
 * Used as CatchingFlow's handler. `completion` and [kind] (1) keep the constructor shape of the
 * compiled lambda the Java caller builds.
 */
class CompletionHandler(
    private val signal: CompletableDeferred<String>,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?,
    private val kind: Int,
) : suspend (FlowCollector<Any?>, Throwable?) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>, cause: Throwable?): Unit = TODO("gap")
}
