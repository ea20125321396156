/** View model of the settings screen: the size of the video cache and its clearing. */
package preferences

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.config.AppDependencies
import app.config.CacheKeyPurger
import app.config.CacheSizeReader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Suppress("UNCHECKED_CAST")
class PreferencesViewModel(private val deps: AppDependencies) : ViewModel() {
    /** Bytes held by the video cache. */
    val cacheSize = MutableStateFlow(0L)

    init {
        viewModelScope.launch { readCacheSize() }
    }

    private suspend fun readCacheSize() {
        cacheSize.value = withContext(Dispatchers.IO, CacheSizeReader(deps.playerEngine, null) as Any as suspend CoroutineScope.() -> Long)
    }

    suspend fun clearCache() {
        withContext(Dispatchers.IO, CacheKeyPurger(deps.playerEngine, null) as Any as suspend CoroutineScope.() -> Unit)
        readCacheSize()
    }
}
