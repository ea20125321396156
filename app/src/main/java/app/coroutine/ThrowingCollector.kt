/** Collector a completion handler gets after an upstream failure: any emission rethrows it. */
package app.coroutine

import kotlinx.coroutines.flow.FlowCollector

class ThrowingCollector(private val cause: Throwable) : FlowCollector<Any?> {
    /**
     * Every emit throws the same cause instance, not a copy or a wrapper.
     */
    override suspend fun emit(value: Any?) {
        throw cause
    }
}
