package app.watch

import H.W0_2
import androidx.compose.foundation.ScrollState
import androidx.media3.exoplayer.ExoPlayer
import app.gestures.TapAction
import p.b1_2

private suspend fun sessionCollector(
    session: m0.D_2,
    watchState: WatchState,
    enabled: Boolean,
    player: ExoPlayer?,
    flag: W0_2<Boolean>,
    updates: kotlinx.coroutines.CoroutineScope,
    holder: PlaybackHolder,
    service: ScrollState,
) {
    // Drag handling goes to PlayerGestureHandler and taps go to TapAction; both share the same
    // flag.
    b1_2.d(session, PlayerGestureHandler(watchState, enabled, player, flag), null, TapAction(updates, holder, flag, service), 6)
}
