/** Collector a completion handler emits into after a normal end; refuses emissions once released. */
package app.collector

import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.CoroutineContext

class ContextCollector(
    private val collector: FlowCollector<Any?>,
    private val collectContext: CoroutineContext,
) : FlowCollector<Any?> {
    private var released = false

    override suspend fun emit(value: Any?) {
        check(!released) { "Flow completion handler emitted after it returned" }
        // Job identity is compared, so an emit from a child coroutine or a withContext block,
        // which gets its own Job, fails even on the same thread.
        check(currentCoroutineContext()[Job] === collectContext[Job]) {
            "Flow invariant is violated: the completion handler emitted from another coroutine"
        }
        collector.emit(value)
    }

    /** Called once the handler has returned. */
    fun release() {
        released = true
    }
}
