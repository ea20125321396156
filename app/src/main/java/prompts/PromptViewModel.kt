/** View model of the update/announcement prompt. */
package prompts

import androidx.lifecycle.ViewModel

class PromptViewModel : ViewModel()
