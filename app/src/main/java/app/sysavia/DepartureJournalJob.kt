/** Launched on every background: records the share departure for the active attempt. */
package app.sysavia

import com.belrovex.app.BelroVexApp
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** `completion` keeps the constructor shape of the compiled lambda the Java caller builds (always null). */
class DepartureJournalJob(
    private val app: BelroVexApp,
    private val elapsed: Long,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope): Unit = TODO("gap")
}
