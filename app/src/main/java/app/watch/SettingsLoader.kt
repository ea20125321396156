package app.watch

suspend fun settingsLoader(holder: WatchViewModel) {
    // Each settings emission is handed to StateCollector in mode 0.
    holder.container.userRepository.settings.collect(StateCollector(holder, 0))
}
