package app.watch

import kotlinx.coroutines.flow.FlowCollector

/**
 * Applies emissions to a WatchViewModel: mode 0 (the local-state row) checks access again until the watch
 * is recorded; mode 1 (the membership expiry, epoch seconds) sets "memberDeadline" in trusted-time
 * milliseconds, unless already passed.
 */
class StateCollector(private val holder: WatchViewModel, private val mode: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Mode 0 ignores the emitted value. Any emission only triggers another check.
        if (mode == 0) return holder.checkAccess()
        // Seconds become milliseconds, so 1000 s becomes 1000000 ms.
        val deadline = (value as Long?)?.times(1000)
        // A null expiry is stored as null, which clears the deadline.
        if (deadline == null || deadline > (holder.container.userRepository.now() ?: Long.MIN_VALUE)) {
            holder.savedState["memberDeadline"] = deadline
        }
    }
}
