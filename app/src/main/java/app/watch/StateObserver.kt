package app.watch

suspend fun stateObserver(holder: WatchViewModel) {
    // Collects until cancelled, passing each session state to StateCollector in mode 1.
    holder.container.contentRepository.sessionState.collect(StateCollector(holder, 1))
}
