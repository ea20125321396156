/*
 * Looks up whether the drama's play URL is a favorite and publishes the answer to UI state.
 */
package app.watch

import kotlinx.coroutines.flow.update

suspend fun favoriteChecker(holder: WatchViewModel) {
    val isFavorite = holder.container.userRepository.isFavorite(holder.drama.playurl)
    holder.uiState.update { it.copy(isFavorite = isFavorite) }
}
