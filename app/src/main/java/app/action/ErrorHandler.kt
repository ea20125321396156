/** A flow completion handler: runs with the failure, or null on a normal end. */
package app.action

import kotlinx.coroutines.flow.FlowCollector

/**
 * The FlowCollector receiver lets the handler emit a fallback value into the flow.
 */
typealias ErrorHandler = suspend FlowCollector<Any?>.(Throwable?) -> Unit
