/** Suspend body a settings click launches in the settings view model's scope. */
package preferences

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import tasks.MessageTask

class PreferencesTaskLambda(
    private val viewModel: PreferencesViewModel,
    private val task: MessageTask,
    completion: Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope): Unit = TODO("gap")
}
