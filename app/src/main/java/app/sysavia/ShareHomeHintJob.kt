/** Launched when Home/recents was hinted before any departure: resolves the hinted attempt. */
package app.sysavia

import com.belrovex.app.BelroVexApp
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** `completion` keeps the constructor shape of the compiled lambda the Java caller builds (always null). */
class ShareHomeHintJob(
    private val app: BelroVexApp,
    private val attemptId: String,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope): Unit = TODO("gap")
}
