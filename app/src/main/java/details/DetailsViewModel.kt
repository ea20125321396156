/** View model of the video details screen. */
package details

import androidx.lifecycle.ViewModel
import app.config.AppDependencies

class DetailsViewModel(private val deps: AppDependencies) : ViewModel()
