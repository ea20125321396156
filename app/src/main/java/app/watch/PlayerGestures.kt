package app.watch

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.media3.exoplayer.ExoPlayer
import kotlin.jvm.internal.Ref

/** True while the controls shared by the player gestures are shown. */
fun isActive(controlsShown: MutableState<Boolean>): Boolean = controlsShown.value

/** Double tap on the player surface: play/pause, and shows the controls. */
class PlayerGestureHandler(
    private val watchState: WatchState,
    private val enabled: Boolean,
    private val player: ExoPlayer?,
    private val controlsShown: MutableState<Boolean>,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        if (watchState.locked || !enabled || player == null) return
        // Flipping playWhenReady toggles the intent to play. While buffering, playback starts once
        // the player is ready.
        player.playWhenReady = !player.playWhenReady
        controlsShown.value = true
    }
}

/** Start of a horizontal seek drag: clears the seek remainder in the shared ref. */
class DragStartAction(private val remainder: Ref.FloatRef, private val kind: Int) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        // Drops the leftover from the previous drag, so it does not shift the first seek of this
        // one.
        remainder.element = 0f
    }
}

/** Horizontal seek drag, 100 ms per pixel: accumulates into the shared ref and seeks the player. */
class DragSeekAction(
    private val remainder: Ref.FloatRef,
    private val player: ExoPlayer,
    private val kind: Int,
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(change: PointerInputChange, dragAmount: Offset) {
        // The change is consumed so that other pointer handlers do not also react to the move.
        change.consume()
        // The ref keeps the part below a millisecond for the next move.
        remainder.element += dragAmount.x * 100
        // toLong truncates toward zero, so a leftargument drag keeps a negative remainder. For
        // example, a 0.004 px move gives 0.4 ms: the step is 0 and 0.4 is carried.
        val step = remainder.element.toLong()
        remainder.element -= step
        // The target is clamped at 0, so a seek never goes before the start.
        player.seekTo((player.currentPosition + step).coerceAtLeast(0L))
    }
}
