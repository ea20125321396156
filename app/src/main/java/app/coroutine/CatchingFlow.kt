/*
 * Wraps an upstream flow so an error handler runs when collection ends. On failure it gets the
 * thrown cause; on normal completion it gets null.
 */
package app.coroutine

import app.action.ErrorHandler
import app.collector.ContextCollector
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.coroutineContext

class CatchingFlow(
    private val upstream: Flow<Any?>,
    private val handler: ErrorHandler,
) : Flow<Any?> {

    override suspend fun collect(collector: FlowCollector<Any?>) {
        try {
            upstream.collect(collector)
        } catch (cause: Throwable) {
            // 上游出错：先以该异常调用处理器，再原样抛出
            FlowUtils.invokeHandler(ThrowingCollector(cause), handler, cause)
            // Rethrowing keeps the upstream failure visible to the downstream collector after the
            // handler has run.
            throw cause
        }
        // 上游正常结束：经带当前上下文的收集器以 null 调用处理器，结束后释放
        val contextCollector = ContextCollector(collector, coroutineContext)
        // The finally block releases the context collector even if the handler throws.
        try {
            handler(contextCollector, null)
        } finally {
            contextCollector.release()
        }
    }
}
