package app.watch

import H.d0_2
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.delay

/**
 * Polls every 500 ms until cancelled; a null player skips the report but keeps the loop alive.
 */
private suspend fun positionReporter(player: ExoPlayer?, stateFlow: d0_2<PlaybackHolder>) {
    while (true) {
        delay(500)
        if (player != null) {
            val state = stateFlow.value
            state.onProgress(
                android.support.v4.media.session.b_2.n((player as z1.z_2).w()),
                android.support.v4.media.session.b_2.n(player.B()),
                (player as a2.d_2).g(),
            )
        }
    }
}
