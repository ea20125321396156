package app.gestures

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import app.watch.PlaybackHolder
import app.watch.serviceStarter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Single tap on the player surface: hides the controls through the holder, or shows them and scrolls back to the player. */
class TapAction(
    private val updates: CoroutineScope,
    private val holder: PlaybackHolder,
    private val flag: MutableState<Boolean>,
    private val service: ScrollState,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        if (flag.value) return holder.onAutoHide()
        flag.value = true
        updates.launch { serviceStarter(service) }
    }
}
