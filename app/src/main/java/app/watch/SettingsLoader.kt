package app.watch

private suspend fun settingsLoader(holder: WatchViewModel) {
    // Each settings emission is handed to StateCollector in mode 0.
    holder.container.userRepository.settings.b(StateCollector(holder, 0))
}
