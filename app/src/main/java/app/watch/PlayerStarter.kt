package app.watch

import androidx.compose.runtime.MutableState
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.media3.exoplayer.ExoPlayer
import kotlin.jvm.internal.Ref

suspend fun playerStarter(
    session: PointerInputScope,
    watchState: WatchState,
    enabled: Boolean,
    player: ExoPlayer?,
    flag: MutableState<Boolean>,
) {
    // No seek gesture while locked, disabled, without a player, or while the flag is active.
    if (watchState.locked || !enabled || player == null || isActive(flag)) return
    // Shared between the start and the drag handler
    val r = Ref.FloatRef()
    // Start and drag actions get the same r, so the drag sees what the start recorded.
    val t = DragStartAction(r, 1)
    session.detectDragGestures(onDragStart = t, onDrag = DragSeekAction(r, player, 0))
}
