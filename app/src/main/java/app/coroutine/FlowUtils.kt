/** Helpers the flow classes and their Java callers use, written over public kotlinx API. */
package app.coroutine

import app.action.ErrorHandler
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.FlowCollector

/**
 * Shared object with no mutable state, so the Java and Kotlin callers can use it from any thread.
 */
object FlowUtils {
    /** Stands for "no initial value": StateUpdateTask cannot reset the target without one. */
    @JvmField
    val NO_VALUE = Any()

    /** Runs [handler] with [cause]; a different failure it throws carries [cause] as suppressed. */
    suspend fun invokeHandler(collector: FlowCollector<Any?>, handler: ErrorHandler, cause: Throwable?) {
        try {
            handler(collector, cause)
        } catch (e: Throwable) {
            // The identity check is needed because addSuppressed rejects the exception itself with
            // IllegalArgumentException.
            if (cause != null && cause !== e) e.addSuppressed(cause)
            throw e
        }
    }

    /** `Channel.trySend` for Java callers (its JVM name is mangled); true when the value was taken. */
    @JvmStatic
    fun <E> trySend(channel: SendChannel<E>, value: E): Boolean = channel.trySend(value).isSuccess
}
