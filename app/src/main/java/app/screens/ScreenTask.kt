/** Suspend body a screen click launches in the screen view model's scope: hands the device id to the action. */
package app.screens

import app.actions.ContextAction
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

class ScreenTask(
    private val viewModel: ScreenViewModel,
    private val action: ContextAction,
    completion: Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The device id is read by a suspending call before the action runs.
     */
    override suspend fun invoke(scope: CoroutineScope) = action(viewModel.deviceId())
}
