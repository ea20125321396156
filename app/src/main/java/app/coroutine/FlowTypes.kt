/** The flow types the decompiled flow classes name, as thin aliases over kotlinx. */
package app.coroutine

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingCommand

typealias FlowCollector = kotlinx.coroutines.flow.FlowCollector<Any?>

typealias UpstreamFlow = Flow<Any?>

typealias FlowSource = MutableStateFlow<Any?>

typealias UpdateKind = SharingCommand

/** A flow written as its collect body: collecting it runs [invoke]. */
interface FlowOperator : Flow<Any?> {
    suspend operator fun invoke(collector: FlowCollector)

    override suspend fun collect(collector: FlowCollector) = invoke(collector)
}
