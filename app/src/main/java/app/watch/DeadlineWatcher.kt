/*
 * Polls once a second; when the clock reaches the saved member deadline, it clears the deadline
 * and, under an enabled policy, revokes access and resets recording.
 */
package app.watch

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

suspend fun deadlineWatcher(holder: WatchViewModel) {
    while (true) {
        val deadline = holder.savedState.get<Long>("memberDeadline")
        // A null clock is treated as the earliest possible time.
        if (deadline != null && (holder.container.userRepository.now() ?: Long.MIN_VALUE) >= deadline) {
            holder.savedState["memberDeadline"] = null
            if (holder.container.contentRepository.config.watchPolicy.value.enabled) {
                holder.savedState["accessAllowed"] = false
                holder.savedState["recorded"] = false
                holder.recorded = false
                holder.uiState.update { it.copy(accessAllowed = false) }
            }
        }
        delay(1000)
    }
}
