/** The job LifecycleJobObserver launches on start and cancels on stop. */
package app.config

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

/** `completion` keeps the constructor shape of the compiled lambda the Java caller builds (always null). */
class StartBlock(
    private val observer: LifecycleJobObserver,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The start action, the observer's request (RequestFunction: a search with no session, sort or
     * query) on its dispatcher, then the stop action. A failed request only ends the job.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) {
        // startAction runs outside the try, so if it throws, stopAction is not run.
        observer.startAction.invoke()
        try {
            // The reporter is called with three empty strings: no session, sort or query.
            withContext(observer.dispatcher) { (observer.reporter as Any as suspend (String, String, String) -> Any?)("", "", "") }
        } catch (e: Exception) {
            // Cancellation is rethrown so the job still stops. Any other failure is swallowed.
            if (e is CancellationException) throw e
        } finally {
            // Runs after success, failure or cancellation of the request.
            observer.stopAction.invoke()
        }
    }
}
