package app.watch

import H.d0_2
import kotlinx.coroutines.delay

/**
 * Auto-hide runs only while ready, unlocked and playing, and only if the flag is set.
 */
private suspend fun resumeCheck(w: WatchState, c: PlaybackHolder, r: d0_2<Boolean>) {
    if (!w.ready || w.locked || !w.playing) return
    if (r.value) {
        delay(3000)
        c.onAutoHide()
    }
}
