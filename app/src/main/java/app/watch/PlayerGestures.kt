package app.watch

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.media3.exoplayer.ExoPlayer
import kotlin.jvm.internal.Ref

/** True while the flag shared by the player gestures is set. */
fun isActive(flag: MutableState<Boolean>): Boolean = flag.value

/** Double tap on the player surface. */
class PlayerGestureHandler(
    private val watchState: WatchState,
    private val enabled: Boolean,
    private val player: ExoPlayer?,
    private val flag: MutableState<Boolean>,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset): Unit = TODO("gap")
}

/** Start of a horizontal seek drag: records the start into the shared ref. */
class DragStartAction(private val r: Ref.FloatRef, private val kind: Int) : (Offset) -> Unit {
    override fun invoke(offset: Offset): Unit = TODO("gap")
}

/** Horizontal seek drag: accumulates into the shared ref and seeks the player. */
class DragSeekAction(
    private val r: Ref.FloatRef,
    private val player: ExoPlayer,
    private val kind: Int,
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(change: PointerInputChange, dragAmount: Offset): Unit = TODO("gap")
}
