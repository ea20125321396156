package app.watch

import androidx.compose.runtime.MutableState
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.media3.exoplayer.ExoPlayer
import app.gestures.TapAction

suspend fun sessionCollector(
    session: PointerInputScope,
    watchState: WatchState,
    enabled: Boolean,
    player: ExoPlayer?,
    flag: MutableState<Boolean>,
    updates: kotlinx.coroutines.CoroutineScope,
    holder: PlaybackHolder,
    service: ScrollState,
) {
    // Double taps go to PlayerGestureHandler and single taps go to TapAction; both share the same
    // flag.
    session.detectTapGestures(onDoubleTap = PlayerGestureHandler(watchState, enabled, player, flag), onTap = TapAction(updates, holder, flag, service))
}
