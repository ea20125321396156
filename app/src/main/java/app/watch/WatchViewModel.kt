package app.watch

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.config.AppDependencies
import com.belrovex.app.data.model.VideoItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/** State of the watch screen for one drama: access, favourite flag and the episode list. */
class WatchViewModel(
    val container: AppDependencies,
    val savedState: SavedStateHandle,
    val drama: VideoItem,
) : ViewModel() {
    val uiState = MutableStateFlow(WatchUiState(accessAllowed = savedState.get<Boolean>("accessAllowed") ?: false))

    var recorded: Boolean = savedState.get<Boolean>("recorded") ?: false

    init {
        viewModelScope.launch { accessChecker(this@WatchViewModel) }
        viewModelScope.launch { deadlineWatcher(this@WatchViewModel) }
        viewModelScope.launch { favoriteChecker(this@WatchViewModel) }
        viewModelScope.launch { favoritesLoader(this@WatchViewModel) }
        viewModelScope.launch { settingsLoader(this@WatchViewModel) }
        viewModelScope.launch { stateObserver(this@WatchViewModel) }
    }
}

/** What the watch screen shows. */
data class WatchUiState(
    val accessAllowed: Boolean = false,
    val isFavorite: Boolean = false,
    val items: List<VideoItem> = emptyList(),
)
