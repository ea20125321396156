package app.watch

/**
 * The expiry flow is distinctUntilChanged, so StateCollector sees only changed values.
 */
suspend fun memberExpiryObserver(holder: WatchViewModel) {
    // Collects until cancelled, passing each membership expiry to StateCollector in mode 1.
    holder.container.contentRepository.memberExpiry.collect(StateCollector(holder, 1))
}
