package app.watch

/** Player overlay state the watch gestures and effects key on. */
data class WatchState(
    val locked: Boolean,
    val ready: Boolean,
    val playing: Boolean,
)
