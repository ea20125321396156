/** Suspend body launched in a ScopeOwner's scope: clears Coil's image caches, then runs the given callback. */
package app.work

import android.content.Context
import app.config.ScopeOwner
import coil.annotation.ExperimentalCoilApi
import coil.imageLoader
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BackgroundTask(
    private val owner: ScopeOwner,
    private val onDone: () -> Unit,
    private val context: Context,
    completion: Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {
    @OptIn(ExperimentalCoilApi::class)
    override suspend fun invoke(scope: CoroutineScope) {
        val loader = context.imageLoader
        // The memory cache is cleared on the calling thread. Only the disk cache, which touches
        // files, is cleared on IO.
        loader.memoryCache?.clear()
        withContext(Dispatchers.IO) { loader.diskCache?.clear() }
        // This runs only after both caches are cleared, back on the caller's dispatcher.
        onDone()
    }
}
