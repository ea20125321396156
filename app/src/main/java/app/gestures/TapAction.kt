package app.gestures

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import app.watch.PlaybackHolder
import kotlinx.coroutines.CoroutineScope

/** Single tap on the player surface: toggles the controls through the holder. */
class TapAction(
    private val updates: CoroutineScope,
    private val holder: PlaybackHolder,
    private val flag: MutableState<Boolean>,
    private val service: ScrollState,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset): Unit = TODO("gap")
}
