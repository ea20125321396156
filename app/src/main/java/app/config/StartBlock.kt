/** The job LifecycleJobObserver launches on start and cancels on stop. */
package app.config

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** `completion` keeps the constructor shape of the compiled lambda the Java caller builds (always null). */
class StartBlock(
    private val observer: LifecycleJobObserver,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope): Unit = TODO("gap")
}
