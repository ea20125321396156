/** View model of the home/overview screen. */
package overview

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.config.AppDependencies
import com.belrovex.app.data.model.VideoItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class OverviewViewModel(private val deps: AppDependencies) : ViewModel() {
    /** The home feed in server order; empty until it loads, and when the load fails. */
    val videos = MutableStateFlow<List<VideoItem>>(emptyList())

    init {
        viewModelScope.launch { videos.value = deps.apiClient.fetchHomeVideos().orEmpty() }
    }
}
