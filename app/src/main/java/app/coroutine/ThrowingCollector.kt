/** Collector a completion handler gets after an upstream failure: any emission rethrows it. */
package app.coroutine

class ThrowingCollector(private val cause: Throwable) : FlowCollector {
    override suspend fun emit(value: Any?) {
        throw cause
    }
}
