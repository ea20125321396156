package app.watch

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.config.AppDependencies
import com.belrovex.app.data.model.VideoItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** State of the watch screen for one drama: access, favourite flag and the episode list. */
class WatchViewModel(
    val container: AppDependencies,
    val savedState: SavedStateHandle,
    val drama: VideoItem,
) : ViewModel() {
    /**
     * Seeded from saved state, so a recreated screen shows the last access result before the first
     * check finishes.
     */
    val uiState = MutableStateFlow(WatchUiState(accessAllowed = savedState.get<Boolean>("accessAllowed") ?: false))

    /**
     * Restored from saved state, so a recreated screen never counts the same watch twice.
     */
    var recorded: Boolean = savedState.get<Boolean>("recorded") ?: false

    /**
     * Serializes checkAccess and record, so a check cannot overwrite access once a watch has been
     * recorded.
     */
    private val accessLock = Mutex()

    init {
        viewModelScope.launch { checkAccess() }
        viewModelScope.launch { deadlineWatcher(this@WatchViewModel) }
        viewModelScope.launch { favoriteChecker(this@WatchViewModel) }
        viewModelScope.launch { itemsLoader(this@WatchViewModel) }
        viewModelScope.launch { localStateObserver(this@WatchViewModel) }
        viewModelScope.launch { memberExpiryObserver(this@WatchViewModel) }
        // Every emission with access allowed tries to record. record() itself makes the count
        // happen only once.
        viewModelScope.launch { uiState.collect { if (it.accessAllowed) record() } }
    }

    /** Checks access until this screen's watch is recorded; a recorded watch keeps its access. */
    suspend fun checkAccess() = accessLock.withLock { if (!recorded) accessChecker(this) }

    /** Sets or clears this drama's favourite and shows the new state. */
    fun toggleFavorite() = viewModelScope.launch {
        val isFavorite = container.userRepository.toggleFavorite(drama.playurl)
        uiState.update { it.copy(isFavorite = isFavorite) }
    }

    /** Counts this screen's watch once, the first time access is allowed; a free watch is then used up. */
    private suspend fun record() = accessLock.withLock {
        // Checked again under the lock, because access may have changed since the emission that
        // triggered this.
        if (recorded || !uiState.value.accessAllowed) return@withLock
        recorded = true
        // Saved before counting, so a restored screen does not count the watch again.
        savedState["recorded"] = true
        container.database.countTrialWatch()
    }
}

/** What the watch screen shows. */
data class WatchUiState(
    val accessAllowed: Boolean = false,
    val isFavorite: Boolean = false,
    val items: List<VideoItem> = emptyList(),
)
