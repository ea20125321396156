/** View model of the home/overview screen. */
package overview

import androidx.lifecycle.ViewModel
import app.config.AppDependencies

class OverviewViewModel(private val deps: AppDependencies) : ViewModel()
