/** View model of the settings' device-id row, whose click launches a ScreenTask. */
package app.screens

import androidx.lifecycle.ViewModel
import app.config.AppDependencies

class ScreenViewModel(private val deps: AppDependencies) : ViewModel() {
    /**
     * Suspends on the repository on each call; the id is not kept here.
     */
    suspend fun deviceId(): String = deps.userRepository.deviceId()
}
