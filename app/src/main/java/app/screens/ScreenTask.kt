/** Suspend body a screen click launches in the screen view model's scope. */
package app.screens

import app.actions.ContextAction
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

class ScreenTask(
    private val viewModel: ScreenViewModel,
    private val action: ContextAction,
    completion: Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope): Unit = TODO("gap")
}
