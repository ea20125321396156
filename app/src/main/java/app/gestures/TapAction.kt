package app.gestures

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import app.watch.PlaybackHolder
import app.watch.scrollToTop
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Single tap on the player surface: hides the controls through the holder, or shows them and scrolls back to the player. */
class TapAction(
    private val scope: CoroutineScope,
    private val holder: PlaybackHolder,
    private val controlsShown: MutableState<Boolean>,
    private val scroll: ScrollState,
) : (Offset) -> Unit {
    /**
     * The offset is ignored, so a tap anywhere toggles. Hiding goes only through the holder, so
     * controlsShown is not cleared here.
     */
    override fun invoke(offset: Offset) {
        if (controlsShown.value) return holder.onAutoHide()
        controlsShown.value = true
        // The scroll animation runs in scope, so the tap callback returns at once.
        scope.launch { scrollToTop(scroll) }
    }
}
