package app.watch

/**
 * This suspends for as long as the local-state flow keeps emitting.
 */
suspend fun localStateObserver(holder: WatchViewModel) {
    // Each local-state emission is handed to StateCollector in mode 0.
    holder.container.userRepository.localState.collect(StateCollector(holder, 0))
}
