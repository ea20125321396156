package app.watch

import androidx.compose.runtime.MutableState
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.media3.exoplayer.ExoPlayer
import app.gestures.TapAction

/**
 * The caller keys this on watch alone. Because enabled is watch's ready flag, a change to it
 * restarts detection too.
 */
suspend fun tapDetector(
    pointerScope: PointerInputScope,
    watchState: WatchState,
    enabled: Boolean,
    player: ExoPlayer?,
    controlsShown: MutableState<Boolean>,
    scope: kotlinx.coroutines.CoroutineScope,
    holder: PlaybackHolder,
    scroll: ScrollState,
) {
    // Double taps go to PlayerGestureHandler and single taps go to TapAction; both share the same
    // controlsShown state.
    pointerScope.detectTapGestures(onDoubleTap = PlayerGestureHandler(watchState, enabled, player, controlsShown), onTap = TapAction(scope, holder, controlsShown, scroll))
}
