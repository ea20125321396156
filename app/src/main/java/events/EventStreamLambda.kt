/** The callbackFlow producer of the config stream: sends each announced revision. */
package events

import kotlinx.coroutines.channels.ProducerScope
import streams.StreamFactory
import kotlin.coroutines.Continuation

/** `completion` keeps the constructor shape of the compiled lambda the Java caller builds (always null). */
class EventStreamLambda(
    private val factory: StreamFactory,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?,
) : suspend (ProducerScope<String>) -> Unit {
    override suspend fun invoke(scope: ProducerScope<String>): Unit = TODO("gap")
}
