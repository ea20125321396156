/** View model of the settings screen. */
package preferences

import androidx.lifecycle.ViewModel
import app.config.AppDependencies

class PreferencesViewModel(private val deps: AppDependencies) : ViewModel()
