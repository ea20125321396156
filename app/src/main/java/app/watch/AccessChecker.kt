/*
 * Checks access against the current watch policy and records the result in both saved state and UI
 * state.
 */
package app.watch

import com.belrovex.app.data.model.WatchPolicy
import kotlinx.coroutines.flow.update

suspend fun accessChecker(holder: WatchViewModel) {
    val policy: WatchPolicy = holder.container.contentRepository.config.watchPolicy.value
    val allowed = holder.container.userRepository.checkAccess(policy)
    holder.savedState["accessAllowed"] = allowed
    holder.uiState.update { it.copy(accessAllowed = allowed) }
}
