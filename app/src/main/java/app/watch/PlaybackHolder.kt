package app.watch

/** UI callbacks of the player overlay: progress updates and auto-hiding the controls. */
class PlaybackHolder(
    val onProgress: (position: Long, duration: Long, playing: Boolean) -> Unit,
    val onAutoHide: () -> Unit,
)
