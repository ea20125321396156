/** View model of the update prompt: the latest release and the download of its APK. */
package prompts

import androidx.core.content.pm.PackageInfoCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.config.AppDependencies
import app.config.DownloadState
import com.belrovex.app.data.model.AppRelease
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class PromptViewModel(internal val deps: AppDependencies) : ViewModel() {
    /** The latest release; NONE until fetched or when fetching failed. */
    val release = MutableStateFlow(AppRelease.NONE)

    /** The download PromptLaunchLambda runs; null before the user asks for it. */
    val download = MutableStateFlow<DownloadState?>(null)

    val installedVersion = deps.context.run { PackageInfoCompat.getLongVersionCode(packageManager.getPackageInfo(packageName, 0)) }

    init {
        viewModelScope.launch { release.value = deps.apiClient.fetchLatestRelease() ?: AppRelease.NONE }
    }
}
