/*
 * Every 500 ms, passes the player's position, duration and playing flag to the current playback
 * holder's progress callback.
 */
package app.watch

import androidx.compose.runtime.State
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.delay

suspend fun positionReporter(player: ExoPlayer?, stateFlow: State<PlaybackHolder>) {
    while (true) {
        delay(500)
        if (player != null) {
            val state = stateFlow.value
            state.onProgress(
                player.currentPosition.coerceAtLeast(0L),
                player.duration.coerceAtLeast(0L),
                player.isPlaying,
            )
        }
    }
}
