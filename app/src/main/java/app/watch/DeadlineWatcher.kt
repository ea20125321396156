package app.watch

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

/**
 * Polls once a second until cancelled; a null now() never reaches the deadline, so access is kept.
 */
private suspend fun deadlineWatcher(holder: WatchViewModel) {
    while (true) {
        val deadline = holder.savedState.b("memberDeadline") as Long?
        if (deadline != null && (holder.container.userRepository.now() ?: Long.MAX_VALUE) >= deadline) {
            // The deadline is cleared before the policy check, so it fires once even when the
            // policy is off.
            holder.savedState.c(null, "memberDeadline")
            if (holder.container.contentRepository.config.watchPolicy.value.enabled) {
                // Saved state and uiState are both reset so a restored screen also shows access as
                // revoked.
                holder.savedState.c(false, "accessAllowed")
                holder.savedState.c(false, "recorded")
                holder.recorded = false
                holder.uiState.update { it.copy(accessAllowed = false) }
            }
        }
        delay(1000)
    }
}
