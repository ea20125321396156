package app.watch

import androidx.compose.runtime.MutableState
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.media3.exoplayer.ExoPlayer
import kotlin.jvm.internal.Ref

suspend fun seekDragDetector(
    pointerScope: PointerInputScope,
    watchState: WatchState,
    enabled: Boolean,
    player: ExoPlayer?,
    controlsShown: MutableState<Boolean>,
) {
    // No seek gesture while locked, disabled, without a player, or while the controls are shown.
    if (watchState.locked || !enabled || player == null || isActive(controlsShown)) return
    // Shared between the start and the drag handler
    val remainder = Ref.FloatRef()
    // Start and drag actions get the same remainder, so the drag sees what the start recorded.
    val onDragStart = DragStartAction(remainder, 1)
    // The caller's pointerInput restarts when watch or controls.value changes, so the guard above
    // is checked again at that point. While the guard holds, no drag handler is installed.
    pointerScope.detectDragGestures(onDragStart = onDragStart, onDrag = DragSeekAction(remainder, player, 0))
}
