/** The foreground config job: follows the config stream and refreshes the config for each new revision. */
package app.config

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * Launched by [SessionLifecycleObserver.onStart]; [wasStarted] is false only on the first start.
 * `completion` keeps the constructor shape of the compiled lambda the Java caller builds (always null).
 */
class ObserveConfigLambda(
    private val observer: SessionLifecycleObserver,
    private val wasStarted: Boolean,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope): Unit = TODO("gap")
}
