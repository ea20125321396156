package app.watch

import androidx.compose.runtime.State
import kotlinx.coroutines.delay

/**
 * Auto-hide runs only while ready, unlocked and playing, and only if the flag is set.
 */
suspend fun resumeCheck(w: WatchState, c: PlaybackHolder, r: State<Boolean>) {
    if (!w.ready || w.locked || !w.playing) return
    if (r.value) {
        delay(3000)
        c.onAutoHide()
    }
}
