/** Launched on every return to the foreground: restores and judges the pending share attempt. */
package app.sysavia

import com.belrovex.app.BelroVexApp
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * [recovering] is true on the first start of the process; [elapsed] and [wallMillis] are the clocks
 * read together at the return. `completion` keeps the compiled lambda's constructor shape (always null).
 */
class ForegroundRecoveryJob(
    private val app: BelroVexApp,
    private val value: Long,
    private val recovering: Boolean,
    private val elapsed: Long,
    private val wallMillis: Long,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope): Unit = TODO("gap")
}
