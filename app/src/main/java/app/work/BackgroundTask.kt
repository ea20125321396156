/** Suspend body launched in a ScopeOwner's scope, then running the given callback. */
package app.work

import android.content.Context
import app.config.ScopeOwner
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

class BackgroundTask(
    private val owner: ScopeOwner,
    private val onDone: () -> Unit,
    private val context: Context,
    completion: Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope): Unit = TODO("gap")
}
