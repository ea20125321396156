/*
 * Acts as a flow transform step whose behaviour depends on caseIndex. Case 0 calls a one-argument
 * suspend function, case 1 a two-argument one. Any other index treats source as an attempt id and
 * checks a state entity for a departure.
 */
package app.coroutine

import app.config.EventLogger
import app.localstate.LocalStateEntity
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

class DepartureWaitTask(
    private val source: Any?,
    private val caseIndex: Int,
) : suspend (FlowCollector<Any?>, Any?) -> Unit {

    constructor(transform: suspend (Any?) -> Any?) : this(transform, 0)

    override suspend fun invoke(collector: FlowCollector<Any?>, value: Any?) {
        when (caseIndex) {
            0 -> {
                val block = source as suspend (Any?) -> Any?
                val r = block(value)
                collector.emit(r)
            }

            1 -> {
                val block = source as suspend (Any?, Any?) -> Any?
                val args = value as Array<Any?>
                // Value must be an array with at least two elements; only the first two are passed
                // on.
                val r = block(args[0], args[1])
                collector.emit(r)
            }

            else -> {
                val pair = value as Pair<*, *>
                val entity = pair.first as LocalStateEntity?
                val paused = pair.second as Boolean
                val attemptId = source as String?
                EventLogger.logEvent(
                    "wechat.departure_wait",
                    Pair("pickerPaused", paused),
                    Pair("sameAttempt", entity?.pendingShareId == attemptId),
                    Pair("departureMs", entity?.pendingShareLeft),
                )
                // For example, the same id with pendingShareLeft 0 falls through to the next
                // branch.
                if (entity != null && (entity.pendingShareId != attemptId || entity.pendingShareLeft > 0L)) {
                    collector.emit(true)
                } else if (!paused) {
                    // When paused, nothing is emitted.
                    delay(10_000L)
                    EventLogger.logEvent("wechat.departure_timeout")
                    collector.emit(false)
                }
            }
        }
    }
}
