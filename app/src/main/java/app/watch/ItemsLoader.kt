/*
 * Loads the drama's items by id into UI state.
 */
package app.watch

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.update

suspend fun itemsLoader(holder: WatchViewModel) {
    val result = try {
        Result.success(holder.container.contentRepository.fetchItems(holder.drama.id))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }
    // A failed load shows an empty list
    holder.uiState.update { it.copy(items = result.getOrDefault(emptyList())) }
}
