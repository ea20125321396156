/** Receives true when no activity is resumed (e.g. the system share picker is on top), false on resume. */
package app.visibility

import kotlinx.coroutines.flow.MutableStateFlow

class VisibilityCallback(private val paused: MutableStateFlow<Boolean>) : (Boolean) -> Unit {
    override fun invoke(hidden: Boolean) {
        // StateFlow drops a repeated equal value, so collectors only see changes.
        paused.value = hidden
    }
}
