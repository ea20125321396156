package app.watch

import androidx.compose.runtime.State
import kotlinx.coroutines.delay

/**
 * Auto-hide runs only while ready, unlocked and playing, and only if the controls are shown.
 */
suspend fun controlsAutoHider(watchState: WatchState, holder: PlaybackHolder, controlsShown: State<Boolean>) {
    if (!watchState.ready || watchState.locked || !watchState.playing) return
    if (controlsShown.value) {
        // The caller's effect restarts on any state change, so this hides the controls only after
        // 3000 ms without a change.
        delay(3000)
        holder.onAutoHide()
    }
}
