/** Suspend body a settings click launches in the settings view model's scope: clears the video cache and says so. */
package preferences

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import tasks.MessageTask

class PreferencesTaskLambda(
    private val viewModel: PreferencesViewModel,
    private val task: MessageTask,
    completion: Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.clearCache()
        task("Video cache cleared")
    }
}
