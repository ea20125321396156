/** View model of the short-video feed (the launcher's second tab, beside Overview's home and Preferences' settings). */
package details

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.VideoApiClient
import app.config.Analytics
import app.config.AppDependencies
import app.config.LifecycleJobObserver
import app.config.RequestFunction
import com.belrovex.app.data.model.VideoItem
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class DetailsViewModel(private val deps: AppDependencies) : ViewModel() {
    /** The recommendations; null while loading, empty when none could be loaded. */
    val videos = MutableStateFlow<List<VideoItem>?>(null)

    /** The screen's lifecycle-bound request: `apiClient.searchVideos` on each start. */
    val observer = LifecycleJobObserver(viewModelScope, Dispatchers.IO, RequestFunction(4, 0, VideoApiClient::class.java, deps.apiClient,
        "searchVideos", "searchVideos(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;"))

    /** Ties the server reports of this feed together. */
    private val session = UUID.randomUUID().toString()

    init {
        load()
    }

    fun load() {
        videos.value = null
        viewModelScope.launch { videos.value = deps.apiClient.fetchRecommendedList().orEmpty() }
    }

    /** A short settled on screen at [position]: counted in the in-app analytics and reported to the server. */
    fun onShown(video: VideoItem, position: Any?) {
        Analytics.instance.record("short_view", "id" to video.id, "position" to position)
        viewModelScope.launch { deps.apiClient.submitShare("short_view", video.id, deps.userRepository.deviceId(), session) }
    }
}
